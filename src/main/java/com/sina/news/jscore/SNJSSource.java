package com.sina.news.jscore;

import java.util.HashMap;
import java.util.Map;

/**
 * A loaded script and the data handed to it once it runs.
 */
public class SNJSSource {

    private final String script;
    private final String path;
    private final Map<String, Object> initData = new HashMap<>();

    public SNJSSource(String script, String path) {
        this.script = script;
        this.path = path;
    }

    public String getScript() {
        return script;
    }

    public String getPath() {
        return path;
    }

    /**
     * The data the runner passes to the script on load (net config, user, device).
     */
    public Map<String, Object> getInitData() {
        return initData;
    }

    void putInitData(String key, Object value) {
        initData.put(key, value);
    }
}
