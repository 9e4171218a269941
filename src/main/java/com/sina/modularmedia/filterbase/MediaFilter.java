/*
 * Base filter holding a state, input and output pins, and state listeners. setState changes the
 * field at once but posts listener calls to one static queue drained by one worker thread, so
 * notifications from all filters run in order on that thread. dispatch handles a command locally
 * and then passes it upstream through each input pin's peer. The filter's role is derived from its
 * pin counts.
 */
package com.sina.modularmedia.filterbase;

import android.util.Log;

import com.sina.modularmedia.datatype.TimeSource;
import com.sina.modularmedia.pin.InputPin;
import com.sina.modularmedia.pin.OutputPin;
import com.sina.modularmedia.support.SyncFifoQueue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import junit.framework.Assert;

/**
 * MediaFilter
 */
public class MediaFilter {
    public enum State {
        Init,
        Ready,

        PreparePending,
        Prepared,

        Running,
        Paused,

        StopPending,
    }

    public interface StateListener {
        void onStateChanged(MediaFilter filter, State from, State to);
    }

    /**
     * Shared by every filter: post pushes onto it, and the single worker pops and runs tasks in
     * order.
     */
    static SyncFifoQueue<Runnable> taskQueue = new SyncFifoQueue<Runnable>();

    /**
     * Task thread
     */
    static TaskThread worker = new TaskThread();

    static {
        // The worker starts when the class loads, and its loop has no exit condition.
        worker.start();
    }

    /**
     * Maintains the state of this filter
     */
    private State state = State.Init;
    /**
     * Receivers of state change events.
     */
    private HashSet<StateListener> stateListeners = new HashSet<>();

    /**
     * List of input & output pins for data input and output.
     */
    protected List<InputPin> inputPins = new ArrayList<>();
    protected List<OutputPin> outputPins = new ArrayList<>();

    private TimeSource context;

    /**
     * Add a event receiver.
     *
     * @param listener receiver
     */
    public void addStateListener(StateListener listener) {
        // Uses the same monitor the notify task holds while iterating, so adding a listener never
        // overlaps an iteration.
        synchronized (this) {
            stateListeners.add(listener);
        }
    }

    /**
     * Set the state. When the state changes, the event receivers are notified
     * on the task thread.
     *
     * @param newState the new state
     */
    public void setState(final State newState) {
        if (state != newState) {
            final State previous = state;
            // The field changes before listeners run, so by the time one runs, getState may
            // already show a state later than its to argument.
            state = newState;
            post(new Runnable() {
                @Override
                public void run() {
                    synchronized (MediaFilter.this) {
                        for (StateListener listener : stateListeners) {
                            listener.onStateChanged(MediaFilter.this, previous, newState);
                        }
                    }
                }
            });
        }
    }

    /**
     * Get the current state of the filter
     *
     * @return current state
     */
    public State getState() {
        return state;
    }

    public void setContext(TimeSource context) {
        this.context = context;
    }

    public TimeSource getContext() {
        return this.context;
    }

    public int getInputPinCount() {
        return inputPins.size();
    }

    public int getOutputPinCount() {
        return outputPins.size();
    }

    public InputPin getInputPin(int index) {
        return inputPins.get(index);
    }

    public OutputPin getOutputPin(int index) {
        return outputPins.get(index);
    }

    /**
     * Default operation just moves a ready filter to PreparePending. Filter
     * with async prepare needs to override this.
     */
    protected void requestPrepare() {
        // Only a Ready filter moves, so a repeated prepare command leaves a pending filter
        // unchanged.
        if (getState() == State.Ready) {
            setState(State.PreparePending);
        }
    }

    /**
     * Base prepare, start and stop throw; filters that a graph drives as sources must override
     * them.
     */
    public void prepare() {
        throw new UnsupportedOperationException("unsupported");
    }

    public void start() {
        throw new UnsupportedOperationException("unsupported");
    }

    public void stop() {
        throw new UnsupportedOperationException("unsupported");
    }

    protected void completeStop() {
        // Command 2 reaches every upstream filter, and only those in StopPending move to Ready.
        if (getState() == State.StopPending) {
            setState(State.Ready);
        }
    }

    /**
     * Disabled pins are skipped; an enabled pin that is not active fails at once, and having no
     * enabled pins also fails. Example: one disabled input plus one active output counts 1 and
     * returns true.
     */
    protected boolean readyToRun() {
        int pinCount = 0;
        for (InputPin pin : inputPins) {
            if (!pin.isEnabled()) {
                continue;
            }
            if (!pin.isActive()) {
                Log.i("MediaFilter", "readyToRun: input pin " + pin + " is not ready");
                return false;
            }
            pinCount++;
        }
        for (OutputPin pin : outputPins) {
            if (!pin.isEnabled()) {
                continue;
            }
            if (!pin.isActive()) {
                Log.i("MediaFilter", "readyToRun: output pin " + pin + " is not ready");
                return false;
            }
            pinCount++;
        }
        if (pinCount == 0) {
            Log.i("MediaFilter", "readyToRun: no pin");
            return false;
        }
        return true;
    }

    /**
     * Get the role of this filter
     *
     * @return role of the filter
     */
    public FilterRole getFilterRole() {
        // Example: 0 inputs and 1 output gives a source, 2 inputs and 0 outputs a sink; anything
        // else must have both kinds, so a filter with no pins fails the assertion.
        int inputs = getInputPinCount();
        int outputs = getOutputPinCount();
        if (inputs == 0 && outputs > 0) {
            return FilterRole.SourceFilter;
        }
        if (inputs > 0 && outputs == 0) {
            return FilterRole.SinkFilter;
        }
        Log.i("MediaFilter", "getFilterRole: " + this + " input: " + inputs + " output: " + outputs);
        Assert.assertTrue(inputs > 0);
        Assert.assertTrue(outputs > 0);
        return FilterRole.TransformFilter;
    }

    public void dispatch(MediaFilter sender, int command, int arg, long pos, Object obj) {
        handleControl(sender, command, arg, pos, obj);
        // The set gives each upstream peer the command once from this filter even when several
        // inputs share it; a filter reached through two downstream paths still gets it twice.
        HashSet<MediaFilter> targets = new HashSet<>();
        for (InputPin thisPin : inputPins) {
            MediaFilter f = thisPin.getPeer().getFilter();
            targets.add(f);
        }
        for (MediaFilter f : targets) {
            Assert.assertTrue(f != this);
            f.dispatch(sender, command, arg, pos, obj);
        }
    }

    public void handleControl(MediaFilter sender, int command, int arg, long pos, Object obj) {
        // Only commands with a null sender act here: 1 requests prepare, 2 completes a stop, and
        // other values are ignored.
        if (sender == null) {
            switch (command) {
                case 1:
                    requestPrepare();
                    break;

                case 2:
                    completeStop();
                    break;
            }
        }
    }

    static class TaskThread extends Thread {
        @Override
        public void run() {
            // An exception escaping a task ends this loop, and no later task runs.
            while (true) {
                Runnable r = taskQueue.pop();
                r.run();
            }
        }
    }

    /**
     * The task runs on the worker after every task posted before it.
     */
    public static void post(Runnable r) {
        taskQueue.push(r);
    }
}
