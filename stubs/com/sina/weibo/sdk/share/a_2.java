// Stand-in for the Weibo SDK's share callback (com.sina.weibo.sdk.share.WbShareCallback, obfuscated as com.sina.weibo.sdk.share.a_2).
package com.sina.weibo.sdk.share;

/**
 * a = onWbShareSuccess, b = onWbShareCancel, c = onWbShareFail.
 */
public interface a_2 {
    void a();

    void b();

    void c();
}
