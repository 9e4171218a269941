package com.sina.modularmedia.gles;

import junit.framework.Assert;

/**
 * Holds one EglCore per thread. setCurrent asserts the slot is empty, so call clearCurrent before
 * switching.
 */
public class EglHelper {
    private static ThreadLocal<EglCore> current = new ThreadLocal<EglCore>();

    public static void setCurrent(EglCore egl) {
        Assert.assertTrue(getCurrent() == null);
        current.set(egl);
    }

    public static EglCore getCurrent() {
        return current.get();
    }

    public static void clearCurrent() {
        current.set(null);
    }
}
