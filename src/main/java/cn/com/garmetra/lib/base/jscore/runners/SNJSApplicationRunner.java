/*
 * Sets up the runtime for the application script engine. Once the script is loaded, it tells
 * JsCoreManager the runner is ready, gives SNJsCore the device id, and passes the source's init
 * data to the script.
 */
package cn.com.garmetra.lib.base.jscore.runners;

import android.content.Context;

import cn.com.garmetra.lib.base.jscore.JsCoreManager;
import cn.com.garmetra.lib.config.device.DeviceId;

import com.sina.log.core.Logger;
import com.sina.news.jscore.SNJSRunner;
import com.sina.news.jscore.SNJSSource;
import com.sina.news.jscore.SNJsCore;

/**
 * Class description： AppJsEngine运行环境对象
 */

public class SNJSApplicationRunner extends SNJSRunner {
  public SNJSApplicationRunner(SNJSSource jsSource, Context context) {
    super(jsSource, context);
  }

  @Override
  public void onLoaded() {
    Logger.log("<jsc> SNJSApplicationRunner: onLoaded");
    JsCoreManager.getInstance().onRunnerLoaded();
    SNJsCore.get().setDevice(DeviceId.getDeviceId());
    // Init data goes to the script as the "AppJsEngine.importInitData" event, after the device id
    // has already been set.
    sendJsEvent("AppJsEngine.importInitData", jsSource.getInitData());
  }

}
