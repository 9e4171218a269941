// Stand-in for the Huawei push agent event receiver (com.huawei.android.pushagent.api.PushEventReceiver).
package com.huawei.android.pushagent.api;

import com.huawei.android.pushagent.PushReceiver;

/**
 * The receiver apps extend; all behaviour is in PushReceiver.
 */
public abstract class PushEventReceiver extends PushReceiver {
}
