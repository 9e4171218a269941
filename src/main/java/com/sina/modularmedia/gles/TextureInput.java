/*
 * Draws one video frame per call through a TextureEngine, handling both SurfaceTexture frames and
 * plain GL 2D texture frames. setup must run first: it reads the input pin's format to pick the
 * mode, builds the engine and applies the stored alpha; the uniform setters then forward to the
 * engine, and release deletes its program. draw must run on the thread that owns the frame.
 */
package com.sina.modularmedia.gles;

import android.graphics.SurfaceTexture;

import com.sina.modularmedia.datatype.MediaData;
import com.sina.modularmedia.datatype.MediaFormat;
import com.sina.modularmedia.datatype.VideoData;
import com.sina.modularmedia.pin.InputPin;

import junit.framework.Assert;

/*
 *  Using this class to draw a video frame.
 * **/
public class TextureInput {

    private TextureEngine engine;
    private boolean useSurfaceTexture;
    private float[] transformMatrix;
    private float alpha;

    /**
     * If setAlpha has not been called before setup, the field's default of 0 is what the engine
     * receives here.
     */
    public void setup(InputPin pin, String vertexFileName) {

        useSurfaceTexture = (pin.getFormat() == MediaFormat.SURFACE_TEXTURE);
        if (useSurfaceTexture) {
            // The matrix buffer is allocated once and reused by each SurfaceTexture draw.
            transformMatrix = new float[16];
        }

        engine = new TextureEngine(useSurfaceTexture);
        engine.setFragmentShader(vertexFileName);
        engine.setScale(alpha);
    }

    public void setFloat(String uniformName, float value) {

        Assert.assertTrue(engine != null);
        engine.setFloat(uniformName, value);
    }

    public void setFloatArray(String uniformName, float[] value) {

        Assert.assertTrue(engine != null);
        engine.setFloatsParam(uniformName, value);
    }

    public void setInt(String uniformName, int value) {

        Assert.assertTrue(engine != null);
        engine.setInt(uniformName, value);
    }

    public void setVector(String uniformName, float[] vector) {

        Assert.assertTrue(engine != null);
        engine.setVecParam(uniformName, vector);
    }

    public void setMatrix(String uniformName, float[] matrix) {

        Assert.assertTrue(engine != null);
        engine.setVec2Param(uniformName, matrix);
    }

    public void release() {

        if (engine != null) {
            engine.deleteProgram();
            engine = null;
        }

        transformMatrix = null;
    }

    /*
    * Draw a frame. The method can only be called on the thread that owns the frame.
    * **/
    public void draw(MediaData data) {

        final VideoData video = (VideoData) data;
        Assert.assertTrue(video.getThread() == Thread.currentThread());

        final float[] transform;
        if (useSurfaceTexture) {
            Assert.assertTrue(video.getFormat() == MediaFormat.SURFACE_TEXTURE);
            SurfaceTexture texture = video.getSurfaceTexture();
            // updateTexImage latches the newest image into the texture before its transform matrix
            // is read, so the matrix matches the frame being drawn.
            texture.updateTexImage();
            texture.getTransformMatrix(transformMatrix);
            transform = transformMatrix;
        }
        else {
            Assert.assertTrue(video.getFormat() == MediaFormat.GL_TEXTURE_2D);
            // Plain 2D texture frames carry their own transform, so no buffer is needed.
            transform = video.getTransformMatrix();
        }

        int texId = video.getTextureId();
        engine.drawFrame(texId, transform);
    }

    public void setAlpha(float alpha) {

        // Before setup the value is only stored; setup applies it later.
        this.alpha = alpha;
        if (engine != null)
            engine.setScale(alpha);
    }
}
