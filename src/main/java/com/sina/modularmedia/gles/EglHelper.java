package com.sina.modularmedia.gles;

import junit.framework.Assert;

/**
 * Holds one EglCore2 per thread. setCurrent asserts the slot is empty, so call clearCurrent before
 * switching.
 */
public class EglHelper {
    private static ThreadLocal<EglCore2> current = new ThreadLocal<EglCore2>();

    public static void setCurrent(EglCore2 egl) {
        Assert.assertTrue(getCurrent() == null);
        current.set(egl);
    }

    public static EglCore2 getCurrent() {
        return current.get();
    }

    public static void clearCurrent() {
        current.set(null);
    }
}
