/*
 * Carries only an app id and a type; it is used for the register and unregister messages. Its type
 * is 0 until setType is called.
 */
package com.sina.push.spns.service;

import android.os.Bundle;

public class SimpleMessage extends ServiceMessage {

	@Override
	public Bundle toBundle() {
		bundle.putString("appid", getAppId());
		bundle.putInt("type", getType());
		return bundle;
	}

	@Override
	public ServiceMessage fromBundle(Bundle bundle) {
		setAppId(bundle.getString("appid"));
		setType(bundle.getInt("type"));
		return this;
	}

}
