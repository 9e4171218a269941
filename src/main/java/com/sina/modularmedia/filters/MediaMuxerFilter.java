/*
 * Writes compressed audio and/or video samples into an MP4 file with Android's MediaMuxer. Each
 * input pin tags an item with its index and passes it to dispatch. MEDIA_INFO items add a muxer
 * track, and other items go to FilterThread.dispatchData together with this filter. The muxer is
 * created when every input has sent a command, started when every input has added its track, and
 * stopped and released when every input has flushed. Samples that arrive before start wait in
 * pendingSamples and are written, and their callbacks run, when the next sample comes after start.
 * Progress is the smaller of the latest audio and video timestamps over a total given by the
 * caller.
 */
package com.sina.modularmedia.filters;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;

import com.sina.modularmedia.datatype.CommandData;
import com.sina.modularmedia.datatype.DrivingMode;
import com.sina.modularmedia.datatype.MediaData;
import com.sina.modularmedia.datatype.MediaFormat;
import com.sina.modularmedia.datatype.MediaType;
import com.sina.modularmedia.filterbase.FilterThread;
import com.sina.modularmedia.filterbase.MediaFilter;
import com.sina.modularmedia.filterbase.PinConnector;
import com.sina.modularmedia.filterbase.PullPin;
import com.sina.modularmedia.pin.InputPin;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MediaMuxerFilter extends MediaFilter implements PinConnector.ExtendedPinCallback {

    private MediaMuxer muxer;
    private boolean muxerStarted;
    /**
     * Maps an input index to the track index returned by muxer.addTrack.
     */
    private int[] trackIndexMap;
    private String outputPath;
    private List<MediaData> pendingSamples;
    /**
     * Latest media timestamp per input, updated after dispatch returns; progress reads it and
     * process compares against it to drop audio samples.
     */
    private long[] lastTimestamps;
    /**
     * started, stopped and ended counts each rise by one per input and trigger their step when
     * they equal the input count.
     */
    private int startedStreams;
    private int stoppedStreams;
    private int endedStreams;
    private int addedTracks;
    private ProgressListener progressListener;
    private long progressTotalUs;
    private int lastProgress;

    public interface ProgressListener {
        void onProgress(int percent);
    }

    public void setProgressListener(ProgressListener listener, long totalUs) {
        this.progressListener = listener;
        this.progressTotalUs = totalUs;
    }

    /**
     * Bit 1 adds an audio input and bit 2 a video input. Audio is added first, so with both, index
     * 0 is audio and index 1 is video.
     */
    public MediaMuxerFilter(int options) {
        Assert.assertTrue(options != 0);

        pendingSamples = new ArrayList<>();

        // 是否发送音频流
        if ((options & 1) != 0) {
            addInput(com.sina.modularmedia.datatype.MediaFormat.AUDIO_BIT_STREAM);
        }

        // 是否发送视频流
        if ((options & 2) != 0) {
            addInput(com.sina.modularmedia.datatype.MediaFormat.VIDEO_BIT_STREAM);
        }

        // Sized only after the inputs exist, with one slot per input.
        trackIndexMap = new int[inputPins.size()];
        lastTimestamps = new long[inputPins.size()];
    }

    private void addInput(com.sina.modularmedia.datatype.MediaFormat format) {

        final int index = inputPins.size();
        PullPin input = new PullPin(this);
        input.setRequiredMode(DrivingMode.Push);
        input.setFormats(format);
        inputPins.add(input);

        input.setListener(new InputPin.Processor() {
            @Override
            public int process(MediaData data) {

                // The index travels with the item, so addTrack and process know which input and
                // track it belongs to.
                data.setIndex(index);
                dispatch(data);

                if (data.getType() == MediaType.Audio ||
                        data.getType() == MediaType.Video) {
                    lastTimestamps[index] = data.getTimestampUs();

                    reportProgress();
                }
                return 0;
            }
        });
    }

    private long getMinTimestampUs() {
        // With two inputs, progress follows the slower stream.
        if (lastTimestamps.length == 2) {
            return Math.min(lastTimestamps[0], lastTimestamps[1]);
        } else {
            return lastTimestamps[0];
        }
    }

    private void reportProgress() {

        if (progressListener != null) {
            long pts = getMinTimestampUs();
            if (0 < progressTotalUs && 0 < pts) {
                // Example: total 10000000 µs, min pts 2500000 gives 25. Only increases reach the
                // listener, so each percent is reported at most once.
                int pct = (int) (pts * 100.0f / progressTotalUs);
                if (lastProgress < pct) {
                    lastProgress = pct;
                    progressListener.onProgress(lastProgress);
                }
            }
        }
    }

    /**
     * Synchronized on the filter, so track adding and sample hand-off from the inputs never
     * interleave.
     */
    private synchronized void dispatch(MediaData source) {

        if (source.getFormat() == com.sina.modularmedia.datatype.MediaFormat.MEDIA_INFO) {
            addTrack(source.getIndex(), (android.media.MediaFormat) source.getTag());
        } else {
            FilterThread.dispatchData(source, null, this, true);
        }
    }

    public int getInputCount() {
        return inputPins.size();
    }

    /**
     * The path is used later, when handleCommand creates the muxer.
     */
    public void setOutputPath(String path) {
        this.outputPath = path;
        setState(State.Ready);
    }

    /**
     * Needs the muxer created by handleCommand. A "rotation-degrees" key becomes the file's
     * orientation hint. MediaMuxer needs all tracks added before start, so start waits for the
     * last input.
     */
    public void addTrack(int index, android.media.MediaFormat format) {

        int trackIndex = muxer.addTrack(format);
        trackIndexMap[index] = trackIndex;

        // 设置附加参数rotation-degrees
        if (format.containsKey("rotation-degrees")) {
            int rotation = format.getInteger("rotation-degrees");
            muxer.setOrientationHint(rotation);
        }
        ++addedTracks;

        if (getInputCount() == addedTracks) {
            Log.i("MediaMuxer", "onMediaInfo: start media muxer");
            muxer.start();
            muxerStarted = true;
        }
    }

    @Override
    public MediaData process(final MediaData source) {

        // End of stream writes nothing; the filter pauses once every input has ended.
        if (source.isEndOfStream()) {
            Log.i("MediaMuxer", "processSample: end of stream");
            ++endedStreams;
            if (endedStreams == getInputCount()) {
                setState(State.Paused);
            }
            return null;
        }

        if (muxerStarted) {
            // Pending samples are written in arrival order before the current one, each on its own
            // recorded track.
            while (!pendingSamples.isEmpty()) {
                MediaData paddingSource = pendingSamples.remove(0);
                int index = paddingSource.getIndex();
                ByteBuffer buffer = paddingSource.getBuffer();
                MediaCodec.BufferInfo bufferInfo = paddingSource.getBufferInfo();
                muxer.writeSampleData(trackIndexMap[index], buffer, bufferInfo);
                // 注意：写入后触发callback
                if (paddingSource.getCallback() != null) {
                    paddingSource.getCallback().onComplete();
                }
            }
        }

        ByteBuffer buffer = source.getBuffer();
        MediaCodec.BufferInfo bufferInfo = source.getBufferInfo();

        // Codec-config buffers are skipped here.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
            if (!muxerStarted) {
                pendingSamples.add(source);
            } else {
                int index = source.getIndex();
                // A non-video sample within 2000 µs after that input's recorded timestamp is
                // dropped but still completed. Example: recorded 1000000, new 1001500 gives
                // 1002000 >= 1001500, so it is dropped.
                if (source.getType() != MediaType.Video &&
                        lastTimestamps[index] + 2000 >= bufferInfo.presentationTimeUs) {
                    Log.w("MediaMuxer", "drop a audio frame: " + bufferInfo.presentationTimeUs);
                } else {
                    muxer.writeSampleData(trackIndexMap[index], buffer, bufferInfo);
                }
                // 注意：callback在这里触发
                if (source.getCallback() != null) {
                    source.getCallback().onComplete();
                }
            }
        }

        return null;
    }

    @Override
    public void handleCommand(CommandData command) {

        // Counts one command per input. The muxer is built only when the last one arrives during
        // PreparePending; if construction throws, the state stays unchanged.
        ++startedStreams;
        if (startedStreams == getInputCount() && getState() == State.PreparePending) {
            try {
                muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            setState(State.Prepared);
        }
    }

    @Override
    public void handleFlush(CommandData command) {

        Log.i("MediaMuxer", "onStreamStop: " + command.getPayload());
        ++stoppedStreams;
        // Stops and releases the muxer only when the last input flushes while the filter is
        // active.
        if (stoppedStreams == getInputCount() &&
                (getState() == State.Prepared || getState() == State.Paused || getState() == State.Running)) {
            if (muxer != null) {
                muxer.stop();
                muxer.release();
                muxer = null;
            }

            setState(State.StopPending);
        }
    }
}
