package com.sina.news.jscore;

import java.util.Map;

/**
 * A native module exposed to the script. SNJsCore creates one per entry of its handler map (by
 * the no-argument constructor), binds it to the runner under the entry's name and then calls
 * registNaitveObjToJs and handlerDidLoad.
 */
public abstract class SNJSBaseHandler {

    protected SNJSRunner jsRunner;
    private String moduleName;

    void attach(SNJSRunner runner, String moduleName) {
        this.jsRunner = runner;
        this.moduleName = moduleName;
    }

    /**
     * The name the module is known by in the script (the key of the handler map).
     */
    public String getModuleName() {
        return moduleName;
    }

    /**
     * Registers the module object and its methods with the runner's engine.
     */
    public abstract void registNaitveObjToJs();

    /**
     * Called after registration.
     */
    public abstract void handlerDidLoad();

    /**
     * A statistics event raised by the script.
     */
    public abstract void statisticsLog(String eventName, Map params);
}
