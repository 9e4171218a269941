/*
 * Encodes GL frames to H.264 by drawing each one into an EGL window surface that wraps the
 * encoder's input Surface, setting its timestamp, swapping, then draining encoded output. onStart
 * creates the EGL context with an 8x8 offscreen surface current on the filter thread.
 * handleCommand builds the TextureInput, the first frame sizes and creates the encoder, and
 * handleFlush ends the stream and releases everything. Drained data comes back through
 * onFormatChanged and onOutput and is routed downstream, with the format tagged with the rotation
 * taken from upstream MEDIA_INFO. In live mode the input is pulled, the output pushed and the
 * filter is the bridge listener; otherwise each pin adopts the other side's mode.
 */
package com.sina.modularmedia.filters;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.sina.modularmedia.datatype.CommandData;
import com.sina.modularmedia.datatype.DrivingMode;
import com.sina.modularmedia.datatype.MediaData;
import com.sina.modularmedia.datatype.MediaFormat;
import com.sina.modularmedia.datatype.MediaType;
import com.sina.modularmedia.datatype.VideoData;
import com.sina.modularmedia.filterbase.FilterThread;
import com.sina.modularmedia.filterbase.MediaFilter;
import com.sina.modularmedia.filterbase.PinConnector;
import com.sina.modularmedia.filterbase.PullPin;
import com.sina.modularmedia.filterbase.PushPin;
import com.sina.modularmedia.gles.EglCore;
import com.sina.modularmedia.gles.EglHelper;
import com.sina.modularmedia.gles.TextureInput;
import com.sina.modularmedia.pin.MediaPin;
import com.sina.modularmedia.support.CodecHelper;
import com.sina.modularmedia.support.Stopwatch;

import java.nio.ByteBuffer;

