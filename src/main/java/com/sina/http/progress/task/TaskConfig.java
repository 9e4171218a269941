/*
 * Immutable task settings: a url plus resumable and allowCache flags, copied from a Builder.
 * Builder has no setter for either flag, so every TaskConfig built through it reports both as
 * true.
 */
package com.sina.http.progress.task;

/**
 * 网络任务配置
 */
public class TaskConfig {
    private String url;
    private boolean resumable = true;
    private boolean allowCache = true;

    public static class Builder {
        public String url;
        private boolean resumable = true;
        private boolean allowCache = true;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public TaskConfig build() {
            return new TaskConfig(this);
        }
    }

    public TaskConfig(Builder builder) {
        // A null builder is replaced by a fresh one, giving a null url and both flags true.
        if (builder == null) {
            builder = new Builder();
        }
        this.url = builder.url;
        this.resumable = builder.resumable;
        this.allowCache = builder.allowCache;
    }

    public String getUrl() {
        return url;
    }

    public boolean isResumable() {
        return resumable;
    }

    public boolean isAllowCache() {
        return allowCache;
    }
}
