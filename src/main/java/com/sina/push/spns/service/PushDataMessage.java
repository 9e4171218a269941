/*
 * Carries one PushDataPacket as message type 3, stored as a Parcelable under payload next to appid
 * and type. fromBundle delegates to parseBundle, which fills this instance and returns it.
 */
package com.sina.push.spns.service;

import android.os.Bundle;

import com.sina.push.spns.response.PushDataPacket;

public class PushDataMessage extends ServiceMessage {
	
	private PushDataPacket packet;
	
	public PushDataMessage(){
		setType(3);
	}

	@Override
	public Bundle toBundle() {
		bundle.putString("appid", getAppId());
		bundle.putInt("type", getType());
		bundle.putParcelable("payload", getPacket());
		return bundle;
	}

	@Override
	public ServiceMessage fromBundle(Bundle bundle) {
		return parseBundle(bundle);
	}
	
	public void setPacket(PushDataPacket packet){
		this.packet = packet;
	}
	
	public PushDataPacket getPacket(){
		return this.packet;
	}
	
	/**
	 * Reading the Parcelable needs a class loader that can find PushDataPacket; the connection
	 * manager sets the service's class loader on the bundle before calling this.
	 */
	public PushDataMessage parseBundle(Bundle bundle) {
		setAppId(bundle.getString("appid"));
		setType(bundle.getInt("type"));
		setPacket((PushDataPacket) bundle.getParcelable("payload"));
		return this;
	}

}
