// Stand-in for the Weibo SDK's image object (com.sina.weibo.sdk.api.ImageObject).
package com.sina.weibo.sdk.api;

/**
 * h = imagePath, a local file.
 */
public class ImageObject extends BaseMediaObject {
    public String h;
}
