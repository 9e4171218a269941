// Stand-in for the Meizu push SDK notification message (com.meizu.cloud.pushsdk.handler.MzPushMessage).
package com.meizu.cloud.pushsdk.handler;

import java.io.Serializable;

/**
 * A notification message shown by the Meizu system; the app reads none of its fields.
 */
public class MzPushMessage implements Serializable {
}
