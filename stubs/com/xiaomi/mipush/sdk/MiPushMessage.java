// Stand-in for the Xiaomi MiPush SDK message (com.xiaomi.mipush.sdk.MiPushMessage).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * A message as the MiPush service hands it to the app: a pass-through or notification payload.
 */
public class MiPushMessage implements Serializable {

    private String content;

    public MiPushMessage() {
    }

    public MiPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
