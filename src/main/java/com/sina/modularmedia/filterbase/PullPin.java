package com.sina.modularmedia.filterbase;

import com.sina.modularmedia.datatype.DrivingMode;
import com.sina.modularmedia.datatype.MediaData;
import com.sina.modularmedia.datatype.MediaFormat;
import com.sina.modularmedia.datatype.MediaType;
import com.sina.modularmedia.pin.InputPin;
import com.sina.modularmedia.pin.OutputPin;

import junit.framework.Assert;

/**
 * {@link InputPin} that pulls data from its peer {@link OutputPin} in
 * {@link DrivingMode#Pull}
 * 
 */
public class PullPin extends InputPin {
	public PullPin(MediaFilter parent) {
		super(parent);
	}

	/**
	 * Sets attached {@link InputPin} processor
	 * 
	 * @param listener
	 *            processor
	 */
	public void setListener(InputPin.Processor listener) {
		this.processor = listener;
	}

	/**
	 * Pulls the next data from the peer output pin
	 * 
	 * @return data returned by the peer pin
	 */
	public MediaData notifyListeners() {
		// Only valid on a connected pin in Pull mode, where the calling thread drives the peer.
		Assert.assertTrue(getDrivingMode() == DrivingMode.Pull);
		OutputPin p = (OutputPin) getPeer();
		MediaData m = p.pullData();
		// Null passes through unchecked. Only audio and video must carry this pin's own format
		// object, compared by reference; other types pass unchecked.
		if (m != null
				&& (m.getType() == MediaType.Audio || m.getType() == MediaType.Video)) {
			Assert.assertTrue(m.getFormat() == getFormat());
		}
		return m;
	}

	@Override
	public void setFormats(MediaFormat... formats) {
		super.setFormats(formats);
	}
	
	@Override
	public void setRequiredMode(DrivingMode mode){
		super.setRequiredMode(mode);
	}
}
