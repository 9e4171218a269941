/*
 * Carries raw business bytes as message type 6, stored in the bundle under key.business.data next
 * to appid and type. The setter keeps the array reference it is given, so later changes to that
 * array show in this message.
 */
package com.sina.push.spns.service;

import android.os.Bundle;

public class BusinessDataMessage extends ServiceMessage {

	private byte[] businessData;

	public BusinessDataMessage() {
		setType(6);
	}

	@Override
	public Bundle toBundle() {
		bundle.putString("appid", getAppId());
		bundle.putInt("type", getType());
		bundle.putByteArray("key.business.data", businessData);
		return bundle;
	}

	@Override
	public ServiceMessage fromBundle(Bundle bundle) {
		setAppId(bundle.getString("appid"));
		setType(bundle.getInt("type"));
		setBusinessData(bundle
				.getByteArray("key.business.data"));
		return this;
	}

	public void setBusinessData(byte[] businessData) {
		this.businessData = businessData;
	}

	public byte[] getBusinessData() {
		return businessData;
	}

}
