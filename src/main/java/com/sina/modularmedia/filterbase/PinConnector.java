package com.sina.modularmedia.filterbase;

import android.util.Log;

import com.sina.modularmedia.datatype.CommandData;
import com.sina.modularmedia.datatype.DrivingMode;
import com.sina.modularmedia.datatype.MediaData;
import com.sina.modularmedia.datatype.MediaFormat;
import com.sina.modularmedia.datatype.MediaType;
import com.sina.modularmedia.pin.InputPin;
import com.sina.modularmedia.pin.MediaPin;
import com.sina.modularmedia.pin.OutputPin;

import java.util.List;

import junit.framework.Assert;

/**
 * PinConnector
 * <p>
 * Pin + Pin + matching code. Once both pins are connected, the driving modes
 * are bridged: push -> push forwards directly, pull -> pull reads on demand,
 * push -> pull goes through a queue and pull -> push runs a FilterThread.
 */
public class PinConnector {
    public interface ConnectListener {
        void onConnected(MediaPin inputPin, MediaPin outputPin);
    }

    public interface PinCallback {
        MediaData process(MediaData data);

        void handleCommand(CommandData command);

        void handleFlush(CommandData command);
    }

    public interface PullReady {
        boolean isReady();
    }

    public interface ExtendedPinCallback extends PinCallback {

    }

    private ConnectListener listener;
    private FilterThread.Callback bridgeListener;

    private PullPin inputPin;
    private PushPin outputPin;
    private boolean inputConnected, outputConnected, started;
    private MediaQueue buffer;
    private MediaQueue savedBuffer;
    private FilterThread bridge;

    private PinCallback callback;
    private MediaData pendingData;

    /**
     * Bridging begins only after both pins report onConnected, in either order.
     */
    public PinConnector(PullPin inputPin, PushPin outputPin, PinCallback callback) {
        this.inputPin = inputPin;
        this.outputPin = outputPin;
        this.callback = callback;
        this.inputPin.addListener(new MediaPin.PinListener() {
            @Override
            public void onConnected(MediaPin pin) {
                inputConnected = true;
                tryStart();
            }
        });
        this.outputPin.addListener(new MediaPin.PinListener() {
            @Override
            public void onConnected(MediaPin pin) {
                outputConnected = true;
                tryStart();
            }
        });
    }

    public void setPendingData(MediaData data) {
        this.pendingData = data;
    }

    public void setListener(ConnectListener listener) {
        this.listener = listener;
    }

    public void setBridgeListener(FilterThread.Callback callback) {
        this.bridgeListener = callback;
    }

    /**
     * Synchronized so that two connect callbacks cannot both run connect. started blocks any later
     * run.
     */
    private void tryStart() {
        synchronized (this) {
            if (inputConnected && outputConnected && !started) {
                connect();
            }
        }
    }

    private void connect() {
        final DrivingMode inputMode = inputPin.getDrivingMode();
        final DrivingMode outputMode = outputPin.getDrivingMode();
        Assert.assertTrue(inputMode != DrivingMode.Both);
        Assert.assertTrue(outputMode != DrivingMode.Both);

        // Same mode on both sides. Push processes and forwards each item as it arrives. Pull
        // processes only when downstream reads.
        if (inputMode == outputMode) {
            if (inputMode == DrivingMode.Push) {
                inputPin.setListener(new InputPin.Processor() {
                    @Override
                    public int process(MediaData data) {
                        MediaData output = processData(data);
                        if (output != null) {
                            outputPin.pushData(output);
                        }
                        return 0;
                    }
                });
            } else {
                Assert.assertTrue(inputMode == DrivingMode.Pull);
                // A callback that implements PullReady can produce output without new input.
                final PullReady ready = (callback instanceof PullReady) ? (PullReady) callback : null;
                outputPin.addListener(new OutputPin.PullSource() {
                    @Override
                    public MediaData read() {
                        // Read order: queued items from route come first, then output the callback
                        // can produce on its own, then a pending item, then a fresh pull from
                        // upstream.
                        if (buffer != null && !buffer.isEmpty()) {
                            return buffer.pop();
                        }
                        if (ready != null && ready.isReady()) {
                            return callback.process(null);
                        }
                        MediaData inputData;
                        if (pendingData != null) {
                            inputData = pendingData;
                            pendingData = null;
                        } else {
                            inputData = inputPin.notifyListeners();
                        }
                        // Nothing from upstream means nothing for this read.
                        if (inputData == null) {
                            return null;
                        }
                        return processData(inputData);
                    }
                });
            }
        } else if (inputMode == DrivingMode.Push && outputMode == DrivingMode.Pull) {
            // Push in, pull out: inputs queue unprocessed and are processed only when downstream
            // reads.
            buffer = new MediaQueue();
            inputPin.setListener(new InputPin.Processor() {
                @Override
                public int process(MediaData data) {
                    buffer.push(data);
                    return 0;
                }
            });
            outputPin.addListener(new OutputPin.PullSource() {
                @Override
                public MediaData read() {
                    return processData(buffer.pop());
                }
            });
        } else {
            // Pull in, push out: a FilterThread moves the data. Its command hook also keeps any
            // queue the command carries.
            Assert.assertTrue(inputMode == DrivingMode.Pull);
            Assert.assertTrue(outputMode == DrivingMode.Push);

            bridge = new FilterThread(inputPin, outputPin, new PinCallback() {
                @Override
                public MediaData process(MediaData data) {
                    return callback.process(data);
                }

                @Override
                public void handleCommand(CommandData command) {
                    saveBuffer(command);
                    callback.handleCommand(command);
                }

                @Override
                public void handleFlush(CommandData command) {
                    callback.handleFlush(command);
                }
            });
            // The listener must already be set when both pins connect, or this bridge never gets
            // it.
            if (bridgeListener != null) {
                bridge.setListener(bridgeListener);
            }
            bridge.start();
        }
        // Set before the listener runs, so a reentrant tryStart does not connect again.
        started = true;
        if (listener != null) {
            listener.onConnected(inputPin, outputPin);
        }
        // A bridge listener is only valid for pull-to-push connections. Any other mode fails this
        // assert.
        if (bridgeListener != null) {
            Assert.assertTrue(bridge != null);
        }
    }

