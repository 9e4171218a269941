package com.sina.gl.util;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.Buffer;

/**
 * Uploads YUV planes and RGBA frames into GL textures. Each load takes the texture id to reuse
 * (or a value below 1 to create a new texture) and returns the texture id that holds the data.
 */
public class YuvTextureUtils {

    public static int loadLuminanceTexture(Buffer data, int width, int height, int usedTexId) {
        return loadTexture(data, width, height, usedTexId, GLES20.GL_LUMINANCE);
    }

    public static int loadLuminanceAlphaTexture(Buffer data, int width, int height, int usedTexId) {
        return loadTexture(data, width, height, usedTexId, GLES20.GL_LUMINANCE_ALPHA);
    }

    public static int loadRgbaTexture(Buffer data, int width, int height, int usedTexId) {
        return loadTexture(data, width, height, usedTexId, GLES20.GL_RGBA);
    }

    /**
     * A new GL_TEXTURE_EXTERNAL_OES texture with linear filtering, for a SurfaceTexture.
     */
    public static int createExternalTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    /**
     * With a fresh texture the whole image is defined with glTexImage2D; an existing texture is
     * updated in place with glTexSubImage2D, so its size must not change.
     */
    private static int loadTexture(Buffer data, int width, int height, int usedTexId, int format) {
        if (data != null) {
            data.position(0);
        }
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        if (usedTexId < 1) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format,
                    GLES20.GL_UNSIGNED_BYTE, data);
            return textures[0];
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTexId);
        GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height, format,
                GLES20.GL_UNSIGNED_BYTE, data);
        return usedTexId;
    }
}
