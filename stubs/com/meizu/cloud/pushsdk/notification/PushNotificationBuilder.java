// Stand-in for the Meizu push SDK notification builder (com.meizu.cloud.pushsdk.notification.PushNotificationBuilder).
package com.meizu.cloud.pushsdk.notification;

/**
 * Handed to onUpdateNotificationBuilder; the app changes nothing on it.
 */
public class PushNotificationBuilder {
}
