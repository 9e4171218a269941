/*
 * Runs each GL texture frame through four shader passes that ping-pong between two textures. The
 * passes are horizontal blur into buffers[0], vertical blur into buffers[1], a blend of the
 * original with the blurred result into buffers[0], and an edge pass into buffers[1], whose
 * texture becomes the output frame. The shaders, framebuffer and textures are created lazily on
 * the first processed frame and released by a flush in the Prepared state. Whichever pin connects
 * first fixes the other pin's driving mode while that mode is still Both. Frames pass through
 * unchanged at end of stream, while disabled, and for the very first frame.
 */
package com.sina.modularmedia.filters;

import android.opengl.GLES20;

import com.sina.modularmedia.datatype.CommandData;
import com.sina.modularmedia.datatype.DrivingMode;
import com.sina.modularmedia.datatype.MediaData;
import com.sina.modularmedia.datatype.MediaFormat;
import com.sina.modularmedia.datatype.VideoData;
import com.sina.modularmedia.filterbase.MediaFilter;
import com.sina.modularmedia.filterbase.PinConnector;
import com.sina.modularmedia.filterbase.PullPin;
import com.sina.modularmedia.filterbase.PushPin;
import com.sina.modularmedia.filters.shader.BlurBlendFilter;
import com.sina.modularmedia.filters.shader.EdgeEffect;
import com.sina.modularmedia.filters.shader.GaussianBlurFilter;
import com.sina.modularmedia.filters.shader.VerticalBlurEffect;
import com.sina.modularmedia.gles.FrameBuffer;
import com.sina.modularmedia.gles.Texture2D;
import com.sina.modularmedia.pin.MediaPin;

/**
 * Chain of effects: two blur passes, a blend pass and an edge pass
 */
public class EffectChainFilter extends MediaFilter implements PinConnector.PinCallback {
    private PinConnector pinRouter;
    private PullPin inputPin = new PullPin(this);
    private PushPin outputPin;
    private Texture2D[] buffers;
    private FrameBuffer renderer;
    private GaussianBlurFilter horizontalBlur;
    private VerticalBlurEffect verticalBlur;
    private BlurBlendFilter colorEffect;
    private EdgeEffect edgeEffect;
    private int width;
    private int height;
    /**
     * Passed to the blend pass when it is created; setStrength also updates an existing pass
     * immediately.
     */
    private float strength = 0.6f;
    private boolean enabled;
    /**
     * Set only once, so the bypass applies to the first frame after construction, not after each
     * flush.
     */
    private boolean firstFrame = true;

