/*
 * Video frame packet of type Video that can carry its picture in one of three ways: a GL texture
 * id, a SurfaceTexture with its transform matrix, or a Bitmap, along with width, height and
 * rotation.
 */
package com.sina.modularmedia.datatype;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

public class VideoData extends  MediaData {
    private int width;
    private int height;
    private int textureId;
    private int rotation;
    /**
     * Thread the frame was made on; TransitionFilter records the current thread for its blended
     * textures, which belong to the GL context current on that thread.
     */
    private Thread thread;
    private SurfaceTexture surfaceTexture;
    /**
     * Stored by reference, not copied, so later changes by the caller show through.
     */
    private float[] transformMatrix;
    private Bitmap bitmap;

    public VideoData() {
        super(MediaType.Video);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public int getTextureId() {
        return textureId;
    }

    public Thread getThread() {
        return thread;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setThread(Thread thread) {
        this.thread = thread;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    public float[] getTransformMatrix() {
        return transformMatrix;
    }

    public void setTransformMatrix(float[] transformMatrix) {
        this.transformMatrix = transformMatrix;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setRotation(int r) {
        rotation = r;
    }

    public int getRotation() {
        return rotation;
    }
}
