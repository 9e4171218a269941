/*
 * Bridge to the native signing library, loaded once when this class initializes.
 */
package cn.com.garmetra.httpsign;

public class NativeHttpSign {

    static {
        System.loadLibrary("biubiu_http_sign");
    }

    public static native String sign(String content, String key);

}
