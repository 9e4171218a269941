// Stand-in for the Meizu push SDK register result (com.meizu.cloud.pushsdk.platform.message.RegisterStatus).
package com.meizu.cloud.pushsdk.platform.message;

import java.io.Serializable;

/**
 * Register result; pushId is the token.
 */
public class RegisterStatus implements Serializable {

    private String pushId;

    public RegisterStatus(String pushId) {
        this.pushId = pushId;
    }

    public String getPushId() {
        return pushId;
    }
}