/**
 * Encodes GL frames to H.264 through the encoder's input surface.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class H264EncoderFilter extends MediaFilter implements
        CodecHelper.OutputListener, PinConnector.PinCallback, FilterThread.Callback {
    private String mimeType;
    private int frameWidth;
    private int frameHeight;
    private int bitrate;
    private int frameRate;
    private int iFrameInterval;
    private MediaCodec encoder;
    private CodecHelper drainer;
    private boolean eosSent;
    private TextureInput surfaceRenderer;
    private EglCore eglCore;
    private EGLSurface eglSurface;
    private EGLSurface dummySurface;
    private Surface inputSurface;
    private PullPin inputPin;
    private PushPin outputPin;
    private PinConnector pinRouter;
    private int rotation;
    /**
     * Zero or less means no downscaling limit.
     */
    private int maxSize;

    public H264EncoderFilter(boolean isLive) {
        mimeType = "video/avc";
        frameWidth = 0;
        frameHeight = 0;
        bitrate = 1000 * 1000;
        frameRate = 24;
        // MediaFormat's KEY_I_FRAME_INTERVAL is in seconds, so a key frame comes every 3 seconds.
        iFrameInterval = 3;

        inputPin = new PullPin(this);
        inputPin.setFormats(MediaFormat.SURFACE_TEXTURE, MediaFormat.GL_TEXTURE_2D);
        if (isLive) {
            inputPin.setRequiredMode(DrivingMode.Pull);
        } else {
            inputPin.setRequiredMode(DrivingMode.Both);
            inputPin.addListener(new MediaPin.PinListener() {
                @Override
                public void onConnected(MediaPin pin) {
                    if (outputPin.getRequiredMode() == DrivingMode.Both) {
                        DrivingMode mode = pin.getDrivingMode();
                        outputPin.setRequiredMode(mode);
                    }
                }
            });
        }
        inputPins.add(inputPin);

        outputPin = new PushPin(this);
        outputPin.setFormats(MediaFormat.VIDEO_BIT_STREAM);
        if (isLive) {
            outputPin.setRequiredMode(DrivingMode.Push);
        } else {
            outputPin.setRequiredMode(DrivingMode.Both);
            outputPin.addListener(new MediaPin.PinListener() {
                @Override
                public void onConnected(MediaPin pin) {
                    if (inputPin.getRequiredMode() == DrivingMode.Both) {
                        DrivingMode mode = pin.getDrivingMode();
                        inputPin.setRequiredMode(mode);
                    }
                }
            });
        }
        outputPins.add(outputPin);

        pinRouter = new PinConnector(inputPin, outputPin, this);
        if (isLive) {
            pinRouter.setBridgeListener(this);
        }
    }

    public void setMaxSize(int size) {
        maxSize = size;
    }

    @Override
    public void onStart() {
        eglCore = new EglCore(null, EglCore.FLAG_RECORDABLE | EglCore.FLAG_TRY_GLES3);
        EglHelper.setCurrent(eglCore);
        // The offscreen surface keeps a context current before the encoder's window surface
        // exists.
        dummySurface = eglCore.createOffscreenSurface(8, 8);
        eglCore.makeCurrent(dummySurface);
    }

    @Override
    public void onEnd() {
        eglCore.makeNothingCurrent();
        eglCore.releaseSurface(dummySurface);
        dummySurface = null;
        EglHelper.clearCurrent();
        eglCore.release();
        eglCore = null;
    }

    @Override
    public MediaData process(MediaData inputData) {
        if (inputData.isEndOfStream()) {
            Log.i("H264HardEncoder", "processSample: end of stream");
            // eosSent stops handleFlush from signalling end of input to the encoder again after it
            // was already done here.
            if (!eosSent) {
                if (encoder != null) {
                    encoder.signalEndOfInputStream();
                    drainer.drainOutput(true, this);
                }
                // End of stream is routed only after the final drain, so it follows the last
                // encoded output downstream.
                pinRouter.route(inputData);
                eosSent = true;
            }
            return null;
        }

        if (inputData.getFormat() == MediaFormat.MEDIA_INFO) {
            android.media.MediaFormat format = (android.media.MediaFormat)inputData.getTag();
            if (format.containsKey("rotation-degrees")) {
                // Kept until the encoder reports its output format, where onFormatChanged attaches
                // it.
                rotation = format.getInteger("rotation-degrees");
            }
            return null;
        }

        if (encoder == null) {
            VideoData video = (VideoData) inputData;
            int w = video.getWidth();
            int h = video.getHeight();
            // With no configured size, the first frame's size is used as is.
            if (frameWidth == 0) {
                frameWidth = w;
                frameHeight = h;
            } else {
                // match the configured size to the orientation of the input
                if (frameHeight < frameWidth) {
                    if (w < h) {
                        // horizontal has been set, input is vertical, swap them
                        int t = frameWidth;
                        frameWidth = frameHeight;
                        frameHeight = t;
                    }
                } else {
                    if (h < w) {
                        // vertical has been set, input is horizontal, swap them
                        int t = frameWidth;
                        frameWidth = frameHeight;
                        frameHeight = t;
                    }
                }
            }
            if (maxSize > 0) {
                int inputSize = Math.max(frameWidth, frameHeight);
                if (maxSize < inputSize) {
                    Log.i("H264HardEncoder", "input frame size: "+frameWidth+"x"+frameHeight);
                    // Scales to maxSize and rounds each side up to a multiple of 16, e.g.
                    // 1920x1080 with maxSize 960: rate 0.5 gives 960x540, and 540 rounds to 544.
                    float rate = (float)maxSize / (float)inputSize;
                    frameWidth = (int)(frameWidth * rate);
                    frameHeight = (int)(frameHeight * rate);
                    // round size up to a multiple of 16
                    frameWidth += 15;
                    frameWidth -= frameWidth % 16;
                    frameHeight += 15;
                    frameHeight -= frameHeight % 16;
                    Log.i("H264HardEncoder", "output frame size: "+frameWidth+"x"+frameHeight);
                }
            }
            // If configuration fails, createEncoder leaves encoder null, so the next frame enters
            // this block again.
            createEncoder();
            drainer = new CodecHelper(encoder);
        }

        if (encoder != null && inputData.getType() == MediaType.Video) {
            Stopwatch times = new Stopwatch();
            // Uses the EglCore that onStart made current for this thread.
            EglCore eglCore = EglHelper.getCurrent();
            eglCore.makeCurrent(eglSurface);
            GLES20.glViewport(0, 0, frameWidth, frameHeight);
            surfaceRenderer.draw(inputData);
            // EGL presentation time is in nanoseconds, so the microsecond timestamp is multiplied
            // by 1000.
            eglCore.setPresentationTime(eglSurface, inputData.getTimestampUs() * 1000);
            eglCore.swapBuffers(eglSurface);
            // A non-final drain after each frame keeps encoded output flowing while input
            // continues.
            drainer.drainOutput(false, this);
            // The callback tells the producer this frame has been drawn and its texture is free.
            if (inputData.getCallback() != null) {
                inputData.getCallback().onComplete();
            }
        }
        return null;
    }

    @Override
    public void onFormatChanged(android.media.MediaFormat format) {
        MediaData mediaData = new MediaData(MediaType.Data);
        // The rotation noted from upstream MEDIA_INFO is written into the output format so
        // downstream sees it with the stream.
        format.setInteger("rotation-degrees", rotation);
        mediaData.setFormat(MediaFormat.MEDIA_INFO);
        mediaData.setTag(format);
        pinRouter.route(mediaData);
    }

    @Override
    public void onOutput(ByteBuffer encodedData, MediaCodec.BufferInfo info) {
        MediaData mediaData = new MediaData(MediaType.Video);
        mediaData.setFormat(MediaFormat.VIDEO_BIT_STREAM);
        mediaData.setBuffer(encodedData);
        mediaData.setTimestampUs(info.presentationTimeUs);
        mediaData.setBufferInfo(info);
        pinRouter.route(mediaData);
    }

    @Override
    public void handleCommand(CommandData command) {
        if (getState() == State.PreparePending) {
            // The renderer is bound to the input pin here, so it exists before the first frame is
            // drawn.
            surfaceRenderer = new TextureInput();
            surfaceRenderer.setup(inputPin, null);
            setState(State.Prepared);
        }
    }

    @Override
    public void handleFlush(CommandData command) {
        if (getState() == State.Prepared) {
            // Any failure in the final drain is caught so the encoder and surfaces are still
            // released.
            try {
                if (!eosSent && encoder != null) {
                    Log.d("H264HardEncoder", "sending EOS to encoder");
                    encoder.signalEndOfInputStream();
                    drainer.drainOutput(true, this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            releaseEncoder();
            surfaceRenderer.release();
            surfaceRenderer = null;
            setState(State.StopPending);
        }
    }

    public void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }

    public void setFrameHeight(int frameHeight) {
        this.frameHeight = frameHeight;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
        // Only this setter moves the filter from Init to Ready, so it must be called before the
        // graph starts.
        if (getState() == State.Init) {
            setState(State.Ready);
        }
    }

    private void createEncoder() {
        android.media.MediaFormat format = android.media.MediaFormat.createVideoFormat(mimeType, frameWidth, frameHeight);
        // The surface color format means input comes only through createInputSurface, not through
        // byte buffers.
        format.setInteger(android.media.MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(android.media.MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(android.media.MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(android.media.MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
        Log.d("H264HardEncoder", "format: " + format);

        try {
            encoder = MediaCodec.createEncoderByType(mimeType);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            e.printStackTrace();
            if (encoder != null) {
                encoder.release();
                encoder = null;
            }
            return;
        }

        EglCore eglCore = EglHelper.getCurrent();
        // MediaCodec requires createInputSurface after configure and before start.
        inputSurface = encoder.createInputSurface();
        eglSurface = eglCore.createWindowSurface(inputSurface);
        encoder.start();
    }

    /**
     * Unlike releaseEncoder, this leaves the EGL window surface and the input Surface in place.
     */
    public void stopEncoder() {
        if (encoder != null) {
            encoder.stop();
            encoder.release();
            encoder = null;
        }
    }

    private void releaseEncoder() {
        Log.d("H264HardEncoder", "releasing encoder objects");
        if (encoder != null) {
            encoder.stop();
            encoder.release();
            encoder = null;
        }

        if (eglSurface != null) {
            EglCore eglCore = EglHelper.getCurrent();
            // Nothing is left current before the window surface is destroyed, since it may be the
            // current draw surface.
            eglCore.makeNothingCurrent();
            eglCore.releaseSurface(eglSurface);
            eglSurface = null;
        }

        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }
}
