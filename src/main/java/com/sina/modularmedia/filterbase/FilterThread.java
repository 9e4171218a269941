package com.sina.modularmedia.filterbase;

import com.sina.modularmedia.datatype.CommandData;
import com.sina.modularmedia.datatype.DrivingMode;
import com.sina.modularmedia.datatype.MediaData;
import com.sina.modularmedia.datatype.MediaType;

import junit.framework.Assert;

/**
 * Pumps data from a {@link PullPin} in {@link DrivingMode#Pull} through a
 * callback to an optional {@link PushPin} in {@link DrivingMode#Push}
 * 
 */
public class FilterThread extends Thread {

	/**
	 * Denotes start and stop of the executing thread
	 * 
	 */
	public interface Callback {
		public void onStart();

		public void onEnd();
	}

	private PinConnector.PinCallback callback;

	private PullPin pullPin;
	private PushPin pushPin;
	private Callback listener;

	/**
	 * Constructs a {@link FilterThread}
	 * 
	 * @param pullPin
	 *            pin data is pulled from
	 * @param pushPin
	 *            pin processed data is pushed to, may be null
	 * @param cb
	 *            callback handling commands and data
	 */
	public FilterThread(PullPin pullPin, PushPin pushPin,
			PinConnector.PinCallback cb) {
		this.pullPin = pullPin;
		this.pushPin = pushPin;
		this.callback = cb;
	}

	/**
	 * Sets a listener for thread run and end
	 * 
	 * @param cb
	 *            thread listener
	 */
	public void setListener(Callback cb) {
		listener = cb;
	}
	
	@Override
	public void run() {
		// Pins must be connected, with modes set, before start().
		Assert.assertTrue(pullPin.getDrivingMode() == DrivingMode.Pull);
		if (pushPin != null)
			Assert.assertTrue(pushPin.getDrivingMode() == DrivingMode.Push);
		if (listener != null)
			listener.onStart();
		// Only command 12 ends the loop. A null pull keeps it spinning.
		while (!pumpUntilEnd(pullPin, pushPin, callback))
			;

		// If the loop throws, onEnd is not called.
		if (listener != null)
			listener.onEnd();
	}

	/**
	 * Pulls one item and dispatches it
	 * 
	 * @return true if the pumping should end
	 */
	public static boolean pumpUntilEnd(PullPin i, PushPin o,
			PinConnector.PinCallback cb) {
		return dispatchData(i.notifyListeners(), o, cb, true);
	}
	
	public static boolean dispatchData(MediaData data, PushPin o, PinConnector.PinCallback cb, boolean executeRunnables) {
		boolean ending = false;
		// Null means nothing to dispatch, not the end of the stream.
		if (data == null) {
			return false;
		}
		if (data.getType() == MediaType.Command) {
			CommandData command = (CommandData) data;
			switch (command.getCommand()) {
			case 11:
				// The command is handled here and still forwarded downstream.
				cb.handleCommand(command);
				break;
			case 12:
				cb.handleFlush(command);
				// The flush command is forwarded as well, and the thread stops after this item.
				ending = true;
				break;
			case 13:
				// the payload is run here and not passed on
				if (executeRunnables) {
					Object obj = command.getPayload();
					Runnable r = (Runnable) obj;
					r.run();
					data = null;
				}
				break;
			// Other commands are forwarded unchanged.
			default:
				break;
			}
		} else {
			// Whatever process returns replaces the item. Null drops it.
			data = cb.process(data);
		}
		
		// Without a push pin, the result is discarded.
		if (data != null && o != null) {
			Assert.assertTrue(o.getDrivingMode() == DrivingMode.Push);
			o.pushData(data);
		}
		
		return ending;
	}
}
