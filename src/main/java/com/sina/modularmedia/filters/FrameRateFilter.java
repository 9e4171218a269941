/*
 * Thins a video stream to a target frame rate by passing frames whose timestamps reach the next
 * scheduled slot and releasing the rest. Frames arrive on a pull input pin and leave on a push
 * output pin, and the filter hands itself as callback to a PinConnector built over those two pins.
 * setFrameRate must be called first, since it sets the interval and tolerance and moves the filter
 * to Ready. setStartTimeUs can also drop frames earlier than a start point. nextFrameTimeUs
 * carries the schedule from one process call to the next.
 */
package com.sina.modularmedia.filters;

import com.sina.modularmedia.datatype.CommandData;
import com.sina.modularmedia.datatype.DrivingMode;
import com.sina.modularmedia.datatype.MediaData;
import com.sina.modularmedia.datatype.MediaFormat;
import com.sina.modularmedia.datatype.MediaType;
import com.sina.modularmedia.datatype.VideoData;
import com.sina.modularmedia.filterbase.MediaFilter;
import com.sina.modularmedia.filterbase.PinConnector;
import com.sina.modularmedia.filterbase.PullPin;
import com.sina.modularmedia.filterbase.PushPin;
import com.sina.modularmedia.pin.MediaPin;

/*
  本Filter根据FrameRate产生出来的视频
  输入格式为：SurfaceTexture或者GL_TEXTURE_2D
  输出格式为：输入格式相同
*/
public class FrameRateFilter extends MediaFilter implements PinConnector.PinCallback {

    private PullPin inputPin;

    private PushPin outputPin;

    private PinConnector connector;

    /**
     * Timestamp in microseconds that a frame, widened by toleranceUs, must pass to be kept; -1
     * means no video frame has been accepted yet.
     */
    private long nextFrameTimeUs;

    private long frameIntervalUs;

    /**
     * One tenth of the interval, so a frame arriving slightly before its slot still counts.
     */
    private long toleranceUs;

    private long startTimeUs;

    public FrameRateFilter() {
        // The -1 marks the schedule as not started, so the first video frame reaching process
        // starts it.
        nextFrameTimeUs = -1;

        inputPin = new PullPin(this);
        inputPin.setRequiredMode(DrivingMode.Both);
        inputPin.setFormats(MediaFormat.SURFACE_TEXTURE, MediaFormat.GL_TEXTURE_2D);
        inputPins.add(inputPin);
        inputPin.addListener(new MediaPin.PinListener() {
            @Override
            public void onConnected(MediaPin pin) {
                // When upstream connects, an output still open to both modes adopts the upstream
                // driving mode, and the output narrows to the single format the input settled on.
                if (outputPin.getRequiredMode() == DrivingMode.Both) {
                    DrivingMode mode = pin.getDrivingMode();
                    outputPin.setRequiredMode(mode);
                }

                outputPin.setFormats(inputPin.getFormat());
            }
        });

        outputPin = new PushPin(this);
        outputPin.setRequiredMode(DrivingMode.Both);
        outputPin.setFormats(MediaFormat.SURFACE_TEXTURE, MediaFormat.GL_TEXTURE_2D);
        outputPins.add(outputPin);

        connector = new PinConnector(inputPin, outputPin, this);
    }

    public void setFrameRate(double frameRate) {
        // Example: 30.0 fps gives 1000000 / 30 = 33333 µs between frames and a tolerance of 3333
        // µs.
        frameIntervalUs = (long) (1000000 / frameRate);
        toleranceUs = frameIntervalUs / 10;
        setState(State.Ready);
    }

    /**
     * The argument is in milliseconds and is stored in microseconds; leaving it at 0 turns off the
     * early-frame drop in process.
     */
    public void setStartTimeUs(long startTimeMs) {
        startTimeUs = startTimeMs * 1000;
    }

    @Override
    public MediaData process(MediaData source) {
        if (source.isEndOfStream()) {
            return source;
        }

        if (source.getFormat() == MediaFormat.MEDIA_INFO) {
            return source;
        }

        if (source.getType() != MediaType.Video) {
            return null;
        }

        long pts = source.getTimestampUs();
        // Example: start 1000000, tolerance 3333. A frame at pts 996000 gives 999333 < 1000000 and
        // is released. A frame at 997000 gives 1000333 and goes on.
        if (0 < startTimeUs &&
                pts + toleranceUs < startTimeUs) {
            releaseFrame(source);
            return null;
        }

        // The first video frame always passes, and the next slot is set one interval after
        // startTimeUs, not after that frame's pts. Example: start 0, interval 33333. Slot 33333; a
        // frame at 30000 gives 33333, which is not less, so it is dropped; a frame at 31000 passes
        // and moves the slot to 66666.
        if (nextFrameTimeUs < 0) {
            nextFrameTimeUs = startTimeUs + frameIntervalUs;
            return source;
        } else if (nextFrameTimeUs < pts + toleranceUs) {
            // The slot advances by exactly one interval for each kept frame, however late that
            // frame was. After a gap, several frames in a row may pass until the slot catches up.
            nextFrameTimeUs += frameIntervalUs;
            return source;
        } else {
            releaseFrame(source);
            return null;
        }
    }

    /**
     * Consumes a dropped frame as a downstream user would: for a SurfaceTexture, updateTexImage
     * latches the pending image, then the frame's completion callback, if any, runs.
     */
    private void releaseFrame(MediaData mediaData) {
        VideoData videoData = (VideoData) mediaData;
        if (videoData.getFormat() == MediaFormat.SURFACE_TEXTURE) {
            videoData.getSurfaceTexture().updateTexImage();
        }

        if (mediaData.getCallback() != null) {
            mediaData.getCallback().onComplete();
        }
    }

    @Override
    public void handleCommand(CommandData command) {
        // Only the PreparePending to Prepared step happens here; the command's contents are not
        // read.
        if (getState() == State.PreparePending) {
            setState(State.Prepared);
        }
    }

    @Override
    public void handleFlush(CommandData command) {
        // A flush moves Prepared to StopPending and leaves any other state as it is.
        if (getState() == State.Prepared) {
            setState(State.StopPending);
        }
    }
}
