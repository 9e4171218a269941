// Stand-in for GrowingIO's SDK configuration (vds-android-agent is not on Maven Central).
package com.growingio.android.sdk.collection;

/**
 * Settings are only stored here; GrowingIO applies them to its data collection.
 */
public class Configuration {

    boolean useId;
    boolean trackAllFragments;
    boolean testMode;
    boolean debugMode;
    String channel;

    public Configuration useID() {
        useId = true;
        return this;
    }

    public Configuration trackAllFragments() {
        trackAllFragments = true;
        return this;
    }

    public Configuration setTestMode(boolean testMode) {
        this.testMode = testMode;
        return this;
    }

    public Configuration setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }

    public Configuration setChannel(String channel) {
        this.channel = channel;
        return this;
    }
}
