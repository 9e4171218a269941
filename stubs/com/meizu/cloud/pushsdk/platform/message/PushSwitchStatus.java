// Stand-in for the Meizu push SDK switch status (com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus).
package com.meizu.cloud.pushsdk.platform.message;

import java.io.Serializable;

/**
 * State of the notification-message switch for a push id, reported after checkPush.
 */
public class PushSwitchStatus implements Serializable {

    private String pushId;
    private boolean switchNotificationMessage;

    public PushSwitchStatus(String pushId, boolean switchNotificationMessage) {
        this.pushId = pushId;
        this.switchNotificationMessage = switchNotificationMessage;
    }

    public String getPushId() {
        return pushId;
    }

    public boolean isSwitchNotificationMessage() {
        return switchNotificationMessage;
    }
}
