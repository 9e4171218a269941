/*
 * Exposes a native module to the script engine and backs its calls with native code.
 * registNaitveObjToJs wraps this handler in a script object, registers it under the module name,
 * then binds seven methods by their names and parameter types so scripts can call them directly.
 * The storage calls each fetch the JsStorage instance for the runner's context and log the
 * operation. simaLog and statisticsLog turn script-supplied data into tracked BasicEvent
 * instances, and no exception from tracking reaches the script.
 */
package cn.com.garmetra.lib.base.jscore.handlers;

import android.text.TextUtils;

import cn.com.garmetra.lib.base.jscore.storage.JsStorage;

import com.sina.log.core.Logger;
import com.sina.news.jscore.SNJSBaseHandler;
import com.sina.news.jscore.SNJSEngine;
import com.sina.simasdk.event.BasicEvent;
import com.sina.snbaselib.JsonUtils;

import java.util.Map;

/**
 * Class description： 提供操作jsbase 能力的类
 */

public class SNJSApplicationHandler extends SNJSBaseHandler {
  /**
   * Logs the statement and hands null back to the script; no query is run here.
   */
  public Map doSql(String sql) {
    Logger.log("<jsc-doSql> " + sql);
    return null;
  }

  /**
   * Returns true whatever the storage write did, because the write's outcome is not checked.
   */
  public boolean setItem(String key, String value) {
    JsStorage.getInstance(jsRunner.getContext()).setItem(key, value);
    Logger.log("<jsc-setItem> " + key + ":" + value);
    return true;
  }

  public String getItem(String key) {
    String value = JsStorage.getInstance(jsRunner.getContext()).getItem(key);
    // Only the key is logged, not the value that was read.
    Logger.log("<jsc-getItem> " + key);
    return value;
  }

  public boolean removeItem(String key) {
    // removeItem reports a count, and only a positive count counts as success, so a key that was
    // absent (count 0) makes the script see false.
    int ret = JsStorage.getInstance(jsRunner.getContext()).removeItem(key);
    Logger.log("<jsc-removeItem> " + key);
    if (ret > 0) {
      Logger.log("<jsc-removeItem> " + key + "{SUCCEED}");
      return true;
    } else {
      Logger.log("<jsc-removeItem> " + key + "{FAILED}");
      return false;
    }
  }

  public boolean clearAllItem() {
    JsStorage.getInstance(jsRunner.getContext()).clearAll();
    Logger.log("<jsc-clearAllItem>");
    return true;
  }

  public boolean jscLog(String content) {
    Logger.log("<jsc-jscLog> " + content);
    return true;
  }

  /**
   * Expects a JSON object with the keys ek, et, method, ref, source and attribute; a null or empty
   * string returns after logging, and JSON that parses to an empty map tracks nothing.
   */
  public void simaLog(String event) {
    Logger.log("<jsc-simaLog> " + event);
    if (TextUtils.isEmpty(event)) {
      return;
    }
    try {
      // For example {"ek":"click","et":"btn","attribute":{"x":1}} becomes
      // BasicEvent("click","btn") with attributes {x:1}, ref as the SDK tag and source as the
      // channel; a non-string value under a string key throws ClassCastException and is caught by
      // the outer catch.
      Map<String, Object> params = JsonUtils.fromJson(event, Map.class);
      if (params != null && params.size() > 0) {
        String ek = (String) params.get("ek");
        String et = (String) params.get("et");
        String method = (String) params.get("method");
        String ref = (String) params.get("ref");
        String source = (String) params.get("source");
        Map attributes = (Map) params.get("attribute");
        // The inner catch covers building and tracking the event, so a failure there is printed
        // instead of propagating to the script.
        try {
          BasicEvent eb = new BasicEvent(ek, et);
          eb.setMethod(method).addAttributes(attributes).setSdkTag(ref).setChannel(source).track();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void handlerDidLoad() {

  }

  @Override
  public void registNaitveObjToJs() {
    Logger.log("<jsc> registNaitveObjToJs");
    SNJSEngine engine = jsRunner.getJsEngine();
    // Each Class array below mirrors the parameter list of the Java method bound under that name,
    // so changing a method's parameters means changing its array here as well.
    Object scriptfinancialMoudle = engine.createScriptObj(SNJSApplicationHandler.this);
    // 注册 模块名称
    engine.registNaitveObjToJs(scriptfinancialMoudle, getModuleName());

    engine.registNativeObjMethodToJs(scriptfinancialMoudle, this, "doSql",
        "doSql", new Class[]{String.class});

    engine.registNativeObjMethodToJs(scriptfinancialMoudle, this, "setItem",
        "setItem", new Class[]{String.class, String.class});
    engine.registNativeObjMethodToJs(scriptfinancialMoudle, this, "getItem",
        "getItem", new Class[]{String.class});
    engine.registNativeObjMethodToJs(scriptfinancialMoudle, this, "removeItem",
        "removeItem", new Class[]{String.class});
    engine.registNativeObjMethodToJs(scriptfinancialMoudle, this, "clearAllItem",
        "clearAllItem", new Class[]{});
    engine.registNativeObjMethodToJs(scriptfinancialMoudle, this, "jscLog",
        "jscLog", new Class[]{String.class});
    engine.registNativeObjMethodToJs(scriptfinancialMoudle, this, "simaLog",
        "simaLog", new Class[]{String.class});
  }

  /**
   * Forwards to sendSimaEvent so statistics raised through the base handler use the same fixed
   * event key and type.
   */
  @Override
  public void statisticsLog(String eventName, Map params) {
    sendSimaEvent(eventName, params);
  }

  /**
   * 发送SIMAEvent
   *
   * @param eventName 事件名称
   * @param params    参数
   */
  public void sendSimaEvent(String eventName, Map<String, Object> params) {
    try {
      // Uses the fixed key "_code" and type "apm", with the event name carried as the method;
      // exceptions are printed and swallowed.
      new BasicEvent("_code", "apm").setMethod(eventName)
          .addAttributes(params).track();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
