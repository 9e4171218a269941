/*
 * Read-only logging switches built through Options.Builder: console (logcat) output, file output
 * and a remote flag, each off unless set. SinaLog reads the console and file flags through
 * AppContext.getConfig.
 */
package com.sina.snbaselib.config;

public class Options {
    private boolean consoleEnabled;
    private boolean fileEnabled;

    private final String tag;
    @SuppressWarnings("unused")
    private boolean remoteEnabled;

    /**
     * Copies the builder's values, so later changes to the builder don't affect an Options already
     * built.
     */
    public Options(Builder builder) {
        consoleEnabled = builder.consoleEnabled;
        fileEnabled = builder.fileEnabled;
        tag = builder.tag;
        remoteEnabled = builder.remoteEnabled;
    }

    public boolean isConsoleEnabled() {
        return consoleEnabled;
    }

    public boolean isFileEnabled() {
        return fileEnabled;
    }

    public boolean isRemoteEnabled() {
        return remoteEnabled;
    }

    public static class Builder {
        private boolean consoleEnabled = false;
        private boolean fileEnabled = false;
        private boolean remoteEnabled = false;
        private String tag = "";

        public Builder setConsoleEnabled(boolean enabled) {
            consoleEnabled = enabled;
            return this;
        }

        public Builder setFileEnabled(boolean fileEnabled) {
            this.fileEnabled = fileEnabled;
            return this;
        }

        public Builder setRemoteEnabled(boolean remoteEnabled) {
            this.remoteEnabled = remoteEnabled;
            return this;
        }

        /**
         * Each build returns a new Options, so one builder can yield several snapshots.
         */
        public Options build() {
           return new Options(this);
        }
    }
}
