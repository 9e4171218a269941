/*
 * Extracts still frames from a local video as JPEG files through one FilterGraph chain: demuxer,
 * video decoder, a texture scaler with max size 640, a frame-rate filter, a texture reader and a
 * JPEG writer. The constructor opens the source, configures each filter, creates the output
 * directory and connects the pins. start() registers a stop callback, prepares the graph
 * asynchronously and starts it from the prepare callback. Each written image is reported through
 * FrameListener.onImageCreated. When the graph stops, the listener gets onCanceled if cancel() ran
 * first and onImagesEnd otherwise.
 */
package com.sina.modularmedia;

import android.media.MediaFormat;
import android.util.Log;

import com.sina.modularmedia.filterbase.FilterGraph;
import com.sina.modularmedia.filterbase.PinConnector;
import com.sina.modularmedia.filters.FrameRateFilter;
import com.sina.modularmedia.filters.JpegWriterFilter;
import com.sina.modularmedia.filters.MediaDemuxerFilter;
import com.sina.modularmedia.filters.TextureProcessorFilter;
import com.sina.modularmedia.filters.TextureReaderFilter;
import com.sina.modularmedia.filters.VideoDecoder;
import com.sina.modularmedia.support.Stopwatch;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import junit.framework.Assert;

public class FrameExtractor {

    private FrameListener listener;

    private MediaDemuxerFilter demuxer;

    private VideoDecoder videoDecoder;

    private TextureProcessorFilter scaleFilter;

    private FrameRateFilter frameRateFilter;

    private TextureReaderFilter encoder;

    private JpegWriterFilter imageSink;

    private FilterGraph filterGraph;

    /**
     * Set only by cancel(); the stop callback reads it to tell a requested cancel apart from a
     * normal end of extraction.
     */
    private boolean canceled;

    /**
     * 
     * @param sourcePath // 视频的本地绝对路径
     * @param outputDir // 截取的帧图片存放目录path
     * @param fps // 取帧频率，单位为1/s
     * @param start // 开始取帧的时间点
     * @param step // 取帧的间隔
     * @param listener // 回调接口
     */
    public FrameExtractor(String sourcePath, final String outputDir, double fps, int start, int step,
            final FrameListener listener) {

        this.listener = listener;
        demuxer = new MediaDemuxerFilter();
        videoDecoder = new VideoDecoder();
        scaleFilter = new TextureProcessorFilter();
        frameRateFilter = new FrameRateFilter();
        encoder = new TextureReaderFilter(true);
        imageSink = new JpegWriterFilter();
        filterGraph = new FilterGraph();


        // The same start value feeds the demuxer seek and the frame-rate filter start time, so
        // both begin from one position. fps also drives the demuxer segment setup.
        demuxer.open(sourcePath);
        demuxer.setSeekTimeUs(start);
        demuxer.configureSegments(true, fps);

        scaleFilter.setSwapDimensions(false);

        scaleFilter.setMaxSize(640);

        frameRateFilter.setFrameRate(fps);
        frameRateFilter.setStartTimeUs(start);

        // step is passed on as the JPEG writer's interval in milliseconds.
        imageSink.setIntervalMs(step);

        // A failed mkdirs is only logged; construction goes on, and later openStream calls then
        // fail to open their files.
        File outputDirFile = new File(outputDir);
        if (!outputDirFile.exists()) {
            if (!outputDirFile.mkdirs()) {
                Log.e("FrameExtractor", "create " + outputDir + " failed!");
            }
        }

        imageSink.setSink(new JpegWriterFilter.ImageSink() {

            String path;

            @Override
            public OutputStream openStream(int frameIndex, long timestampUs) {
                // %03d pads the index to three digits, so frameIndex 7 writes
                // outputDir/video_thumb_007.jpg. The path is kept in a sink field so that
                // closeFrame and getPath report the file most recently opened.
                path = String.format("%s/video_thumb_%03d.jpg", outputDir, frameIndex);
                FileOutputStream stream = null;
                try {
                    stream = new FileOutputStream(path);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                return stream;
            }

            @Override
            public void closeFrame(int frameIndex, long timestampUs) {
                listener.onImageCreated(path, frameIndex);
            }

            @Override
            public String getPath(int frameIndex) {
                return path;
            }
        });

        // Only video tracks are wired into the decoder. Audio tracks are deselected so the demuxer
        // does not deliver them, and any other mime type is only logged.
        int trackCount = demuxer.getTrackCount();
        for (int trackIndex = 0; trackIndex < trackCount; trackIndex++) {
            MediaFormat mediaFormat = demuxer.getTrackFormat(trackIndex);
            String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                Assert.assertTrue(PinConnector.connectFilterPins(demuxer, trackIndex, videoDecoder, 0));
            } else if (mime.startsWith("audio/")) {
                demuxer.deselectTrack(trackIndex);
            } else {
                Log.i("FrameExtractor", "FrameExtractor: ignore track " + mime);
            }
        }
        // Each connection is asserted, so a failed connect throws AssertionFailedError out of the
        // constructor.
        Assert.assertTrue(PinConnector.connectFilters(videoDecoder, scaleFilter));
        Assert.assertTrue(PinConnector.connectFilters(scaleFilter, frameRateFilter));
        Assert.assertTrue(PinConnector.connectFilters(frameRateFilter, encoder));
        Assert.assertTrue(PinConnector.connectFilters(encoder, imageSink));
        filterGraph.addFilter(demuxer);
        filterGraph.addFilter(videoDecoder);
        filterGraph.addFilter(scaleFilter);
        filterGraph.addFilter(frameRateFilter);
        filterGraph.addFilter(encoder);
        filterGraph.addFilter(imageSink);
    }

    public void start() {
        final Stopwatch stopwatch = new Stopwatch();
        // The stop listener is registered before prepare and start, so it is in place whenever the
        // graph stops.
        filterGraph.setStopListener(new FilterGraph.StopListener() {
            @Override
            public void onStopDone() {
                Log.i("FrameExtractor", "onStopDone: " + stopwatch);
                if (canceled) {
                    listener.onCanceled();
                } else {
                    listener.onImagesEnd();
                }
            }
        });
        filterGraph.prepare(new FilterGraph.PrepareListener() {
            @Override
            public void onPrepareDone() {
                // Starting from inside the prepare callback guarantees that start runs only after
                // prepare has finished.
                filterGraph.start();
            }
        });
    }

    public void cancel() {
        Log.i("FrameExtractor", "cancel: ");
        canceled = true;
        // The flag is set before stop is requested so that the stop callback sees it and calls
        // onCanceled instead of onImagesEnd.
        filterGraph.stop(null);
    }


    /**
     * Callbacks: onImageCreated once per written image with its path and index, then one of
     * onImagesEnd or onCanceled when the graph stops.
     */
    public interface FrameListener {

        void onImageCreated(String imagePath, int index);

        void onImagesEnd();

        void onCanceled();

    }

}