    public EffectChainFilter() {
        inputPin.setRequiredMode(DrivingMode.Both);
        inputPin.setFormats(MediaFormat.GL_TEXTURE_2D);
        inputPins.add(inputPin);
        inputPin.addListener(new MediaPin.PinListener() {
            @Override
            public void onConnected(MediaPin pin) {
                // The peer's mode is adopted only while this side is still flexible, so a mode
                // fixed earlier is never overwritten.
                if (outputPin.getRequiredMode() == DrivingMode.Both) {
                    DrivingMode mode = pin.getDrivingMode();
                    outputPin.setRequiredMode(mode);
                }
            }
        });

        outputPin = new PushPin(this);
        outputPin.setRequiredMode(DrivingMode.Both);
        outputPin.setFormats(MediaFormat.GL_TEXTURE_2D);
        outputPins.add(outputPin);
        outputPin.addListener(new MediaPin.PinListener() {
            @Override
            public void onConnected(MediaPin pin) {
                if (inputPin.getRequiredMode() == DrivingMode.Both) {
                    DrivingMode mode = pin.getDrivingMode();
                    inputPin.setRequiredMode(mode);
                }
            }
        });

        pinRouter = new PinConnector(inputPin, outputPin, this);
        setState(State.Ready);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public MediaData process(MediaData inputData) {
        if (inputData.isEndOfStream()) {
            return inputData;
        }

        if (!enabled) {
            return inputData;
        }

        if (firstFrame) {
            firstFrame = false;
            return inputData;
        }

        VideoData inputFrame = (VideoData)inputData;
        if (buffers == null) {
            // width survives a flush, so buffers rebuilt after restart keep the first frame's
            // size.
            if (width == 0) {
                int w = inputFrame.getWidth();
                int h = inputFrame.getHeight();
                // Forces portrait dimensions, e.g. a 1280x720 input gives width 720 and height
                // 1280, whatever the input's orientation.
                if (h < w) {
                    int t = h;
                    h = w;
                    w = t;
                }
                width = w;
                height = h;
            }
            buffers = new Texture2D[2];
            buffers[0] = new Texture2D(width, height, GLES20.GL_RGBA);
            buffers[1] = new Texture2D(width, height, GLES20.GL_RGBA);
            horizontalBlur = new GaussianBlurFilter();
            verticalBlur = new VerticalBlurEffect();
            colorEffect = new BlurBlendFilter();
            edgeEffect = new EdgeEffect();
            // The 2.7 texel blur offset is converted to texture coordinates, e.g. width 720 gives
            // about 0.00375.
            horizontalBlur.setHorizontalOffset(2.7f / width);
            verticalBlur.setVerticalOffset(2.7f / height);
            edgeEffect.setEdgeStrength(0.7f);
            edgeEffect.setTexelWidth(1.0f / width);
            edgeEffect.setTexelHeight(1.0f / height);
            colorEffect.setBlurStrength(strength);
            renderer = new FrameBuffer();
        }

        // The viewport must match the buffer size, because the input texture may have a different
        // size.
        GLES20.glViewport(0, 0, width, height);

        // render first pipeline to first buffer
        int inputId = inputFrame.getTextureId();
        int outputId = buffers[0].getTextureId();
        renderer.attachTexture(outputId);
        horizontalBlur.resetUniform(inputId);
        renderer.unbind();

        // render second pipeline to second buffer
        int previousId = outputId;
        outputId = buffers[1].getTextureId();
        renderer.attachTexture(outputId);
        verticalBlur.resetUniform(previousId);
        renderer.unbind();

        // render color effect to first buffer, using original image and second buffer
        previousId = outputId;
        outputId = buffers[0].getTextureId();
        // The blurred texture is bound on unit 1 before the blend pass, so that pass can read it
        // alongside the original input.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, previousId);
        renderer.attachTexture(outputId);
        colorEffect.resetUniform(inputId);
        renderer.unbind();

        // render edge filter to second buffer
        previousId = outputId;
        outputId = buffers[1].getTextureId();
        renderer.attachTexture(outputId);
        edgeEffect.resetUniform(previousId);
        renderer.unbind();

        // return second texture
        VideoData outputFrame = new VideoData();
        outputFrame.setFormat(MediaFormat.GL_TEXTURE_2D);
        // buffers[1] is reused for every frame, so the consumer must use this texture before the
        // next process call overwrites it.
        outputFrame.setTextureId(outputId);
        outputFrame.setWidth(width);
        outputFrame.setHeight(height);
        outputFrame.setThread(Thread.currentThread());
        outputFrame.setTimestampUs(inputData.getTimestampUs());
        outputFrame.setDurationUs(inputData.getDurationUs());
        return outputFrame;
    }

    @Override
    public void handleCommand(CommandData command) {
        // No GL work happens at prepare; all GL objects are created on the first processed frame.
        if (getState() == State.PreparePending) {
            setState(State.Prepared);
        }
    }

    @Override
    public void handleFlush(CommandData command) {
        // Releasing the GL objects and nulling buffers makes the next processed frame rebuild them
        // through the lazy setup path.
        if (getState() == State.Prepared) {
            if (horizontalBlur != null) {
                horizontalBlur.deleteProgram();
                verticalBlur.deleteProgram();
                colorEffect.deleteProgram();
                edgeEffect.deleteProgram();
                horizontalBlur = null;
            }
            if (renderer != null) {
                renderer.release();
                renderer = null;
            }
            if (buffers != null) {
                buffers[0].release();
                buffers[1].release();
                buffers = null;
            }
            setState(State.StopPending);
        }
    }

    public void setStrength(float strength) {
        this.strength = strength;
        if (colorEffect != null) {
            colorEffect.setBlurStrength(strength);
        }
    }

    public float getStrength() {
        return strength;
    }
}
