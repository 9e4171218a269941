// Stand-in for the Weibo SDK's media object base (com.sina.weibo.sdk.api.BaseMediaObject), fields under their obfuscated names.
package com.sina.weibo.sdk.api;

/**
 * a = actionUrl, c = identify, d_3 = title, e = description, f = thumbData.
 */
public abstract class BaseMediaObject {
    public String a;
    public String c;
    public String d_3;
    public String e;
    public byte[] f;
}
