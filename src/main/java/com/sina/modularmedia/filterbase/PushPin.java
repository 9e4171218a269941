package com.sina.modularmedia.filterbase;

import com.sina.modularmedia.datatype.DrivingMode;
import com.sina.modularmedia.datatype.MediaData;
import com.sina.modularmedia.datatype.MediaFormat;
import com.sina.modularmedia.datatype.MediaType;
import com.sina.modularmedia.pin.InputPin;
import com.sina.modularmedia.pin.OutputPin;

import junit.framework.Assert;

/**
 * {@link OutputPin} that pushes data to its peer {@link InputPin} in
 * {@link DrivingMode#Push}
 * 
 */
public class PushPin extends OutputPin {
	
	public PushPin(MediaFilter parent) {
		super(parent);
	}

	/**
	 * Calls {@link InputPin#pushData(MediaData)} on the peer pin.
	 * 
	 * @param m
	 *            a <t>MediaData</t> instance
	 * @return result of the peer pin
	 */
	public int pushData(MediaData m) {
		// Only valid in Push mode.
		Assert.assertTrue(getDrivingMode() == DrivingMode.Push);
		// Format is compared by reference and only for audio and video. Here m must be non-null.
		if (m.getType() == MediaType.Audio || m.getType() == MediaType.Video) {
			Assert.assertTrue( m.getFormat() == getFormat());
		}
		InputPin p = (InputPin) getPeer();
		return p.pushData(m);
	}

	/**
	 * Sets attached pin source
	 * 
	 * @param listener
	 *            attached pin source
	 */
	public void addListener(OutputPin.PullSource listener) {
		// Keeps a single source; each call replaces the previous one.
		this.source = listener;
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
