/*
 * Receives Xiaomi push SDK callbacks. Pass-through messages go to processPushData and notification
 * clicks to onMiPushClick, each only when the content is non-null. A successful "register" result
 * sets the token while MIUI is the active channel, and notifies the listener and saves the id when
 * it changed. The other callbacks only call super.
 */
package com.sina.push.receiver;

import android.content.Context;

import com.sina.push.OnClientIdChangeListener;
import com.sina.push.SinaPush;
import com.sina.push.SinaPushConsole;
import com.sina.push.ui.SinaPushNotification;
import com.sina.push.util.PushLog;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiPushReceiver extends PushMessageReceiver {

	@Override
	public void onReceivePassThroughMessage(Context context,
											MiPushMessage message) {
		super.onReceivePassThroughMessage(context, message);
		if (message != null && message.getContent() != null) {
			SinaPushNotification pushNotification = new SinaPushNotification(context);
			pushNotification.processPushData(message.getContent());
		}
	}

	@Override
	public void onNotificationMessageClicked(Context context,
											 MiPushMessage message) {
		super.onNotificationMessageClicked(context, message);
		if (message != null && message.getContent() != null) {
			SinaPushNotification pushNotification = new SinaPushNotification(context);
			pushNotification.onMiPushClick(message.getContent());
		}
	}

	@Override
	public void onNotificationMessageArrived(Context context,
											 MiPushMessage message) {
		super.onNotificationMessageArrived(context, message);
	}

	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {
		super.onReceiveMessage(context, message);
	}

	@Override
	public void onReceiveRegisterResult(Context context,
										MiPushCommandMessage message) {
		super.onReceiveRegisterResult(context, message);
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// clientId is the first command argument, or stays null when there are no arguments.
		String clientId = null;
		if(arguments != null && arguments.size() > 0){
			clientId = arguments.get(0);
		}
		if (SinaPushConsole.getPushSystem() == SinaPush.PushSystemType.MIUI) {
			if ("register"
					.equals(command)&& message.getResultCode()==0) {
				PushLog.i("MIPUSHID " + clientId);
				// If the message had no arguments, clientId is still null here and is passed on
				// unchanged.
				SinaPush.getInstance().setToken(clientId);
				if (isNeedToRegister(clientId)) {
					OnClientIdChangeListener onClientIdChangeListener = SinaPush
							.getInstance().getOnClientIdChangeListener();
					if (onClientIdChangeListener != null) {
						// Must run before saveClientId so the listener receives the old saved id
						// and type.
						onClientIdChangeListener.onClientIdChange(
								com.sina.push.util.Utils.getSavedClientId(),
								com.sina.push.util.Utils.getSavedClientIdType(),
								clientId, SinaPush.PushSystemType.MIUI);
					}
					com.sina.push.util.Utils.saveClientId(clientId,
							SinaPush.PushSystemType.MIUI);
				}
			}
		}
	}

	/**
	 * Returns false when the new id equals the saved one, so an unchanged id neither notifies the
	 * listener nor saves.
	 */
	private boolean isNeedToRegister(String newClientId) {
		String oldClientId = com.sina.push.util.Utils.getSavedClientId();
		PushLog.d(String.format("newClientId = %s, oldClientId = %s",
				newClientId, oldClientId));
		if (oldClientId.equals(newClientId)) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		super.onCommandResult(context, message);
	}
}
