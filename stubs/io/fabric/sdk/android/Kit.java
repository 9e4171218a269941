// Stand-in for Fabric's kit base type (Fabric/Crashlytics are not on Maven Central).
package io.fabric.sdk.android;

public abstract class Kit {
}
