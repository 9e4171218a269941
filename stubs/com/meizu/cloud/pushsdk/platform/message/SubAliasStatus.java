// Stand-in for the Meizu push SDK status bean (com.meizu.cloud.pushsdk.platform.message.SubAliasStatus).
package com.meizu.cloud.pushsdk.platform.message;

import java.io.Serializable;

/**
 * Result bean the SDK hands to MzPushMessageReceiver; the app reads none of its fields.
 */
public class SubAliasStatus implements Serializable {
}