    /**
     * Command 11 saves any carried queue and is passed to handleCommand, and command 12 goes to
     * handleFlush. Commands come back unchanged, and other commands pass untouched. Other data is
     * replaced by the callback's result, which may be null.
     */
    private MediaData processData(MediaData data) {
        Assert.assertTrue(data != null);
        if (data.getType() == MediaType.Command) {
            CommandData command = (CommandData) data;
            switch (command.getCommand()) {
                case 11:
                    // keep a queue carried by the command, then forward it
                    saveBuffer(command);
                    callback.handleCommand(command);
                    break;

                case 12:
                    callback.handleFlush(command);
                    break;
            }
        } else {
            data = callback.process(data);
        }
        return data;
    }

    /**
     * Keeps the most recent queue seen. A payload that is not a MediaQueue leaves the saved queue
     * as it was.
     */
    private void saveBuffer(CommandData command) {
        Object param = command.getPayload();
        if (param != null && param instanceof MediaQueue) {
            savedBuffer = (MediaQueue) param;
        }
    }

    /**
     * A push output gets the data now. A pull output queues it, and the pull read hands queued
     * items out before anything else.
     */
    public void route(MediaData data) {
        if (outputPin.getDrivingMode() == DrivingMode.Push) {
            outputPin.pushData(data);
        } else {
            if (buffer == null) {
                buffer = new MediaQueue();
            }
            buffer.push(data);
        }
    }

