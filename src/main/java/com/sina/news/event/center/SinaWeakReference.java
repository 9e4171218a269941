package com.sina.news.event.center;

import java.lang.ref.WeakReference;

/**
 * A weak reference that equals another when both refer to the same (equal) object, so lists of
 * references can be searched by referent.
 */
public class SinaWeakReference<T> extends WeakReference<T> {

    public SinaWeakReference(T referent) {
        super(referent);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SinaWeakReference)) return false;
        Object mine = get();
        Object theirs = ((SinaWeakReference) obj).get();
        return mine == null ? theirs == null : mine.equals(theirs);
    }

    @Override
    public int hashCode() {
        T t = get();
        return t == null ? 0 : t.hashCode();
    }
}
