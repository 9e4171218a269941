/*
 * Re-encodes a video file to H.264. Video tracks pass through demuxer, decoder and H.264 encoder
 * into a muxer, while audio tracks go from the demuxer straight to the muxer without re-encoding.
 * Set the source path, the target path and optionally a listener before start(). start() opens the
 * source, sizes and wires the muxer, adds all filters to a FilterGraph, prepares it, and starts it
 * from the prepare callback. The listener gets muxer percentages when the duration is known, and
 * 100 when the graph stops.
 */
package com.sina.modularmedia;

import android.media.MediaFormat;
import android.util.Log;

import com.sina.modularmedia.filterbase.FilterGraph;
import com.sina.modularmedia.filterbase.PinConnector;
import com.sina.modularmedia.filters.H264EncoderFilter;
import com.sina.modularmedia.filters.MediaDemuxerFilter;
import com.sina.modularmedia.filters.MediaMuxerFilter;
import com.sina.modularmedia.filters.VideoDecoder;
import com.sina.modularmedia.support.Stopwatch;

import junit.framework.Assert;

public class VideoTranscoder {

    private MediaDemuxerFilter demuxer;

    private VideoDecoder decodedFrames;

    private H264EncoderFilter encoder;

    private MediaMuxerFilter muxer;

    private FilterGraph filterGraph;

    private String sourcePath; // 输入视频文件的绝对路径path

    private String targetPath; // 转码过的输入文件的绝对路径path

    public VideoTranscoder() {
        demuxer = new MediaDemuxerFilter();
        decodedFrames = new VideoDecoder();
        // The muxer is not built here because its pin count depends on the track count, which is
        // known only after start() opens the source.
        encoder = new H264EncoderFilter(true);
        filterGraph = new FilterGraph();
    }


    public interface ProgressListener {

        void onProgress(int progress);
    }

    private ProgressListener listener;

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * 设置输入文件的绝对路径
     */
    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    /**
     * 设置输出文件的绝对路径
     */
    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    /**
     * 开始转码～
     */
    public void start() {
        demuxer.open(sourcePath);
        // 4 * 1024 * 1024 = 4194304 is passed as the encoder bitrate, and 1280 is passed as its
        // max size.
        encoder.setBitrate(4 * 1024 * 1024);
        encoder.setMaxSize(1280);

        int trackCount = demuxer.getTrackCount();
        // Pin layout: with fewer than two tracks the muxer gets 2 pins and video goes to pin 0.
        // With two or more, it gets 3 pins, video goes to pin 1 and audio to pin 0. For example, a
        // file with audio and video gives trackCount 2, muxerPinCount 3 and offset 1.
        int muxerDestPinOffset = 0;
        int muxerPinCount = 2;
        if (2 <= trackCount) {
            muxerDestPinOffset = 1;
            muxerPinCount = 3;
        }

        muxer = new MediaMuxerFilter(muxerPinCount);
        muxer.setOutputPath(targetPath);

        for (int trackIndex = 0; trackIndex < trackCount; trackIndex++) {
            MediaFormat mediaFormat = demuxer.getTrackFormat(trackIndex);
            String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                Assert.assertTrue(PinConnector.connectFilterPins(demuxer, trackIndex, decodedFrames, 0));
                Assert.assertTrue(PinConnector.connectFilters(decodedFrames, encoder));
                Assert.assertTrue(PinConnector.connectFilterPins(encoder, 0, muxer, muxerDestPinOffset));
            } else if (mime.startsWith("audio/")) {
                Assert.assertTrue(PinConnector.connectFilterPins(demuxer, trackIndex, muxer, 0));
            }
        }

        filterGraph.addFilter(demuxer);
        filterGraph.addFilter(decodedFrames);
        filterGraph.addFilter(encoder);
        filterGraph.addFilter(muxer);
        final Stopwatch stopwatch = new Stopwatch();
        // Reports 100 whenever the graph stops, after logging the elapsed time since the stopwatch
        // was created.
        filterGraph.setStopListener(new FilterGraph.StopListener() {
            @Override
            public void onStopDone() {
                Log.i("VideoTranscoder", "onStopDone: " + stopwatch);
                if (null != listener) {
                    listener.onProgress(100);
                }
            }
        });
        filterGraph.prepare(new FilterGraph.PrepareListener() {
            @Override
            public void onPrepareDone() {
                long durationUs = demuxer.getDurationUs();
                Log.i("VideoTranscoder", "mediaDemuxer durationUs: " + durationUs);
                // Muxer progress is hooked up only if the duration is positive and a listener was
                // already set when prepare finished. durationUs is handed to the muxer together
                // with the callback.
                if (0 < durationUs && null != listener) {
                    muxer.setProgressListener(new MediaMuxerFilter.ProgressListener() {
                        @Override
                        public void onProgress(int percent) {
                            Log.i("VideoTranscoder", "onProgress: " + percent);
                            // The field is read again on every call, so a listener cleared after
                            // wiring simply stops receiving updates.
                            if (null != listener) {
                                listener.onProgress(percent);
                            }
                        }
                    }, durationUs);
                }
                filterGraph.start();
            }
        });
    }

}
