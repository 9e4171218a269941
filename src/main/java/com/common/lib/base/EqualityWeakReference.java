/*
 * WeakReference whose equals and hashCode follow the referent, so references to equal objects
 * match in collections; two cleared references are equal, and a cleared one never equals a live
 * one.
 */
package com.common.lib.base;

import java.lang.ref.WeakReference;

/**
 * 具有equal判断的类
 */
public class EqualityWeakReference<T> extends WeakReference<T> {

    public EqualityWeakReference(T referent) {
        super(referent);
    }

    /**
     * 引用对象都为空时相等, 否则按引用对象的equals判断
     */
    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;

        if (!EqualityWeakReference.class.isInstance(o))
            return false;

        EqualityWeakReference c1 = EqualityWeakReference.class.cast(o);

        if (this.get() == null && c1.get() == null)
            return true;

        return (this.get() == null ? false : this.get().equals(c1.get()));
    }

    @Override
    public int hashCode() {
        // Once the referent is collected the hash falls back to identity, which differs from the
        // referent's hash used before.
        if (this.get() == null)
            return super.hashCode();

        return this.get().hashCode();
    }

}
