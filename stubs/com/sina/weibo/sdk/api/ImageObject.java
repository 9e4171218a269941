// Stand-in for the Weibo SDK's image object (com.sina.weibo.sdk.api.ImageObject).
package com.sina.weibo.sdk.api;

/**
 * imagePath is a local file.
 */
public class ImageObject extends BaseMediaObject {
    public String imagePath;
}
