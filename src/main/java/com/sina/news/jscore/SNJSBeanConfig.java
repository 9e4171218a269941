package com.sina.news.jscore;

/**
 * Config beans of the js core.
 */
public class SNJSBeanConfig {

    /**
     * Where and which version of the engine dependencies to download.
     */
    public static class DownloadBean {
        private String url;
        private String version;
        private String md5;
        private String soMd5;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getSoMd5() {
            return soMd5;
        }

        public void setSoMd5(String soMd5) {
            this.soMd5 = soMd5;
        }
    }

    /**
     * Where to read the main script: path (a file) first, defaultPath (an asset when
     * defaultPathIsAsset, else a file) when path is empty or unreadable.
     */
    public static class JSPathBean {
        private String path;
        private String defaultPath;
        private boolean defaultPathIsAsset;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getDefaultPath() {
            return defaultPath;
        }

        public void setDefaultPath(String defaultPath) {
            this.defaultPath = defaultPath;
        }

        public boolean isDefaultPathIsAsset() {
            return defaultPathIsAsset;
        }

        public void setDefaultPathIsAsset(boolean defaultPathIsAsset) {
            this.defaultPathIsAsset = defaultPathIsAsset;
        }
    }
}
