// Stand-in for the Meizu push SDK status bean (com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus).
package com.meizu.cloud.pushsdk.platform.message;

import java.io.Serializable;

/**
 * Result bean the SDK hands to MzPushMessageReceiver; the app reads none of its fields.
 */
public class UnRegisterStatus implements Serializable {
}
