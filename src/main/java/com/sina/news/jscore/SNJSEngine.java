package com.sina.news.jscore;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plain stand-in for the script engine (the native V8 runtime that runs main_bundle.js is not part
 * of this code). It keeps the native objects and methods registered for the script, so the
 * registrations can be looked up, but it runs no JavaScript: evaluating does nothing and calling a
 * script function returns null.
 */
public class SNJSEngine {

    private final Map<String, ScriptObject> globals = new ConcurrentHashMap<>();

    /**
     * Creates the script-side object that native methods of owner are bound to.
     */
    public Object createScriptObj(Object owner) {
        return new ScriptObject(owner);
    }

    /**
     * Makes the script object a global of the script under name.
     */
    public void registNaitveObjToJs(Object scriptObj, String name) {
        if (!(scriptObj instanceof ScriptObject) || name == null) {
            return;
        }
        globals.put(name, (ScriptObject) scriptObj);
    }

    /**
     * Binds target's Java method javaName(paramTypes) as jsName of the script object.
     */
    public void registNativeObjMethodToJs(Object scriptObj, Object target, String jsName, String javaName,
                                          Class[] paramTypes) {
        if (!(scriptObj instanceof ScriptObject) || target == null || jsName == null || javaName == null) {
            return;
        }
        try {
            Method method = target.getClass().getMethod(javaName, paramTypes == null ? new Class[0] : paramTypes);
            ((ScriptObject) scriptObj).methods.put(jsName, new BoundMethod(target, method));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * The global registered under name, or null.
     */
    public Object getScriptObj(String name) {
        return name == null ? null : globals.get(name);
    }

    /**
     * Runs a script. The stand-in has no JavaScript runtime and does nothing.
     */
    public void executeScript(String script, String sourceName) {
    }

    /**
     * Calls a script function with the given arguments and returns its result as text. The
     * stand-in has no JavaScript runtime and returns null.
     */
    public String executeFunction(String function, Object... args) {
        return null;
    }

    public void release() {
        globals.clear();
    }

    private static class ScriptObject {
        final Object owner;
        final Map<String, BoundMethod> methods = new ConcurrentHashMap<>();

        ScriptObject(Object owner) {
            this.owner = owner;
        }
    }

    private static class BoundMethod {
        final Object target;
        final Method method;

        BoundMethod(Object target, Method method) {
            this.target = target;
            this.method = method;
        }
    }
}
