/*
 * Activity that only forwards a Meizu notification click. It reads the "pushExtraInfo" string
 * extra, passes any non-empty value to SinaPushNotification.onMZPushClick, and then finishes at
 * once, whether or not handling threw.
 */
package com.sina.push.receiver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.push.ui.SinaPushNotification;
import com.sina.push.util.PushLog;

public class MeizuPushHandleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handlePushMsg();
		finish();
	}
	
    private void handlePushMsg() {
    	try {
    		Intent intent = getIntent();
    		String msgData = intent.getStringExtra("pushExtraInfo");
			PushLog.d(String.format("receivePushMsg = %s", msgData));
			if(!TextUtils.isEmpty(msgData)){
				SinaPushNotification pushNotification = new SinaPushNotification(this);
				pushNotification.onMZPushClick(msgData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
