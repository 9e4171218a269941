// Stand-in for the Getui SDK push manager (com.igexin.sdk.PushManager).
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

/**
 * No Getui service is reachable: turnOnPush yields no client id by itself. The SDK hands the
 * client id and messages to the registered GTIntentService; deliverClientId / deliverMessage
 * start that service the same way. Nothing is delivered while push is off or no service is
 * registered.
 */
public class PushManager {

    private static final PushManager instance = new PushManager();

    private volatile Class<? extends GTIntentService> intentService;
    private volatile boolean pushOn;

    public static PushManager getInstance() {
        return instance;
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        intentService = service;
    }

    public void turnOnPush(Context context) {
        pushOn = true;
    }

    public void deliverClientId(Context context, String clientId) {
        if (pushOn && intentService != null) {
            context.startService(new Intent(context, intentService).setAction(GTIntentService.ACTION_CLIENT_ID)
                    .putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
        }
    }

    public void deliverMessage(Context context, byte[] payload) {
        if (pushOn && intentService != null) {
            context.startService(new Intent(context, intentService).setAction(GTIntentService.ACTION_MESSAGE)
                    .putExtra(GTIntentService.EXTRA_PAYLOAD, payload));
        }
    }
}
