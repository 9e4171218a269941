package com.sina.news.jscore;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

/**
 * Runs one script in its own engine. Subclasses are created by SNJsCore through the
 * (SNJSSource, Context) constructor and told through onLoaded once the script has run.
 */
public abstract class SNJSRunner {

    protected SNJSSource jsSource;
    protected Context context;
    private final SNJSEngine jsEngine = new SNJSEngine();

    public SNJSRunner(SNJSSource jsSource, Context context) {
        this.jsSource = jsSource;
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public SNJSEngine getJsEngine() {
        return jsEngine;
    }

    public SNJSSource getJsSource() {
        return jsSource;
    }

    /**
     * Runs the script source in the engine, then calls onLoaded.
     */
    void run() {
        if (jsSource != null && jsSource.getScript() != null) {
            jsEngine.executeScript(jsSource.getScript(), jsSource.getPath());
        }
        onLoaded();
    }

    /**
     * The script has run; the runner may now send it events.
     */
    public abstract void onLoaded();

    /**
     * Sends an event with its data to the script and returns the script's answer (null when there
     * is none).
     */
    public String sendJsEvent(String eventName, Object data) {
        String json;
        if (data == null) {
            json = null;
        } else if (data instanceof String) {
            json = (String) data;
        } else if (data instanceof Map) {
            json = new JSONObject((Map) data).toString();
        } else {
            json = String.valueOf(data);
        }
        return jsEngine.executeFunction(eventName, json);
    }

    void release() {
        jsEngine.release();
    }
}
