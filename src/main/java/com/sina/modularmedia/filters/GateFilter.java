/*
 * Passes every input item through unchanged to passPin via the PinConnector and, while enabled,
 * also pushes the same object to forwardPin. Prepare and flush commands always go to forwardPin,
 * even while disabled, so the branch behind it follows the filter's lifecycle. When the router
 * connects, forwardPin takes the format of the connected pin.
 */
package com.sina.modularmedia.filters;

import com.sina.modularmedia.datatype.CommandData;
import com.sina.modularmedia.datatype.DrivingMode;
import com.sina.modularmedia.datatype.MediaData;
import com.sina.modularmedia.datatype.MediaFormat;
import com.sina.modularmedia.filterbase.MediaFilter;
import com.sina.modularmedia.filterbase.PinConnector;
import com.sina.modularmedia.filterbase.PullPin;
import com.sina.modularmedia.filterbase.PushPin;
import com.sina.modularmedia.pin.MediaPin;

public class GateFilter extends MediaFilter implements PinConnector.PinCallback {
    private PinConnector pinRouter;
    private PullPin inputPin = new PullPin(this);
    private PushPin passPin;
    private PushPin forwardPin;
    private boolean enabled;

    public GateFilter() {
        inputPins.add(inputPin);

        passPin = new PushPin(this);
        forwardPin = new PushPin(this);
        // The forward branch only supports push mode, since data is handed to it by pushData.
        forwardPin.setRequiredMode(DrivingMode.Push);
        outputPins.add(passPin);
        outputPins.add(forwardPin);

        pinRouter = new PinConnector(inputPin, passPin, this);
        pinRouter.setListener(new PinConnector.ConnectListener() {
            @Override
            public void onConnected(MediaPin from, MediaPin to) {
                // the forward output pin takes the format of the connected pin
                forwardPin.setFormats(new MediaFormat[]{from.getFormat()});
            }
        });

        setState(State.Ready);
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    @Override
    public MediaData process(MediaData inputData) {
        if (enabled) {
            // The same object goes down both branches, so neither downstream may assume sole
            // ownership of it.
            forwardPin.pushData(inputData);
        }
        return inputData;
    }

    @Override
    public void handleCommand(CommandData command) {
        if (getState() == State.PreparePending) {
            // The command is forwarded before the state change, so the forward branch is prepared
            // at the same time as this filter.
            forwardPin.pushData(command);
            setState(State.Prepared);
        }
    }

    @Override
    public void handleFlush(CommandData command) {
        if (getState() == State.Prepared) {
            forwardPin.pushData(command);
            setState(State.StopPending);
        }
    }
}
