/*
 * Creates and owns one GL 2D texture, either as empty storage of a given size and format or filled
 * from a Bitmap, always with linear filtering and edge clamping. clear fills it with a colour by
 * rendering through a temporary FrameBuffer, and release deletes the texture.
 */
package com.sina.modularmedia.gles;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

public class Texture2D {

    private int[] textureIds = new int[1];

    public Texture2D(int width, int height, int format) {

        GLES20.glGenTextures(1, textureIds, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        // Passing null data reserves width by height storage without uploading any pixels; format
        // serves as both the internal and the pixel format.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0,
                format, GLES20.GL_UNSIGNED_BYTE, null);
        setDefaultParams();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public Texture2D(Bitmap bitmap) {

        GLES20.glGenTextures(1, textureIds, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

        // If the Bitmap upload fails, a blank 64 by 64 RGBA image is allocated instead so the
        // texture id still refers to valid storage.
        if (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
            Log.e("Texture2D", "loadFromBitmap error");
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 64, 64, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        }

        setDefaultParams();
        // Unbinding leaves no texture bound on the active unit, so later texture calls elsewhere
        // cannot change this one.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public void clear(float red, float green, float blue, float alpha) {

        FrameBuffer frame = new FrameBuffer();
        frame.attachTexture(getTextureId());
        GLES20.glClearColor(red, green, blue, alpha);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        frame.unbind();
        frame.release();
    }

    private void setDefaultParams() {
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,GL10.GL_CLAMP_TO_EDGE);
    }

    public int getTextureId() {
        return textureIds[0];
    }

    public void release() {
        GLES20.glDeleteTextures(1, textureIds, 0);
        // Zeroing the id makes getTextureId return 0 after release.
        textureIds[0] = 0;
    }

}