    // Static methods connecting pins and filters.
    /**
     * Connects two pins. Their required driving modes must match unless one
     * of them accepts {@link DrivingMode#Both}; if both do,
     * {@link DrivingMode#Pull} is used. The first format accepted by both
     * pins, taken from the input pin's formats and then from the output
     * pin's, is set on them.
     * 
     * @param output
     *            upstream pin
     * @param input
     *            downstream pin
     * @return <true> if connection succeeds
     */
    public static boolean connectPins(OutputPin output, InputPin input) {
        DrivingMode outDriveMode = output.getRequiredMode();
        DrivingMode inDriveMode = input.getRequiredMode();
        Assert.assertTrue(outDriveMode != DrivingMode.Unknown);
        Assert.assertTrue(inDriveMode != DrivingMode.Unknown);
        // Modes clash only when neither side is Both and they differ. For example, Push against
        // Pull fails, and Push against Both passes.
        if (outDriveMode != DrivingMode.Both
                && inDriveMode != DrivingMode.Both
                && outDriveMode != inDriveMode) {
            Log.e("FilterManager", "connectPins: driving modes don't match!");
            return false;
        }
        // If the output is not Both, its mode wins, since the input then either equals it or is
        // Both. If the output is Both, the input's mode is used, or Pull when both are Both.
        DrivingMode combinedMode = outDriveMode;
        if (combinedMode == DrivingMode.Both) {
            combinedMode = inDriveMode != DrivingMode.Both ? inDriveMode : DrivingMode.Pull;
        }
        output.setDrivingMode(combinedMode);
        input.setDrivingMode(combinedMode);

        boolean formatMatched = false;
        List<MediaFormat> inFormats;
        inFormats = input.getFormats();
        Assert.assertTrue(!inFormats.isEmpty());

        // The input's formats are tried first, so the downstream preference wins whenever the
        // output accepts one of them.
        for (MediaFormat fmt : inFormats) {
            // Because of short-circuit evaluation, the input is only asked after the output has
            // accepted the format.
            if (output.setFormat(fmt) && input.setFormat(fmt)) {
                formatMatched = true;
                break;
            }
        }

        // The second pass walks the output's list and asks the input first.
        if (!formatMatched) {
            List<MediaFormat> outFormats = output.getFormats();
            Assert.assertTrue(!outFormats.isEmpty());
            for (MediaFormat fmt : outFormats) {
                if (input.setFormat(fmt) && output.setFormat(fmt)) {
                    formatMatched = true;
                    break;
                }
            }
        }

        // The pins are linked only after a common format is set on both.
        if (formatMatched) {
            output.connectTo(input);
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Inserts a filter between a connected output pin and its peer: the
     * filter's input and output pins take the output pin's format and
     * driving mode, the output pin is disconnected and both sides of the
     * filter are connected with {@link #connectPins(OutputPin, InputPin)}
     *
     * @param output connected OutputPin of an upstream filter
     * @param filter filter to insert
     * @param outputIndex index of the filter's output pin
     * @param inputIndex index of the filter's input pin
     *
     * @return True if successful,false otherwise
     */
    public static boolean connectPinThroughFilters(OutputPin output,
            MediaFilter filter, int outputIndex, int inputIndex) {
        Assert.assertTrue(output.isConnected());

        // The peer, format and mode are read before output.disconnect() so the downstream pin can
        // be reached afterwards.
        InputPin downinput = (InputPin) output.getPeer();
        MediaFormat format = output.getFormat();
        DrivingMode drivingMode = output.getDrivingMode();

        // The filter's pins must be PullPin and PushPin, or these casts throw.
        PullPin pullPin = (PullPin) filter.getInputPin(inputIndex);
        PushPin pushPin = (PushPin) filter.getOutputPin(outputIndex);

        // Both filter pins are limited to the upstream format and mode, so each connectPins call
        // can only agree on those.
        pullPin.setFormats(format);
        pushPin.setFormats(format);
        pullPin.setRequiredMode(drivingMode);
        pushPin.setRequiredMode(drivingMode);

        output.disconnect();

        if (!connectPins(output, pullPin))
            return false;

        if (!connectPins(pushPin, downinput))
            return false;

        return true;
    }

    /**
     * Calls {@link #connectPins(OutputPin, InputPin)} to connect an output pin
     * and an input pin specified by position, in an upstream and downstream
     * filter, respectively. Both filters must be in the ready state.
     * 
     * @param outputFilter
     *            upstream filter
     * @param outputIndex
     *            index of the upstream filter's output pin
     * @param inputFilter
     *            downstream filter
     * @param inputIndex
     *            index of the downstream filter's input pin
     * @return true if connection succeeds, false otherwise
     */
    public static boolean connectFilterPins(MediaFilter outputFilter,
            int outputIndex, MediaFilter inputFilter, int inputIndex) {
        Assert.assertTrue(outputFilter.getState() == MediaFilter.State.Ready);
        Assert.assertTrue(inputFilter.getState() == MediaFilter.State.Ready);
        // Indexes are checked only against the upper bound.
        Assert.assertTrue(outputIndex < outputFilter.getOutputPinCount());
        Assert.assertTrue(inputIndex < inputFilter.getInputPinCount());
        OutputPin output = outputFilter.getOutputPin(outputIndex);
        InputPin input = inputFilter.getInputPin(inputIndex);
        // A null pin yields false without attempting a connection.
        if(output != null && input != null){
            return connectPins(output, input);
        }else{
            return false;
        }
    }

    /**
     * Call {@link #connectFilterPins(MediaFilter, int, MediaFilter, int)} on pin 0
     * of both filters
     * 
     * @param upstream
     *            source filter
     * @param downstream
     *            sink filter
     * @return true if connection succeeds, false otherwise
     */
    public static boolean connectFilters(MediaFilter upstream,
            MediaFilter downstream) {
        return connectFilterPins(upstream, 0, downstream, 0);
    }
}
