/*
 * Reads a media file with Android's MediaExtractor and delivers its compressed audio and video
 * samples from a worker thread, through one PushPin per track. open keeps every audio and video
 * track and gives each its own TrackState and buffer pool. prepare sends a command with code 11 to
 * every track and starts the thread, start sets Running so the loop works, and stop asks the
 * thread to end and joins it. On its first Running pass the loop sends each track's MediaFormat as
 * a MEDIA_INFO item and may seek. It then delivers samples until the extractor runs dry, sends end
 * of stream and pauses. With segment splitting on, playback jumps from one key-frame segment to
 * the next at regular points.
 */
package com.sina.modularmedia.filters;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.sina.modularmedia.datatype.CommandData;
import com.sina.modularmedia.datatype.DrivingMode;
import com.sina.modularmedia.datatype.MediaData;
import com.sina.modularmedia.datatype.MediaType;
import com.sina.modularmedia.filterbase.MediaFilter;
import com.sina.modularmedia.filterbase.MediaQueue;
import com.sina.modularmedia.filterbase.PushPin;
import com.sina.modularmedia.pin.MediaPin;
import com.sina.modularmedia.pin.OutputPin;
import com.sina.modularmedia.support.BufferPool;
import com.sina.modularmedia.support.SystemClock;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MediaDemuxerFilter extends MediaFilter implements Runnable {

    /**
     * Only audio and video tracks, in extractor order. A position in this list is the trackNumber
     * that the public getters take, while TrackState.index is the extractor's own track index.
     */
    private List<TrackState> tracks;
    private MediaExtractor extractor;
    private long seekTimeUs;

    /**
     * Upper bound for segment points. It is -1 until computeSeekPoints first runs and after that
     * can only shrink.
     */
    private long cachedDurationUs = -1;

    private boolean splitSegments;
    private double segmentsPerSecond;
    /**
     * Parallel lists: segment i plays from seekStarts[i] until a delivered sample's pts plus
     * tolerance passes seekEnds[i].
     */
    List<Long> seekStarts = new ArrayList<>();
    List<Long> seekEnds = new ArrayList<>();

    private Thread thread;

    /**
     * Written by stop on the caller's thread and read by the worker loop, so it is volatile.
     */
    private volatile boolean stopRequested;

    public MediaDemuxerFilter() {
        tracks = new ArrayList<>();
        extractor = new MediaExtractor();
    }

    /**
     * 配置帧的分割策略.
     *
     * @param segmentsPerSecond 每秒的帧数.
     */
    public void configureSegments(boolean split, double segmentsPerSecond) {
        // A positive rate keeps 1000000 / segmentsPerSecond in computeSeekPoints finite.
        Assert.assertTrue(0 < segmentsPerSecond);
        this.splitSegments = split;
        this.segmentsPerSecond = segmentsPerSecond;
    }

    /**
     * 获取当前音视频的时长信息.
     */
    public long getDurationUs() {

        // Result is the longest KEY_DURATION among the kept tracks. A track without that key
        // counts as 0, so the result is 0 if no track reports one.
        Assert.assertTrue(getState() != State.Init);
        long result = 0;

        for (TrackState track : tracks) {
            MediaFormat format = extractor.getTrackFormat(track.index);

            long durationUs = 0;
            try {
                durationUs = format.getLong(MediaFormat.KEY_DURATION);
            } catch (Throwable ignored) {
            }

            result = Math.max(result, durationUs);
        }

        return result;
    }

    /**
     * 设置从过去什么时候开始.
     */
    public void setSeekTimeUs(int seekTimeInMs) {
        // The seek time can change only while not Running. Multiplying by 1000L does the math in
        // long, so large millisecond values do not overflow int.
        if (getState() != State.Running) {
            seekTimeUs = seekTimeInMs * 1000L;
        }
    }

    public void open(String url) {
        Assert.assertTrue(getState() == State.Init);

        try {
            extractor.setDataSource(url);
        } catch (IOException e) {
            e.printStackTrace();
        }

        int trackCount = extractor.getTrackCount();
        for (int i = 0; i < trackCount; ++i) {
            MediaFormat format = extractor.getTrackFormat(i);
            addTrack(i, format);
        }

        setState(State.Ready);
    }

    public int getTrackCount() {

        Assert.assertTrue(getState() != State.Init);

        return tracks.size();
    }

    public MediaFormat getTrackFormat(int trackNumber) {

        Assert.assertTrue(getState() != State.Init);
        // trackNumber counts kept tracks, not extractor indices, so it can differ from the
        // extractor's numbering when some tracks were skipped.
        Assert.assertTrue(trackNumber < tracks.size());

        int trackIndex = tracks.get(trackNumber).index;
        return extractor.getTrackFormat(trackIndex);
    }

    public void deselectTrack(int trackNumber) {

        // Allowed only in Ready, before prepare. Unselecting stops the extractor from returning
        // the track's samples, and clearing selected makes deliver drop anything already meant for
        // it.
        Assert.assertTrue(getState() == State.Ready);
        Assert.assertTrue(trackNumber < tracks.size());

        TrackState track = tracks.get(trackNumber);
        if (track.selected) {
            int trackIndex = track.index;
            extractor.unselectTrack(trackIndex);
            track.input.setEnabled(false);
            track.selected = false;
        }
    }

    /**
     * A track whose MIME starts with neither "video/" nor "audio/" is skipped entirely: it is not
     * selected in the extractor and gets no TrackState or output pin.
     */
    private void addTrack(int idx, MediaFormat format) {
        MediaType type = MediaType.Video;
        String mime = format.getString(MediaFormat.KEY_MIME);

        PushPin input = new PushPin(this);
        if (mime.startsWith("video/")) {
            input.setFormats(
                    com.sina.modularmedia.datatype.MediaFormat.VIDEO_BIT_STREAM);
        } else if (mime.startsWith("audio/")) {
            input.setFormats(
                    com.sina.modularmedia.datatype.MediaFormat.AUDIO_BIT_STREAM);
            type = MediaType.Audio;
        } else {
            return;
        }

        // Only selected tracks have samples returned by readSampleData or getSampleTrackIndex.
        extractor.selectTrack(idx);

        TrackState track = new TrackState(input);
        track.index = idx;
        track.selected = true;
        track.type = type;
        // MediaFormat.getInteger throws if the key is absent, so a track without it gets 1 MiB
        // buffers. Each pool holds 20 buffers of this size, and every delivered sample holds one
        // until its callback runs.
        track.maxInputSize = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1024 * 1024;
        track.buffers = new BufferPool(track.maxInputSize, 20, "Demuxer pool for " + mime);
        Log.i("MediaDemuxer", "track " + idx + ", maxInputSize: " + track.maxInputSize);

        this.tracks.add(track);
        outputPins.add(input);
    }

    /**
     * A negative index broadcasts to every track; otherwise the index is a position in the tracks
     * list.
     */
    private void dispatch(int index, MediaData data) {
        if (index < 0) {
            for (TrackState input : tracks) {
                input.deliver(data);
            }

        } else {
            tracks.get(index).deliver(data);
        }
    }

    @Override
    public void prepare() {
        if (getState() == State.PreparePending) {
            // Every track gets the code 11 command before the worker thread exists, so it reaches
            // downstream ahead of any sample.
            dispatch(-1, new CommandData(11));
            // A thread is created only when none exists; stop clears the field after joining.
            if (thread == null) {
                thread = new Thread(this, "MediaDemuxer");
                thread.start();
            }
            setState(State.Prepared);
        }
    }

    @Override
    public void stop() {

        // The worker, once it leaves its loop, sets StopPending and broadcasts code 12. After join
        // returns, both have happened.
        if (getState() == State.Running ||
                getState() == State.Paused ||
                getState() == State.Prepared) {
            stopRequested = true;

            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            thread = null;
        }
    }

    @Override
    public void start() {

        if (getState() == State.Prepared ||
                getState() == State.Paused) {
            setState(State.Running);
        }
    }

    @Override
    public void run() {

        boolean first = true;
        // A state other than Running is polled every 100 ms instead of blocking.
        while (!stopRequested) {
            if (getState() == State.Running) {
                // Runs once per thread, on the first Running pass. The MEDIA_INFO item carries the
                // extractor's MediaFormat as its tag, so a consumer such as MediaMuxerFilter can
                // add its track before any sample arrives.
                if (first) {
                    for (TrackState input : tracks) {
                        MediaFormat format = extractor.getTrackFormat(input.index);

                        MediaData mediaData = new MediaData(MediaType.Data);
                        mediaData.setFormat(
                                com.sina.modularmedia.datatype.MediaFormat.MEDIA_INFO);
                        mediaData.setTag(format);
                        input.deliver(mediaData);
                    }

                    // Seeks only when the seek time lies inside the duration.
                    // SEEK_TO_PREVIOUS_SYNC lands on the key frame at or before it, so the first
                    // samples may come before seekTimeUs.
                    if (0 < seekTimeUs && seekTimeUs < getDurationUs()) {
                        extractor.seekTo(seekTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                        Log.i("MediaDemuxer", "try seek to " + seekTimeUs / 1000 + "(ms)");
                    }

                    if (splitSegments) {
                        computeSeekPoints();
                    }

                    first = false;
                }

                // endOfStream flags are never cleared, so once all are set, any later start pauses
                // again straight away.
                boolean eos = true;
                for (TrackState input : tracks) {
                    if (!input.endOfStream) {
                        eos = false;
                        break;
                    }
                }

                if (eos) {
                    // All tracks are at eos
                    setState(State.Paused);
                    continue;
                }

                // A negative index means the extractor has no samples left; sendEndOfStream sets
                // every track's flag, so the next pass pauses.
                int trackNumber = extractor.getSampleTrackIndex();
                if (trackNumber < 0) {
                    sendEndOfStream();
                    continue;
                }

                TrackState track = findTrack(trackNumber);
                Assert.assertTrue(track != null);

                // The sample is written from offset 0 into a buffer from this track's pool, and
                // bytes is its length.
                final ByteBuffer buffer = track.buffers.acquire();
                int bytes = extractor.readSampleData(buffer, 0);
                Assert.assertTrue(bytes >= 0);

                MediaData mediaData = new MediaData(track.type);
                long pts = extractor.getSampleTime();
                mediaData.setBuffer(buffer);
                mediaData.setTimestampUs(pts);

                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                // Only the sync flag is kept, mapped to 1, which is MediaCodec's key-frame flag;
                // all other sample flags are dropped.
                int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? 1 : 0;

                bufferInfo.set(0, bytes, pts, flags);
                mediaData.setBufferInfo(bufferInfo);

                // The buffer goes back to the pool only when a consumer, or deliver for an
                // unselected track, runs onComplete.
                mediaData.setCallback(new MediaData.Callback() {
                    @Override
                    public void onComplete() {
                        track.buffers.release(buffer);
                    }
                });

                if (track.type == MediaType.Audio) {
                    mediaData.setFormat(
                            com.sina.modularmedia.datatype.MediaFormat.AUDIO_BIT_STREAM);
                } else {
                    mediaData.setFormat(
                            com.sina.modularmedia.datatype.MediaFormat.VIDEO_BIT_STREAM);
                }

                track.deliver(mediaData);

                // Example: 1 segment per second gives tolerance 100000 µs. With seekEnds[0] =
                // 2000000, a sample at 1950000 gives 2000000 < 2050000, so the loop jumps to
                // seekStarts[1].
                boolean reachNextPoint =
                        splitSegments &&
                                seekEnds.get(segmentIndex) < pts + tolerance;

                // 判断是否到达了分段（可能是）
                if (reachNextPoint && segmentIndex < seekStarts.size() - 1) {
                    // 到达了分段的结尾，下一个分段存在
                    segmentIndex++;
                    // 转跳到下一个分段开始的位置
                    Log.i("MediaDemuxer", "seekTo: " + seekStarts.get(segmentIndex));
                    extractor.seekTo(seekStarts.get(segmentIndex),
                            MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                } else {
                    // In the last segment, reaching its end point does not jump, so reading
                    // continues to the natural end of the file.
                    extractor.advance();
                }
            } else {
                SystemClock.sleep(100);
            }
        }

        // Runs when stop is requested. Resetting stopRequested lets a thread started by a later
        // prepare run its loop.
        setState(State.StopPending);
        dispatch(-1, new CommandData(12));

        stopRequested = false;
    }

    /**
     * Every track gets its own end-of-stream item and is flagged before delivery, so the loop
     * pauses on its next pass.
     */
    private void sendEndOfStream() {
        for (TrackState input : tracks) {
            MediaData eos = new MediaData(MediaType.Data);
            input.endOfStream = true;
            // Flag 1 marks end of stream. MediaMuxerFilter.process counts such an item through
            // isEndOfStream.
            eos.addFlags(1);
            input.deliver(eos);
            Log.i("MediaDemuxer", "sent input EOS");
        }
    }

    /**
     * Maps an extractor index to its TrackState. Skipped tracks have none, but they are never
     * selected, so the extractor does not report them.
     */
    private TrackState findTrack(int index) {
        for (TrackState track : tracks) {
            if (track.index == index) {
                return track;
            }
        }

        return null;
    }

    /**
     * Set by computeSeekPoints and read by the run loop to find the current segment's end.
     */
    int segmentIndex;
    long tolerance;

    /*
    * 根据关键帧位置计算各分段的起止时间点
    * */
    private void computeSeekPoints() {
        // Walks candidate points every intervalUs from seekTimeUs up to cachedDurationUs and finds
        // the key frame at or before each one. A later key frame ends the old segment at the
        // previous point and starts a new one here. Example: interval 1 s, key frames at 0 and 2.5
        // s, seek 0, duration 3 s. The starts become 0 and 3 s, the ends 2 s and 3 s, and the jump
        // at 2 s seeks to 3 s, which lands on the 2.5 s key frame.
        seekStarts.clear();
        seekEnds.clear();
        segmentIndex = 0;

        if (0 < seekTimeUs) {
            extractor.seekTo(seekTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }

        long s0 = extractor.getSampleTime();
        seekStarts.add(seekTimeUs);
        long e0 = seekTimeUs;

        long totalUs = getDurationUs();
        long intervalUs = (long) (1000000 / segmentsPerSecond);
        tolerance = intervalUs / 10;

        if (cachedDurationUs < 0) {
            cachedDurationUs = totalUs;
        }
        cachedDurationUs = Math.min(cachedDurationUs, totalUs);

        for (long us = this.seekTimeUs + intervalUs; us <= cachedDurationUs; us += intervalUs) {
            extractor.seekTo(us, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            long sTime = extractor.getSampleTime();
            // A key frame after the point means SEEK_TO_PREVIOUS_SYNC found nothing earlier;
            // splitting is turned off, and run never reads the partly built lists.
            if (us < sTime) {
                // 如果关键帧位置超过了分段点，放弃分段.
                splitSegments = false;
                break;
            }

            if (s0 < sTime) {
                seekEnds.add(e0);
                seekStarts.add(us);
                s0 = sTime;
            }

            e0 = us;
        }

        seekEnds.add(e0);

        // Rewinds to where playback should begin after the probing seeks, using 1000 µs when no
        // seek time is set.
        long startTimeUs = 0 < this.seekTimeUs ? this.seekTimeUs : 1000;
        extractor.seekTo(startTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
    }

    /**
     * Per-track state. Despite its name, input is the PushPin that carries this track's samples
     * out of the filter.
     */
    private class TrackState {
        int index;
        MediaType type;
        PushPin input;
        boolean selected;
        int maxInputSize;
        BufferPool buffers;
        boolean endOfStream;
        MediaQueue pullSource;

        TrackState(PushPin input) {
            // 随意接上
            input.setRequiredMode(DrivingMode.Both);
            this.input = input;
            this.input.addListener(new MediaPin.PinListener() {
                @Override
                public void onConnected(MediaPin pin) {

                    // When downstream pulls, items are queued in a MediaQueue that the pin's read
                    // pops. Otherwise pullSource stays null and deliver pushes directly.
                    if (pin.getDrivingMode() == DrivingMode.Pull) {
                        pullSource = new MediaQueue();
                        input.addListener(new OutputPin.PullSource() {
                            @Override
                            public MediaData read() {
                                return pullSource.pop();
                            }
                        });
                    }
                }
            });
        }

        void deliver(MediaData data) {

            // For an unselected track the item is not passed on; its callback runs at once, so
            // pooled buffers still return.
            if (selected) {
                if (pullSource == null) {
                    input.pushData(data);
                } else {
                    pullSource.push(data);
                }
            } else if (data.getCallback() != null) {
                data.getCallback().onComplete();
            }
        }
    }
}
