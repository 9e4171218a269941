/*
 * Handles OPPO registration only. While OPPO is the active SinaPushConsole channel and the
 * registration id is non-empty, it sets the id as the token. If the id differs from the saved
 * client id, it notifies the listener with the old id and type and then saves the new one.
 * responseCode is not checked; only the id's presence decides.
 */
package com.sina.push.receiver;

import com.coloros.mcssdk.callback.PushAdapter;
import com.sina.push.OnClientIdChangeListener;
import com.sina.push.SinaPush;
import com.sina.push.SinaPushConsole;
import com.sina.push.util.PushLog;
import com.sina.push.util.Utils;

public class OppoPushCallBack extends PushAdapter {

    @Override
    public void onRegister(int responseCode, String registerID) {
        super.onRegister(responseCode, registerID);
        if (SinaPushConsole.getPushSystem() == SinaPush.PushSystemType.OPPO) {
            if(registerID != null && registerID.length() > 0) {
                PushLog.i("oppoToken " + registerID);
                SinaPush.getInstance().setToken(registerID);
                if (isNeedToRegister(registerID)) {
                    OnClientIdChangeListener onClientIdChangeListener = SinaPush.getInstance().getOnClientIdChangeListener();
                    if (onClientIdChangeListener != null) {
                        onClientIdChangeListener.onClientIdChange(Utils.getSavedClientId(), Utils.getSavedClientIdType(), registerID, SinaPush.PushSystemType.OPPO);
                    }
                    Utils.saveClientId(registerID, SinaPush.PushSystemType.OPPO);
                }
            }
        }
    }

    /**
     * Equal ids give false, so re-registering with the same id sets the token without notifying
     * the listener or saving.
     */
    private boolean isNeedToRegister(String newClientId) {
        String oldClientId = Utils.getSavedClientId();
        PushLog.d(String.format("newClientId = %s, oldClientId = %s", newClientId, oldClientId));
        if(oldClientId.equals(newClientId)) {
            return false;
        } else {
            return true;
        }
    }
}
