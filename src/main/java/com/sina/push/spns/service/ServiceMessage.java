/*
 * Base for messages sent over Messenger IPC. It holds the app id, a type number that becomes
 * Message.what, and the retry count that MessageDispatcher uses to limit resends. Subclasses write
 * their fields into the shared bundle in toBundle and read them back in fromBundle.
 */
package com.sina.push.spns.service;

import android.os.Bundle;

public abstract class ServiceMessage {
	
	private String appId;
	/***消息类型*/
	private int type;
	/**
	 * Starts at 0 and is only ever incremented, by RetryRunnable before each resend.
	 */
	private int retryCount;
	
	/**
	 * One Bundle per instance, reused by every toBundle call, so keys written earlier stay in it.
	 */
	protected Bundle bundle = new Bundle();
	
	public void setType(int type){
		this.type = type;
	}
	
	public void setAppId(String appid){
		this.appId = appid;
	}
	
	public int getType(){
		return this.type;
	}
	
	public String getAppId(){
		return this.appId;
	}
	
	public int getRetryCount() {
		return retryCount;
	}
	
	public void incrementRetryCount() {
		this.retryCount++;
	}
	
	public abstract Bundle toBundle();
	
	public abstract ServiceMessage fromBundle(Bundle bundle);
}
