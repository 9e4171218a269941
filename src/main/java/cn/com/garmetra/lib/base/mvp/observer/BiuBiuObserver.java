/*
 * Base RxJava observer for HTTP calls that turns each HttpResponse into either onSuccess with
 * typed data or onError with a code and message. onNext handles a null response, reports an empty
 * data field, and logs in debug builds. It routes a non-OK status through handlerError, which may
 * show a toast and, for status 10029, dispatches OnUserLoginStatusErrorAction before calling
 * onError. Stream errors become onError with code -8001 and a message chosen by network state.
 * captureError builds a text and a map from the response and passes both to LogUtils.capture.
 */
package cn.com.garmetra.lib.base.mvp.observer;

import android.text.TextUtils;

import cn.com.garmetra.lib.base.R;
import cn.com.garmetra.lib.base.action.on.OnUserLoginStatusErrorAction;
import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.bean.common.HttpResponse;
import cn.com.garmetra.lib.config.AppConfig;

import com.common.lib.rx.observer.BaseObserver;
import com.google.gson.JsonObject;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sn.lib.utils.GsonUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.NetworkUtils;
import com.sn.lib.utils.StringUtils;
import com.sn.lib.utils.ToastUtils;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

public abstract class BiuBiuObserver<T> extends
    BaseObserver<HttpResponse> {
  public static ChangeQuickRedirect changeQuickRedirect;

  /**
   * Controls only the toasts. When it is false, errors are still captured and onError is still
   * called.
   */
  private boolean isNeedShowError = true;

  public BiuBiuObserver() {
    this(true);
  }

  public BiuBiuObserver(boolean isNeedShowError) {
    this.isNeedShowError = isNeedShowError;
  }


  @Override
  public void onSubscribe(Disposable d) {
    if (PatchProxy.proxy(new Object[]{d}, this, changeQuickRedirect, false, 485,
        new Class[]{Disposable.class}, void.class).isSupported) {
      return;
    }
    super.onSubscribe(d);
  }

  @Override
  public void onNext(HttpResponse httpResponse) {
    if (PatchProxy.proxy(new Object[]{httpResponse}, this, changeQuickRedirect, false, 486,
        new Class[]{HttpResponse.class}, void.class).isSupported) {
      return;
    }
    // A null response is captured, optionally toasted, and sent to the abstract onError with an
    // empty HttpResponse and code -8001. It never reaches onSuccess.
    if (httpResponse == null) {
      captureError(httpResponse);
      if (isNeedShowError) {
        ToastUtils.show("httpResponse is null");
      }
      onError(new HttpResponse(), String.valueOf(-8001), "httpResponse is null");
      return;
    }
    JsonObject data = httpResponse.getData();
    Object dataObj = null;
    boolean isError = false;
    // If conversion fails, the error is logged and isError skips the empty-data check. The status
    // check below still runs, so an OK status calls onSuccess with null data.
    try {
      dataObj = httpResponse.getDataObj();
    } catch (Exception e) {

      LogUtils.error(e);
      e.printStackTrace();
      isError = true;
    }

    // A null or JSON-null data field is only reported here. Processing continues, so onSuccess may
    // still run.
    if (!isError) {
      JsonObject jsonObject = httpResponse.getData();
      if (jsonObject == null || jsonObject.isJsonNull()) {
        //服务器返回了数据，但data是空
        captureError("httpResponse data is empty", httpResponse);
      }
    }


    // The try keeps debug logging from breaking response handling when data is null and toString
    // throws.
    if (AppConfig.isDebug()) {
      try {
        LogUtils.debug("BiuBiuCommonObserver",
            "status== " + httpResponse.getStatus()
                + "msg== " + httpResponse.getMsg()
                + "data== " + data.toString()
        );
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // For a non-OK status, the response is captured and passed on with its status as a string
    // code. For an OK status, the data converted earlier is cast to T without a check.
    if (!httpResponse.isStatusOK()) {
      //进入异常处理状态 所有的异常处理都在这里
      captureError(httpResponse);
      String msg = httpResponse.getMsg();
      handlerError(httpResponse, String.valueOf(httpResponse.getStatus()), msg);
    } else {
      try {
        // Exceptions thrown by the subclass's onSuccess are logged and swallowed, so they do not
        // reach onError.
        onSuccess(httpResponse, (T) dataObj);
      } catch (Exception e) {
        LogUtils.error(e);
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onComplete() {

  }

  @Override
  public void onError(Throwable e) {
    if (PatchProxy.proxy(new Object[]{e}, this, changeQuickRedirect, false, 487,
        new Class[]{Throwable.class}, void.class).isSupported) {
      return;
    }
    LogUtils.error(e);
    String errorMsg = "";
    // Only connectivity picks the message: the network string when disconnected, otherwise the
    // system error string. The Throwable itself is only logged.
    if (!NetworkUtils.isConnected()) {
      errorMsg = AppContext.getInstance().getString(R.string.net_work_can_not_connect);
    } else {
      errorMsg = AppContext.getInstance().getString(R.string.system_error);
    }
    onError(new HttpResponse(), String.valueOf(-8001), errorMsg);
  }

  /**
   * 错误的统一处理
   */
  private void handlerError(HttpResponse httpResponse, String errCode, String errMsg) {
    if (PatchProxy.proxy(new Object[]{httpResponse, errCode, errMsg}, this, changeQuickRedirect, false, 488,
        new Class[]{HttpResponse.class, String.class, String.class}, void.class).isSupported) {
      return;
    }
    // The toast needs isNeedShowError and a non-empty message. The 10029 dispatch and the onError
    // callback run in every case.
    if (isNeedShowError) {
      if (!TextUtils.isEmpty(errMsg)) {
        String message = new StringBuilder(errMsg).toString();
        ToastUtils.show(message);
      }
    }

    //特殊处理10029 登陆失败的情况
    if ("10029".equals(errCode)) {
      ServiceRegistry.getInstance().dispatch(new OnUserLoginStatusErrorAction(String.valueOf(this.hashCode())));
    }

    onError(httpResponse, errCode, errMsg);
  }

  /**
   * 错误的回调
   */
  public abstract void onError(HttpResponse httpResponse, String errCode, String errMsg);

  /**
   * 成功的回调
   */
  public abstract void onSuccess(HttpResponse httpResponse, T data);


  public boolean isNeedShowError() {
    return isNeedShowError;
  }

  public void setNeedShowError(boolean needShowError) {
    isNeedShowError = needShowError;
  }


  /**
   * For msg "timeout" and api "/user/info", the result is "BiuBiuObserver :  # msg : timeout # env
   * : " followed by the environment and " # api : /user/info". The msg part is left out when msg
   * is empty.
   */
  public String buildErrorMsg(String api, String msg) {
    PatchProxyResult result = PatchProxy.proxy(new Object[]{api, msg}, this, changeQuickRedirect, false, 489,
        new Class[]{String.class, String.class}, String.class);
    if (result.isSupported) {
      return (String) result.result;
    }
    StringBuilder errMsg = new StringBuilder("BiuBiuObserver : ");
    try {
      if (!StringUtils.isEmpty(msg)) {
        errMsg.append(" # msg : " + msg);
      }
      errMsg.append(" # env : " + AppConfig.getEnvironment());
      errMsg.append(" # api : " + api);
    } catch (Exception e) {
      e.printStackTrace();
      LogUtils.error(e);
    }


    return errMsg.toString();
  }

  public Map<String, Object> buildErrorMap(HttpResponse httpResponse) {
    PatchProxyResult result = PatchProxy.proxy(new Object[]{httpResponse}, this, changeQuickRedirect, false, 490,
        new Class[]{HttpResponse.class}, Map.class);
    if (result.isSupported) {
      return (Map) result.result;
    }
    // The map holds code, host, api, and response, which is the whole HttpResponse converted to
    // JSON and back into a Map. A null response yields an empty map, and a failure midway keeps
    // the entries put so far.
    Map<String, Object> map = new HashMap<>();
    if (httpResponse != null) {

      try {
        map.put("code", httpResponse.getStatus());

        map.put("host", httpResponse.getHost());

        map.put("api", httpResponse.getApi());

        map.put("response",
            GsonUtils.fromJson(GsonUtils.toJson(httpResponse), Map.class));
      } catch (Exception e) {
        e.printStackTrace();
        LogUtils.error(e);
      }

    }
    return map;
  }

  /**
   * Captures with no custom message, so the text comes from the response.
   */
  private void captureError(HttpResponse httpResponse) {
    if (PatchProxy.proxy(new Object[]{httpResponse}, this, changeQuickRedirect, false, 491,
        new Class[]{HttpResponse.class}, void.class).isSupported) {
      return;
    }
    captureError(null, httpResponse);
  }

  private void captureError(String msg, HttpResponse httpResponse) {
    if (PatchProxy.proxy(new Object[]{msg, httpResponse}, this, changeQuickRedirect, false, 492,
        new Class[]{String.class, HttpResponse.class}, void.class).isSupported) {
      return;
    }
    // An explicit msg wins. Otherwise the response's own msg is used, or fixed text when the
    // response is null, where the api also falls back to "api is null".
    if (StringUtils.isEmpty(msg)) {
      if (httpResponse == null) {
        msg = "httpResponse is null";
      } else {
        msg = httpResponse.getMsg();
      }
    }

    LogUtils.capture(buildErrorMsg(httpResponse == null ? "api is null"
        : httpResponse.getApi(), msg), buildErrorMap(httpResponse));
  }

}
