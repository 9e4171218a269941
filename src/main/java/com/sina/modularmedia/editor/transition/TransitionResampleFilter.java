/*
 * Moves a transition stream and one or two texture streams onto a shared grid of 1000000 /
 * frameRate microseconds, padding the texture streams up to durationUs. Each stream has its own
 * pull input and push output pin pair, joined by a PinConnector with a TransitionSampler or a
 * FrameResampler as its callback; in mode 3 an extra FrameResampler handles the base video pair.
 * Mode, frame rate and duration may be set in any order, and the pins are built once all three are
 * positive. The helpers share preparedCount and stoppedCount, and the filter moves to Prepared or
 * StopPending when a count reaches mode.
 */
package com.sina.modularmedia.editor.transition;

import android.opengl.GLES20;
import android.util.Log;

import com.sina.modularmedia.datatype.CommandData;
import com.sina.modularmedia.datatype.DrivingMode;
import com.sina.modularmedia.datatype.MediaData;
import com.sina.modularmedia.datatype.MediaFormat;
import com.sina.modularmedia.datatype.MediaType;
import com.sina.modularmedia.datatype.VideoData;
import com.sina.modularmedia.editor.model.Transition;
import com.sina.modularmedia.filterbase.MediaFilter;
import com.sina.modularmedia.filterbase.PinConnector;
import com.sina.modularmedia.filterbase.PullPin;
import com.sina.modularmedia.filterbase.PushPin;
import com.sina.modularmedia.gles.Texture2D;

import junit.framework.Assert;

public class TransitionResampleFilter extends MediaFilter {
    private int mode;
    private int frameRate;
    private long frameDurationUs;
    /**
     * Texture input that ends before this time is padded with black frames up to it.
     */
    private long durationUs;

    private int stoppedCount;

    private int preparedCount;
    /**
     * height and width are read only when a FrameResampler first builds its black texture, so they
     * may be set after the pins are built.
     */
    private int height;
    private int width;

    private TransitionSampler transitionSampler;
    private FrameResampler resampler;
    private PinConnector transitionGraph;
    private PinConnector resampleGraph;
    private PinConnector fillerGraph;
    private FrameResampler fillerResampler;

