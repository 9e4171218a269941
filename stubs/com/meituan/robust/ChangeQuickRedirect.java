// Stand-in for Meituan Robust's hot-fix redirect type (the Robust SDK is not on Maven Central).
// A loaded patch sets one of these on a class's static field; PatchProxy asks it first.
package com.meituan.robust;

public interface ChangeQuickRedirect {

    /** Whether the patch replaces method number {@code methodNumber} of the receiver's class. */
    boolean isSupported(Object receiver, int methodNumber, Object[] args);

    /** Runs the patch's body for that method and returns its result. */
    Object dispatch(Object receiver, int methodNumber, Object[] args);
}
