/*
 * Base for a filter's input and output pins: it keeps the formats the filter supports, the chosen
 * format, the driving mode and the connected peer. Format and driving mode must both be set on
 * each pin before connect, which links the two pins both ways and notifies each pin's listeners;
 * setDrivingMode and disconnect carry across the link to the peer.
 */
package com.sina.modularmedia.pin;

import com.sina.modularmedia.datatype.DrivingMode;
import com.sina.modularmedia.datatype.MediaFormat;
import com.sina.modularmedia.filterbase.MediaFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import junit.framework.Assert;

public class MediaPin {

    protected enum DataDirection {
        Input,
        Output,
    }

    public interface PinListener {
        void onConnected(MediaPin pin);
    }

    /**
     * PinListener with an empty onConnected, for listeners that override only what they need.
     */
    public static abstract class PinAdapter implements PinListener {
        @Override
        public void onConnected(MediaPin pin) {
        }
    }

    protected MediaFilter filter;
    private DataDirection direction;

    /**
     * requiredMode is what the owning filter allows (Push, Pull or Both); drivingMode is the mode
     * actually in use on the connection.
     */
    private DrivingMode requiredMode = DrivingMode.Unknown; /* filter restrict */
    private DrivingMode drivingMode = DrivingMode.Unknown; /* real mode between two pins */

    private List<MediaFormat> formats = new ArrayList<>();
    private MediaFormat format = MediaFormat.Unknown;

    private MediaPin peer;
    private HashSet<PinListener> listeners = new HashSet<>();
    private boolean enabled = true;

    MediaPin(DataDirection direction, MediaFilter mediaFilter) {
        this.direction = direction;
        this.filter = mediaFilter;
    }

    public void setEnabled(boolean b) {
        this.enabled = b;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void addListener(PinListener listener) {
        listeners.add(listener);
    }

    public MediaFormat getFormat() {
        return format;
    }

    private void assignFormat(MediaFormat format) {
        this.format = format;
    }

    public DrivingMode getRequiredMode() {
        return requiredMode;
    }

    protected void setRequiredMode(DrivingMode mode) {
        requiredMode = mode;
    }

    /**
     * Propagation stops because the peer calls back with the same mode and returns at the equality
     * check. Example: an output pin requiring Push, set to Push, stores it and calls its peer
     * requiring Both, which stores Push and calls back, where the early return ends it.
     */
    public void setDrivingMode(DrivingMode mode) {

        Assert.assertTrue(mode == DrivingMode.Push || mode == DrivingMode.Pull);
        Assert.assertTrue(requiredMode == mode || requiredMode == DrivingMode.Both);

        if (drivingMode == mode)
            return;
        else
            drivingMode = mode;

        if (isConnected()) {

            MediaPin pin = getPeer();
            // The peer must accept Both, since it is made to follow whichever mode this side
            // picked.
            Assert.assertTrue(pin.getRequiredMode() == DrivingMode.Both);

            pin.setDrivingMode(mode);
        }
    }

    public DrivingMode getDrivingMode() {
        return drivingMode;
    }

    public List<MediaFormat> getFormats() {
        return formats;
    }

    protected void setFormats(MediaFormat... formatList) {
        formats.clear();
        formats.addAll(Arrays.asList(formatList));
    }

    protected boolean supportsFormat(MediaFormat mediaFormat) {

        for (MediaFormat format : formats) {
            if (format == mediaFormat)
                return true;
        }

        return false;
    }

    public boolean isConnected() {
        return peer != null;
    }

    public boolean isActive() {
        return isConnected() && drivingMode != DrivingMode.Unknown;
    }

    public MediaPin getPeer() {
        return peer;
    }

    protected void connect(MediaPin pin) {

        Assert.assertTrue(direction != pin.direction);

        /* make sure both sides agree with format. */
        Assert.assertTrue(format != MediaFormat.Unknown);
        Assert.assertTrue(pin.format != MediaFormat.Unknown);

        /* make sure pin driving mode between two filters is setup. */
        Assert.assertTrue(drivingMode != DrivingMode.Unknown);
        Assert.assertTrue(pin.drivingMode != DrivingMode.Unknown);

        // A pin may be linked only once; disconnect must come before reconnecting.
        Assert.assertTrue(peer == null);
        peer = pin;
        pin.peer = this;

        // Listeners run only after both peer fields are set, so either pin reports a full
        // connection.
        notifyListeners();
        pin.notifyListeners();
    }

    public void disconnect() {
        if (peer != null) {
            MediaPin pin = peer;
            // Clearing this side before asking the peer to disconnect makes the peer's call back
            // here find peer null and stop, so the pair unlinks with no loop.
            peer = null;
            pin.disconnect();
        }
    }

    /**
     * Listeners sit in a HashSet, so a listener added twice is called once and the call order is
     * not defined.
     */
    private void notifyListeners() {
        for(PinListener listener : listeners) {
            listener.onConnected(this);
        }
    }

    /**
     * An unsupported format returns false and leaves the current format unchanged.
     */
    protected boolean acceptFormat(MediaFormat mediaFormat) {

        if (supportsFormat(mediaFormat)) {
            assignFormat(mediaFormat);
            return true;
        }
        else {
            return false;
        }
    }

    public MediaFilter getFilter() {
        return filter;
    }
}
