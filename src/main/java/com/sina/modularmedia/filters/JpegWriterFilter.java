/*
 * Writes NV21 video frames as JPEG files through an ImageSink. Each frame is compressed into the
 * stream the sink opens for the frame index. If rotation has come in a MEDIA_INFO item, the EXIF
 * orientation is then written at the sink's path, and the sink is told the frame is closed before
 * the index advances. setSink moves the filter to Ready. Writing stops, through the Paused state,
 * at end of stream or at the first video frame past the interval; a flush from Prepared or Paused
 * moves to StopPending.
 */
package com.sina.modularmedia.filters;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.ExifInterface;
import android.util.Log;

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
import com.sina.modularmedia.pin.InputPin;
import com.sina.modularmedia.support.Stopwatch;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class JpegWriterFilter extends MediaFilter implements PinConnector.PinCallback {
    private PullPin inputPin;
    private ImageSink sink;
    private Rect cropRect;
    private int rotation;
    private int jpegQuality = 75;
    private int frameIndex;
    /**
     * Zero means no time limit; otherwise frames after this many microseconds are not written.
     */
    private long intervalUs;

    public JpegWriterFilter() {
        inputPin = new PullPin(this);
        inputPin.setRequiredMode(DrivingMode.Push);
        inputPin.setFormats(MediaFormat.NV21);
        inputPins.add(inputPin);
        inputPin.setListener(new InputPin.Processor() {
            @Override
            public int process(MediaData inputData) {
                // Each pushed item is handed to FilterThread.dispatchData with this filter instead
                // of being processed inline.
                FilterThread.dispatchData(inputData, null, JpegWriterFilter.this, false);
                return 0;
            }
        });
    }

    public void setIntervalMs(int intervalMs) {
        // The long multiply keeps large millisecond values from overflowing int.
        this.intervalUs = intervalMs * 1000L;
    }

    public void setSink(ImageSink sink) {
        this.sink = sink;
        setState(State.Ready);
    }

    @Override
    public MediaData process(MediaData inputData) {
        if (inputData.isEndOfStream()) {
            setState(State.Paused);
            return null;
        }

        if (getState() == State.Paused) {
            return null;
        }

        if (inputData.getType() == MediaType.Video) {
            // For example, with a 3000 ms interval, a frame at 3,000,000 µs is still written, and
            // one at 3,000,001 µs pauses the filter.
            if (0 < intervalUs && intervalUs < inputData.getTimestampUs()) {
                // pause once the time limit has passed
                setState(State.Paused);
                return null;
            }
            writeFrame(inputData);
        }
        else if (inputData.getFormat() == MediaFormat.MEDIA_INFO) {
            android.media.MediaFormat format = (android.media.MediaFormat)inputData.getTag();
            if (format.containsKey("rotation-degrees")) {
                // The rotation applies only to frames written after this item arrives.
                rotation = format.getInteger("rotation-degrees");
            }
        }

        return null;
    }

    private void writeFrame(MediaData inputData) {
        OutputStream stream = sink.openStream(frameIndex, inputData.getTimestampUs());
        Stopwatch times = new Stopwatch();
        try {
            compressFrame((VideoData)inputData, stream);
            Log.i("ImageWriter", "writeSampleToImage: " + times);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // With rotation 0 the EXIF step is skipped entirely.
        if (rotation != 0) {
            writeRotation(sink.getPath(frameIndex), rotation);
            Log.i("ImageWriter", "writeRotationDegree: " + times);
        }
        sink.closeFrame(frameIndex, inputData.getTimestampUs());
        ++frameIndex;
    }

    private void writeRotation(String imagePath, int rotation) {
        String orientation;
        switch (rotation) {
            case 90:
                orientation = ExifInterface.ORIENTATION_ROTATE_90 + "";
                break;
            case 180:
                orientation = ExifInterface.ORIENTATION_ROTATE_180 + "";
                break;
            case 270:
                orientation = ExifInterface.ORIENTATION_ROTATE_270 + "";
                break;
            default:
                // Any rotation other than 90, 180 or 270 is written as normal orientation.
                orientation = ExifInterface.ORIENTATION_NORMAL + "";
        }
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif == null) {
            return;
        }
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
        try {
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void compressFrame(VideoData videoData, OutputStream stream) {
        ByteBuffer nv21Buffer = videoData.getBuffer();
        int width = videoData.getWidth();
        int height = videoData.getHeight();
        // The crop rectangle comes from the first frame and is kept, so later frames are cropped
        // to that size.
        if (cropRect == null) {
            cropRect = new Rect(0, 0, width, height);
        }
        byte[] bytes = null;
        // An array-backed buffer is used without copying; otherwise limit bytes are copied out.
        if (nv21Buffer.hasArray()) {
            bytes = nv21Buffer.array();
        }
        else {
            bytes = new byte[nv21Buffer.limit()];
            nv21Buffer.get(bytes);
        }
        YuvImage yuvImage = new YuvImage(bytes, ImageFormat.NV21, width, height, null);
        yuvImage.compressToJpeg(cropRect, jpegQuality, stream);
    }

    @Override
    public void handleCommand(CommandData command) {
        if (getState() == State.PreparePending) {
            setState(State.Prepared);
        }
    }

    @Override
    public void handleFlush(CommandData command) {
        // Paused is accepted too, because end of stream or the interval can stop writing before
        // the flush.
        if (getState() == State.Prepared || getState() == State.Paused) {
            setState(State.StopPending);
        }
    }

    public interface ImageSink {
        /**
         * Opens stream for writing current jpeg frame.
         *
         * @param index current jpeg frame number
         * @return stream
         */
        public OutputStream openStream(int index, long timestampUs);
        /**
         * The returned path is reopened for the EXIF rewrite, so it must name the file the stream
         * wrote.
         */
        public String getPath(int index);
        /**
         * Called after the stream is closed and any EXIF orientation is saved, so the file is
         * complete.
         */
        public void closeFrame(int index, long timestampUs);
    }
}
