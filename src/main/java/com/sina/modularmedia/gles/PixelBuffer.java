/*
 * Wraps one OpenGL ES 3.0 pixel pack buffer sized for an RGBA frame of the given dimensions. A
 * read runs setActive, loadBuffer, readBuffer and then setInactive, because the buffer must stay
 * bound to GL_PIXEL_PACK_BUFFER while pixels go into it and while it is mapped. release deletes
 * the GL object.
 */
package com.sina.modularmedia.gles;

import android.annotation.TargetApi;
import android.opengl.GLES30;
import android.os.Build;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import static android.opengl.GLES30.*;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class PixelBuffer {
    private IntBuffer mPboIds = null;
    private int mWidth;
    private int mHeight;
    private static final int objCount = 1;
    private static final int bytesPerPixel = 4;

    public PixelBuffer(int width, int height)
    {
        mWidth = width;
        mHeight = height;
        mPboIds = IntBuffer.allocate(objCount);
        glGenBuffers(objCount, mPboIds);

        glBindBuffer(GL_PIXEL_PACK_BUFFER, mPboIds.get(0));
        // Four bytes per pixel, so 1280x720 reserves 3,686,400 bytes; the null data pointer only
        // allocates storage.
        glBufferData(GL_PIXEL_PACK_BUFFER, width * height  * bytesPerPixel, null, GL_STATIC_READ);
        glBindBuffer(GL_PIXEL_PACK_BUFFER, 0);
    }

    public void setActive()
    {
        glBindBuffer(GL_PIXEL_PACK_BUFFER, mPboIds.get(0));
    }

    public void loadBuffer()
    {
        glPboReadPixels(0, 0, mWidth, mHeight, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE);
    }

    public ByteBuffer readBuffer()
    {
        ByteBuffer buf = (ByteBuffer)glMapBufferRange(GL_PIXEL_PACK_BUFFER, 0,
                mWidth * mHeight * bytesPerPixel, GL_MAP_READ_BIT);
        ByteBuffer copy = null;
        if (buf != null)
        {
            // Mapped memory becomes invalid at glUnmapBuffer, so the pixels are copied into a
            // direct buffer that keeps the mapped byte order; a failed map returns null.
            copy = ByteBuffer.allocateDirect(buf.remaining()).order(buf.order());
            copy.put(buf);
            copy.flip();
        }
        glUnmapBuffer(GL_PIXEL_PACK_BUFFER);
        return copy;
    }

    public void setInactive()
    {
        glBindBuffer(GL_PIXEL_PACK_BUFFER, 0);
    }

    public void release()
    {
        if (mPboIds != null)
        {
            glDeleteBuffers(objCount, mPboIds);
            // Clearing the ids makes a second release do nothing.
            mPboIds = null;
        }
    }

    static native void glPboReadPixels(int x, int y, int width, int height, int format, int type);

}
