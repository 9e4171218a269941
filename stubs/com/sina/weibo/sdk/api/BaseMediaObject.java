// Stand-in for the Weibo SDK's media object base (com.sina.weibo.sdk.api.BaseMediaObject).
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
    public String actionUrl;
    public String identify;
    public String title;
    public String description;
    public byte[] thumbData;
}
