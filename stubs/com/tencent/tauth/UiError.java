// Stand-in for the Tencent QQ Open SDK's error object (com.tencent.tauth.UiError), fields under their obfuscated names.
package com.tencent.tauth;

/**
 * a = error code, b = error message, c = error detail.
 */
public class UiError {
    public int a;
    public String b;
    public String c;

    public UiError(int code, String message, String detail) {
        this.a = code;
        this.b = message;
        this.c = detail;
    }
}
