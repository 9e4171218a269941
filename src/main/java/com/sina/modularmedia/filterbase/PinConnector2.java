package com.sina.modularmedia.filterbase;

import android.util.Log;

import com.sina.modularmedia.datatype.DrivingMode;
import com.sina.modularmedia.datatype.MediaFormat;
import com.sina.modularmedia.pin.InputPin;
import com.sina.modularmedia.pin.OutputPin;

import java.util.List;

import junit.framework.Assert;

/**
 * Provides static methods connecting pins and filters
 */
public class PinConnector2 {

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
