// Stand-in for Meituan Robust's PatchProxy (the Robust SDK is not on Maven Central): a small
// working replacement. It dispatches to the ChangeQuickRedirect when one is set and supports
// the method, and answers "not supported" otherwise, so the original body runs.
package com.meituan.robust;

public class PatchProxy {

    public static PatchProxyResult proxy(Object[] args, Object receiver, ChangeQuickRedirect redirect,
                                         boolean isStatic, int methodNumber, Class[] paramTypes, Class returnType) {
        PatchProxyResult result = new PatchProxyResult();
        Object target = isStatic ? null : receiver;
        if (redirect != null && redirect.isSupported(target, methodNumber, args)) {
            result.isSupported = true;
            result.result = redirect.dispatch(target, methodNumber, args);
        }
        return result;
    }
}
