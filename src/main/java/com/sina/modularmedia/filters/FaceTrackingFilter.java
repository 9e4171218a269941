package com.sina.modularmedia.filters;

import android.app.Activity;
import android.util.Log;

import com.sina.modularmedia.datatype.CommandData;
import com.sina.modularmedia.datatype.DataPacket;
import com.sina.modularmedia.datatype.DrivingMode;
import com.sina.modularmedia.datatype.MediaData;
import com.sina.modularmedia.datatype.MediaFormat;
import com.sina.modularmedia.datatype.VideoData;
import com.sina.modularmedia.filterbase.MediaFilter;
import com.sina.modularmedia.filterbase.PinConnector;
import com.sina.modularmedia.filterbase.PullPin;
import com.sina.modularmedia.filterbase.PushPin;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import zeusees.tracking.FaceInfo;
import zeusees.tracking.FaceTracking;

/**
 * Tracks faces in NV21 camera frames and pushes, per frame, a COORDINATES_2D DataPacket whose tag
 * is the List of FaceInfo found (possibly empty). While disabled, frames are dropped.
 */
public class FaceTrackingFilter extends MediaFilter implements PinConnector.PinCallback {
    private static final String MODEL_DIR = "ZeuseesFaceTracking";

    private PullPin inputPin;
    private PushPin outputPin;
    private PinConnector connector;
    private FaceTracking tracker;
    private final String modelPath;
    private volatile boolean enabled = true;

    public FaceTrackingFilter(Activity activity) {
        modelPath = new File(activity.getFilesDir(), MODEL_DIR).getAbsolutePath();

        inputPin = new PullPin(this);
        inputPin.setRequiredMode(DrivingMode.Both);
        inputPin.setFormats(MediaFormat.NV21);
        inputPins.add(inputPin);

        outputPin = new PushPin(this);
        outputPin.setRequiredMode(DrivingMode.Push);
        outputPin.setFormats(MediaFormat.COORDINATES_2D);
        outputPins.add(outputPin);

        connector = new PinConnector(inputPin, outputPin, this);
        setState(State.Ready);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public MediaData process(MediaData data) {
        if (!enabled || !(data instanceof VideoData)) {
            return null;
        }
        VideoData frame = (VideoData) data;
        ByteBuffer buffer = frame.getBuffer();
        if (buffer == null) {
            return null;
        }
        if (tracker == null) {
            tracker = new FaceTracking(modelPath);
        }
        byte[] nv21;
        if (buffer.hasArray() && buffer.arrayOffset() == 0 && buffer.remaining() == buffer.array().length) {
            nv21 = buffer.array();
        } else {
            nv21 = new byte[buffer.remaining()];
            buffer.duplicate().get(nv21);
        }
        tracker.update(nv21, frame.getHeight(), frame.getWidth());
        List<FaceInfo> faces = new ArrayList<FaceInfo>(tracker.getTrackingInfo());

        DataPacket packet = new DataPacket();
        packet.setFormat(MediaFormat.COORDINATES_2D);
        packet.setTag(faces);
        packet.setTimestampUs(frame.getTimestampUs());
        return packet;
    }

    @Override
    public void handleCommand(CommandData command) {
        if (getState() == State.PreparePending) {
            setState(State.Prepared);
        }
    }

    @Override
    public void handleFlush(CommandData command) {
        if (getState() == State.Prepared) {
            tracker = null;
            Log.i("FaceTracking", "flush");
            setState(State.StopPending);
        }
    }
}
