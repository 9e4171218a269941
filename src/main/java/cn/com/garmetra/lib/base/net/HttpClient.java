/*
 * Single shared entry point that runs BaseApi requests on one executor, either synchronously
 * through execute or asynchronously as RxJava Observables at normal, low or high priority. Both
 * paths add a GWAUTH signature header from RequestSigner when the experiment gate is on. Both also
 * parse the response's data JSON into the api's data class and attach it with setDataObj. The Rx
 * path also applies common request parameters before signing, and it copies the host, headers and
 * params from the finished request onto the response.
 */
package cn.com.garmetra.lib.base.net;

import cn.com.garmetra.lib.base.bean.common.HttpResponse;
import cn.com.garmetra.lib.config.experiment.ExperimentGate;
import cn.com.garmetra.lib.config.params.RequestParams;

import com.common.lib.model.BaseModel;
import com.google.gson.JsonObject;
import com.sina.http.dispatcher.Priority;
import com.sina.http.model.Response;
import com.sn.lib.utils.GsonUtils;
import com.sn.lib.utils.LogUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;

public class HttpClient {
  /**
   * Volatile so that the double-checked locking in getInstance publishes a fully built instance;
   * the lock is taken only while the field is still null.
   */
  private static volatile HttpClient instance;
  public com.common.lib.net.request.BaseRequest.Executor client;

  public static HttpClient getInstance() {
    if (instance == null) {
      synchronized (HttpClient.class) {
        if (instance == null) {
          instance = new HttpClient();
        }
      }
    }
    return instance;
  }

  private HttpClient() {
    client = new com.common.lib.net.executor.DefaultRequestExecutor();
  }

  /**
   * Blocking call. It returns null when the executor gives no response, and it returns the
   * response unchanged when the body is null or the data cannot be parsed into the data class.
   */
  public <T extends BaseModel> Response<HttpResponse> execute(BaseApi<T> api) {
    if (ExperimentGate.isExperimentEnabled()) {
      api.addHeader("GWAUTH", RequestSigner.sign(api) + "");
    }
    Response<HttpResponse> response = client.execute(api);
    if (response == null) {
      return null;
    }
    HttpResponse httpResponse = response.body();
    if (httpResponse == null) {
      return response;
    }
    try {
      JsonObject data = httpResponse.getData();
      if (data != null) {
        Class<T> dataClass = api.getDataClass();
        if (dataClass != null) {
          T model = GsonUtils.fromJson(data, dataClass);
          httpResponse.setDataObj(model);
        }
      }
    } catch (Exception e) {
    }

    return response;
  }

  public <T> Observable<HttpResponse> rxRequest(BaseApi<T> api) {
    return buildObservable(api, Priority.NORMAL);
  }

  public <T> Observable<HttpResponse> rxRequestBackground(BaseApi<T> api) {
    return buildObservable(api, Priority.LOW);
  }

  public <T> Observable<HttpResponse> rxRequestForeground(BaseApi<T> api) {
    return buildObservable(api, Priority.HIGH);
  }

  private <T> Observable<HttpResponse> buildObservable(BaseApi<T> api, Priority priority) {
    // Nothing is sent until subscription, and each subscriber runs this block and enqueues the
    // request again; BUFFER keeps every emitted item before the conversion to an Observable.
    return Flowable.create(new FlowableOnSubscribe<HttpResponse>() {
      @Override
      public void subscribe(FlowableEmitter<HttpResponse> emitter) {
        // Common parameters go in before signing so that the GWAUTH signature, which reads the
        // api's params, covers them.
        api.applyCommonParams(RequestParams.getInstance()
            .buildParams(api.getUrl()));
        if (ExperimentGate.isExperimentEnabled()) {
          String sign = RequestSigner.sign(api) + "";
          api.addHeader("GWAUTH", sign);
        }
        client.enqueue(api, new BaseApi.Callback() {

          @Override
          public void onSuccess(Object exception, com.common.lib.net.request.BaseRequest request) {
            onSuccess((HttpResponse) exception, request);
          }

          public void onSuccess(HttpResponse httpResponse, com.common.lib.net.request.BaseRequest request) {
            if (request != null) {
              try {
                httpResponse.setHost(request.getHost());
                httpResponse.setHeaders(request.getHeaders());
                httpResponse.setParams(request.getParams());
                httpResponse.setPostParams(request.getPostParams());
              } catch (Exception e) {
                LogUtils.logException(e);
              }

              // A request that is null or reports no success ends the stream with an error instead
              // of emitting.
              if (request.isSuccess()) {
                if (request instanceof BaseApi) {
                  BaseApi<T> t = (BaseApi<T>) request;
                  httpResponse.setApi(t.getPath());
                  JsonObject data = httpResponse.getData();
                  Class<T> dataClass = t.getDataClass();
                  if (data != null && dataClass != null) {
                    T model = GsonUtils.fromJson(data, dataClass);
                    httpResponse.setDataObj(model);
                  }
                }
                emitter.onNext(httpResponse);
                emitter.onComplete();
                return;
              }
            }
            emitter.onError(null);
          }

          @Override
          public void onFailure(Object exception, com.common.lib.net.request.BaseRequest request, Throwable e) {
            emitter.onError(e);
          }
        }, priority);
      }
    }, BackpressureStrategy.BUFFER).toObservable();
  }

  /**
   * Cancels through the executor using the request's tag; a null request or a null client makes
   * this a no-op.
   */
  public void cancel(com.common.lib.net.request.BaseRequest request) {
    if (request == null) {
      return;
    }
    if (client == null) {
      return;
    }
    client.cancel(request.getTag());
  }

}
