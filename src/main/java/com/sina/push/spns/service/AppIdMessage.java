/*
 * Carries an aid string between processes as message type 9: toBundle writes appid, type and the
 * aid under key.aid into the inherited bundle, and fromBundle reads the same three keys back into
 * this object.
 */
package com.sina.push.spns.service;

import android.os.Bundle;

public class AppIdMessage extends ServiceMessage {

	private String aid;
	
	public AppIdMessage(){
		setType(9);
	}
	
	@Override
	public Bundle toBundle() {
		bundle.putString("appid", getAppId());
		bundle.putInt("type", getType());
		bundle.putString("key.aid", getAid());
		return bundle;
	}

	@Override
	public ServiceMessage fromBundle(Bundle bundle) {
		setAppId(bundle.getString("appid"));
		setType(bundle.getInt("type"));
		setAid(bundle.getString("key.aid"));
		return this;
	}
	
	public void setAid(String aid){
		this.aid = aid;
	}
	
	public String getAid(){
		return this.aid;
	}

}
