// Stand-in for Meituan Robust's proxy result (the Robust SDK is not on Maven Central).
package com.meituan.robust;

public class PatchProxyResult {

    /** True when a patch ran in place of the method body; {@link #result} then holds its answer. */
    public boolean isSupported;
    public Object result;
}
