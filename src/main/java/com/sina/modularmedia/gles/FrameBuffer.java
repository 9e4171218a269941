/*
 * Owns one GL framebuffer object so a texture can be a render target: attachTexture binds it and
 * attaches the texture as colour target 0, unbind returns to the default framebuffer, release
 * deletes it.
 */
package com.sina.modularmedia.gles;

import android.opengl.GLES20;
import android.util.Log;

public class FrameBuffer {

    private int[] framebufferIds = new int[1];

    public FrameBuffer() {
        GLES20.glGenFramebuffers(1, framebufferIds, 0);
    }

    public void attachTexture(int texId) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texId, 0);

        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        // An incomplete framebuffer is only logged; it stays bound and the caller is not told.
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.e("FrameBuffer", "Failed to create framebuffer!!!");
        }
    }

    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void release() {
        GLES20.glDeleteFramebuffers(1, framebufferIds, 0);
    }

}
