/*
 * Base for source filters that generate packets on demand behind a pull output pin, sharing one
 * MediaQueue with the control calls. prepare, stop and start push command packets onto the queue.
 * The pin's read loop drains the queue before asking the subclass to produce. Popped commands
 * become onPrepare and onStop calls and state changes; when produce returns null, a flagged end
 * marker is queued and the filter pauses.
 */
package com.sina.modularmedia.editor.transition;

import com.sina.modularmedia.datatype.CommandData;
import com.sina.modularmedia.datatype.DrivingMode;
import com.sina.modularmedia.datatype.MediaData;
import com.sina.modularmedia.datatype.MediaFormat;
import com.sina.modularmedia.datatype.MediaType;
import com.sina.modularmedia.filterbase.MediaFilter;
import com.sina.modularmedia.filterbase.MediaQueue;
import com.sina.modularmedia.filterbase.PushPin;
import com.sina.modularmedia.pin.OutputPin;

public abstract class QueuedFilter extends MediaFilter {
    private PushPin outputPin;
    private MediaQueue queue = new MediaQueue();

    public QueuedFilter(MediaFormat format) {
        outputPin = new PushPin(this);
        outputPin.setRequiredMode(DrivingMode.Pull);
        outputPin.setFormats(new MediaFormat[] {format});
        outputPins.add(outputPin);

        outputPin.addListener(new OutputPin.PullSource() {
            @Override
            public MediaData read() {
                // Loops until there is something to return; commands consumed by pullData come
                // back as null and send the loop around again.
                for (;;) {
                    if (!queue.isEmpty()) {
                        MediaData data = pullData();
                        if (null != data) return data;
                    } else if (getState() == State.Running) {
                        MediaData data = produce();
                        if (null == data) {
                            // Flagged marker after the last produced item
                            data = new MediaData(MediaType.Data);
                            data.addFlags(1);
                            queue.push(data);
                            // Pausing stops further produce calls, so the next pass returns the
                            // queued marker, and later reads only pop the queue until start sets
                            // Running again.
                            setState(State.Paused);
                            continue;
                        } else {
                            return data;
                        }
                    } else {
                        MediaData data = pullData();
                        if (null != data) return data;
                    }
                }
            }
        });
    }

    /**
     * Pops one packet and acts on its command code. A prepare or stop command that matches the
     * current state runs its hook, moves the state and is returned, so it travels downstream. A
     * mismatched prepare or stop, and every start command, is dropped as null. Other command codes
     * and all non-command data are returned untouched.
     */
    private MediaData pullData() {
        MediaData data = queue.pop();
        if (data instanceof CommandData) {
            switch (((CommandData) data).getCommand()) {
                // prepare
                case 11:
                    if (getState() == State.PreparePending) {
                        onPrepare();
                        setState(State.Prepared);
                        break;
                    } else {
                        return null;
                    }

                // stream stop
                case 12:
                    if (getState() == State.Running ||
                            getState() == State.Paused ||
                            getState() == State.Prepared) {
                        onStop();
                        setState(State.StopPending);
                        break;
                    } else {
                        return null;
                    }

                // start
                case 14:
                    return null;
            }
        }
        return data;
    }

    protected abstract MediaData produce();

    protected void onPrepare() {

    }

    protected void onStop() {

    }

    @Override
    public void prepare()
    {
        // Only queued while prepare is pending; onPrepare runs later inside read, when this packet
        // is popped, not here.
        if (getState() == MediaFilter.State.PreparePending) {
            CommandData preparePacket = new CommandData(11);
            queue.push(preparePacket);
        }
    }

    @Override
    public void stop()
    {
        if (getState() == MediaFilter.State.Running ||
                getState() == MediaFilter.State.Paused ||
                getState() == MediaFilter.State.Prepared) {
            CommandData stopPacket = new CommandData(12);
            queue.push(stopPacket);
        }
    }

    @Override
    public void start()
    {
        // The state becomes Running at once, so the next read with an empty queue calls produce;
        // the queued 14 is discarded by pullData.
        if (getState() == State.Prepared || getState() == State.Paused) {
            setState(State.Running);
            CommandData resumePacket = new CommandData(14);
            queue.push(resumePacket);
        }
    }
}