    // Mode is the number of pin pairs: 3 also resamples the base video, 2 does not.
    public void setMode(int mode) {
        // The Init assert stops mode from changing once prepareIfReady has built the pins.
        Assert.assertTrue(getState() == State.Init);
        Assert.assertTrue(mode == 2 || mode == 3);

        this.mode = mode;
        prepareIfReady();
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
        prepareIfReady();
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setDurationUs(long durationUs) {
        this.durationUs = durationUs;
        prepareIfReady();
    }

    /**
     * Builds once all three values are positive, whatever the setter order; after that the state
     * is Ready and later calls skip this.
     */
    private void prepareIfReady() {
        if (getState() == State.Init
                && 0 < durationUs
                && 0 < mode
                && 0 < frameRate) {

            buildGraph();
            setState(State.Ready);
        }
    }

    private void buildGraph() {
        // Integer division: 24 fps gives 41666 us, so 24 frames cover 999984 us rather than a full
        // second.
        frameDurationUs = 1000000 / frameRate;

        // The base pair is added first to take index 0, pushing the transition pair to 1 and the
        // filler pair to 2; in mode 2 those sit at 0 and 1.
        if (mode == 3) {
            PullPin resamplePull = new PullPin(this);
            resamplePull.setRequiredMode(DrivingMode.Pull);
            resamplePull.setFormats(new MediaFormat[]{MediaFormat.GL_TEXTURE_2D});
            inputPins.add(resamplePull);
            PushPin resamplePush = new PushPin(this);
            resamplePush.setRequiredMode(DrivingMode.Pull);
            resamplePush.setFormats(new MediaFormat[]{MediaFormat.GL_TEXTURE_2D});
            outputPins.add(resamplePush);
            resampler = new FrameResampler();
            resampleGraph = new PinConnector(resamplePull, resamplePush, resampler);
        }

        PullPin transitionPull = new PullPin(this);
        transitionPull.setRequiredMode(DrivingMode.Pull);
        transitionPull.setFormats(new MediaFormat[]{MediaFormat.VIDEO_TRANSITION});
        inputPins.add(transitionPull);
        PushPin transitionPush = new PushPin(this);
        transitionPush.setRequiredMode(DrivingMode.Pull);
        transitionPush.setFormats(new MediaFormat[]{MediaFormat.VIDEO_TRANSITION});
        outputPins.add(transitionPush);
        transitionSampler = new TransitionSampler();
        transitionGraph = new PinConnector(transitionPull, transitionPush, transitionSampler);

        PullPin fillerPull = new PullPin(this);
        fillerPull.setRequiredMode(DrivingMode.Pull);
        fillerPull.setFormats(new MediaFormat[]{MediaFormat.GL_TEXTURE_2D});
        inputPins.add(fillerPull);
        PushPin fillerPush = new PushPin(this);
        fillerPush.setRequiredMode(DrivingMode.Pull);
        fillerPush.setFormats(new MediaFormat[]{MediaFormat.GL_TEXTURE_2D});
        outputPins.add(fillerPush);
        fillerResampler = new FrameResampler();
        fillerGraph = new PinConnector(fillerPull, fillerPush, fillerResampler);
    }

    private void checkStopped() {
        if (stoppedCount == mode) {
            setState(State.StopPending);
        }
    }

    private void checkPrepared() {
        if (preparedCount == mode) {
            setState(State.Prepared);
        }
    }

    /**
     * Retimes texture frames onto the grid: each output reuses the current filler's texture with a
     * grid timestamp and frameDurationUs, so long inputs repeat and short ones may be skipped,
     * while gaps and the tail up to durationUs get an opaque black texture. inputTimeUs is the end
     * of the last accepted input, outputTimeUs the next grid time, and pendingSample the input
     * waiting behind a gap filler.
     */
    class FrameResampler implements PinConnector.PullReady,
            PinConnector.PinCallback {
        long outputTimeUs;
        long inputTimeUs;
        Texture2D renderer;
        VideoData filler;

        VideoData pendingSample;

        boolean endPending;

        @Override
        public boolean isReady() {
            return filler != null;
        }

        @Override
        public MediaData process(MediaData sample) {
            Log.i("VideoResampler", "processSample: " + sample);

            if (sample != null) {
                // If the input already reaches durationUs, the end sample passes straight through.
                // Otherwise it is moved to durationUs with zero length, which always leaves a gap,
                // so black frames pad the rest. Example: a duration of 1000000 and input ending at
                // 900000 give black from 900000 to 1000000.
                if (sample.isEndOfStream()) {
                    if (inputTimeUs >= durationUs) {
                        return sample;
                    }

                    sample.setTimestampUs(durationUs);
                    sample.setDurationUs(0);
                    endPending = true;
                }

                // A sample starting after inputTimeUs leaves a gap: a black filler spans it and
                // the sample waits in pendingSample. Example: input ending at 40000 and a sample
                // at 50000 give a black filler from 40000 lasting 10000.
                if (inputTimeUs < sample.getTimestampUs()) {
                    // The black texture is made once and reused for later gaps until a flush
                    // releases it; width and height must be positive by then.
                    if (renderer == null) {
                        Assert.assertTrue(0 < width);
                        Assert.assertTrue(0 < height);
                        renderer = new Texture2D(width, height, GLES20.GL_RGBA);
                        renderer.clear(0.0f, 0.0f, 0.0f, 1.0f);
                    }

                    VideoData vd = new VideoData();
                    vd.setFormat(MediaFormat.GL_TEXTURE_2D);
                    vd.setTextureId(renderer.getTextureId());
                    vd.setThread(Thread.currentThread());
                    vd.setWidth(width);
                    vd.setHeight(height);
                    vd.setTimestampUs(inputTimeUs);
                    vd.setDurationUs(sample.getTimestampUs() - inputTimeUs);
                    Log.i("VideoResampler", "add filler duration: " + vd.getDurationUs());

                    filler = vd;

                    // At end of stream the moved end sample is not kept, so only black padding and
                    // the end marker follow.
                    if (!endPending) {
                        pendingSample = (VideoData) sample;
                    }
                }

                Assert.assertTrue(inputTimeUs <= sample.getTimestampUs());
                long duration = sample.getDurationUs();
                Assert.assertTrue(0 < duration || endPending);
                inputTimeUs = sample.getTimestampUs() + duration;
            }

            // Without a gap the sample itself becomes the filler; reaching here with no sample and
            // no filler fails the asserts.
            if (filler == null) {
                Assert.assertTrue(sample != null);
                Assert.assertTrue(sample.getDurationUs() != 0);
                Assert.assertTrue(sample.getFormat() == MediaFormat.GL_TEXTURE_2D);

                filler = (VideoData) sample;
            }

            VideoData sourceSample = filler;
            long sampleEndUs = sourceSample.getTimestampUs() + sourceSample.getDurationUs();
            // One grid frame is emitted per call while its start is before the filler's end.
            // Example: a step of 41666 and a filler from 0 to 100000 give frames at 0, 41666 and
            // 83332; then 124998 is past the end.
            if (outputTimeUs < sampleEndUs) {
                VideoData vd = new VideoData();
                vd.setFormat(MediaFormat.GL_TEXTURE_2D);
                vd.setTextureId(sourceSample.getTextureId());
                vd.setTransformMatrix(sourceSample.getTransformMatrix());
                vd.setThread(sourceSample.getThread());
                vd.setWidth(sourceSample.getWidth());
                vd.setHeight(sourceSample.getHeight());
                vd.setTimestampUs(outputTimeUs);
                vd.setDurationUs(frameDurationUs);

                outputTimeUs += frameDurationUs;
                return vd;
            }

            // Once the end padding is used up, a new data sample carrying flag 1 is returned and
            // the filler is cleared.
            if (endPending) {
                MediaData endMarker = new MediaData(MediaType.Data);
                endMarker.addFlags(1);

                filler = null;

                return endMarker;
            }

            // A used-up filler gives way to the sample held behind a gap, or to null; the null
            // return means this call emits nothing.
            filler = pendingSample;
            pendingSample = null;
            return null;
        }

        @Override
        public void handleCommand(CommandData commandData) {
            // Counted only while a prepare is pending, unlike TransitionSampler, which counts
            // every command.
            if (getState() == State.PreparePending) {
                preparedCount++;
                checkPrepared();
            }
        }

        @Override
        public void handleFlush(CommandData commandData) {
            // Flushes count toward StopPending only while Prepared, which is also the only point
            // where the black texture is released.
            if (getState() == State.Prepared) {
                if (renderer != null) {
                    renderer.release();
                    renderer = null;
                }

                stoppedCount++;
                checkStopped();
            }
        }
    }

    /**
     * Emits one transition sample per grid frame for each input transition sample. For a named
     * transition, progress rises in equal steps over the frames inside it; position is the next
     * grid time and step is the progress added per frame.
     */
    class TransitionSampler implements PinConnector.PullReady,
            PinConnector.PinCallback {
        MediaData sample;
        long position;
        float progress;
        float step;

        @Override
        public boolean isReady() {
            return sample != null;
        }

        @Override
        public MediaData process(MediaData sample) {
            if (sample != null && sample.isEndOfStream()) {
                return sample;
            }

            if (this.sample == null) {
                Assert.assertTrue(sample != null);
                Assert.assertTrue(sample.getDurationUs() != 0);
                Assert.assertTrue(sample.getFormat() == MediaFormat.VIDEO_TRANSITION);
                // A new sample must start at or before the next grid time and less than one step
                // earlier, so position is the first grid time at or after the sample start.
                Assert.assertTrue(sample.getTimestampUs() <= position);
                Assert.assertTrue(position - sample.getTimestampUs() < frameDurationUs);

                this.sample = sample;
                Transition transition = (Transition) sample.getTag();
                // For a named transition, endUs is the last grid start before the sample end, so
                // the last emitted frame gets progress 1. Example: a step of 41666, position 0 and
                // a sample from 0 to 500000 give offset 8, endUs 499992 and a step of 1/12, which
                // yields 13 frames rising from 0 to 1.
                if (transition.name != null && !transition.name.isEmpty()) {
                    long sampleEndUs = sample.getTimestampUs() + sample.getDurationUs();
                    long offset = (sampleEndUs - position) % frameDurationUs;
                    long endUs = sampleEndUs - (offset == 0 ? frameDurationUs : offset);
                    step = frameDurationUs * 1.0f / (endUs - position);
                    progress = 0.0f;
                } else {
                    Assert.assertTrue(transition.progress == 0.0f);
                    progress = transition.progress;
                    step = 0.0f;
                }
            }

            long sampleEndUs = this.sample.getTimestampUs() + this.sample.getDurationUs();
            if (position < sampleEndUs) {
                Transition transition = (Transition) this.sample.getTag();
                Transition outputTransition = new Transition();
                outputTransition.name = transition.name;
                outputTransition.positive = transition.positive;
                outputTransition.progress = progress;
                progress += step;
                if (1.0f < progress) {
                    progress = 1.0f;
                }

                MediaData outputSample = new MediaData(MediaType.Data);
                outputSample.setFormat(MediaFormat.VIDEO_TRANSITION);
                outputSample.setTag(outputTransition);
                outputSample.setTimestampUs(position);
                outputSample.setDurationUs(frameDurationUs);
                position += frameDurationUs;
                return outputSample;
            }

            // Past the sample end it is dropped and null is returned, so the next call has to
            // bring the following sample.
            this.sample = null;
            return null;
        }

        @Override
        public void handleCommand(CommandData commandData) {
            preparedCount++;
            checkPrepared();
        }

        @Override
        public void handleFlush(CommandData commandData) {
            stoppedCount++;
            checkStopped();
        }
    }
}
