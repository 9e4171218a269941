package com.sina.modularmedia.filters.MagicToneFilters.context;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 资源加载器: 从 assets 加载纹理, 从 raw 资源读取着色器文本
 * Loads textures from assets and shader text from raw resources
 */
public class AssetTextureLoader {
    private static final String TAG = "AssetTextureLoader";

    /**
     * Reads a raw resource of ContextHolder.appContext as UTF-8 text; null when it cannot be read.
     */
    public static String readRawText(int resId) {
        Context context = ContextHolder.appContext;
        if (context == null) {
            Log.e(TAG, "readRawText: no context");
            return null;
        }
        InputStream is = null;
        try {
            is = context.getResources().openRawResource(resId);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) > 0) {
                bos.write(buffer, 0, n);
            }
            return new String(bos.toByteArray(), "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "readRawText failed: " + e);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Decodes an asset image into a new GL_TEXTURE_2D with linear filtering and returns its id, or
     * -1 when the asset cannot be decoded. Needs a current GL context.
     */
    public static int loadTexture(Context context, String assetPath) {
        if (context == null) {
            Log.e(TAG, "loadTexture: no context for " + assetPath);
            return -1;
        }
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(assetPath);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            Log.e(TAG, "loadTexture: cannot open " + assetPath + ": " + e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (bitmap == null) {
            return -1;
        }
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        return textures[0];
    }
}
