package com.sina.modularmedia.filters;

import android.util.Log;

import com.sina.modularmedia.datatype.CommandData;
import com.sina.modularmedia.datatype.DrivingMode;
import com.sina.modularmedia.datatype.MediaData;
import com.sina.modularmedia.datatype.MediaFormat;
import com.sina.modularmedia.datatype.MediaType;
import com.sina.modularmedia.filterbase.MediaFilter;
import com.sina.modularmedia.filterbase.PullPin;
import com.sina.modularmedia.pin.InputPin;
import com.sina.sinavideo.VideoManager;

import java.nio.ByteBuffer;

/**
 * Sink for the encoder output: every encoded video packet is handed to the recording
 * VideoManager (and dropped while nothing records). Command 11 prepares the sink, command 12
 * stops it.
 */
public class EncodeWrapperSink extends MediaFilter {
    private PullPin inputPin;

    public EncodeWrapperSink() {
        inputPin = new PullPin(this);
        inputPin.setRequiredMode(DrivingMode.Push);
        inputPin.setFormats(MediaFormat.VIDEO_BIT_STREAM, MediaFormat.H264_BIT_STREAM);
        inputPin.setListener(new InputPin.Processor() {
            @Override
            public int process(MediaData data) {
                return consume(data);
            }
        });
        inputPins.add(inputPin);
        setState(State.Ready);
    }

    private int consume(MediaData data) {
        if (data.getType() == MediaType.Command) {
            switch (((CommandData) data).getCommand()) {
                case 11:
                    if (getState() == State.PreparePending) {
                        setState(State.Prepared);
                    }
                    break;
                case 12:
                    if (getState() == State.Prepared) {
                        setState(State.StopPending);
                    }
                    break;
                default:
                    break;
            }
            return 0;
        }
        if (data.isEndOfStream() || data.getType() != MediaType.Video) {
            // end marker or stream info
            return 0;
        }
        ByteBuffer buffer = data.getBuffer();
        if (buffer == null) {
            return 0;
        }
        int offset = data.getBufferInfo() != null ? data.getBufferInfo().offset : buffer.position();
        int size = data.getBufferInfo() != null ? data.getBufferInfo().size : buffer.remaining();
        VideoManager manager = VideoManager.getRecording();
        if (manager != null) {
            manager.writeVideoData(buffer, offset, size, data.getTimestampUs());
        } else {
            Log.d("EncodeWrapperSink", "not recording, packet dropped");
        }
        return 0;
    }
}
