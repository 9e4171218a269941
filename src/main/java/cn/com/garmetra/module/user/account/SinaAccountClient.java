/*
 * Connects the SDK's UserManager to the app's HttpClient. init keeps the application context,
 * initializes UserManager, registers this object as user, auth and session listener, and
 * subscribes to the event bus. requestUserInfo wraps the caller's error callback in an
 * OauthUserRequest and submits it to UserManager. When UserManager calls request on it,
 * BaseSinaRequest builds a UserApiRequest, sends it through HttpClient and posts it to EventBus on
 * success or error; the background subscriber then cancels the matching SDK request. sdk stays
 * null until init, so other calls must follow it.
 */
package cn.com.garmetra.module.user.account;

import android.content.Context;
import android.util.Log;

import cn.com.garmetra.lib.base.bean.common.HttpResponse;
import cn.com.garmetra.lib.base.mvp.observer.BiuBiuObserver;
import cn.com.garmetra.lib.base.net.HttpClient;
import cn.com.garmetra.module.user.account.request.UserApiRequest;

import com.common.lib.bus.EventBusUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.user.sdk.ApiPerformer;
import com.sina.user.sdk.AuthListener;
import com.sina.user.sdk.BaseApiPerformer;
import com.sina.user.sdk.ParamBuilder;
import com.sina.user.sdk.SessionListener;
import com.sina.user.sdk.UserListener;
import com.sina.user.sdk.UserManager;
import com.sina.user.sdk.bean.Oauth2GetUserBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Adapter between the SDK's UserManager and the app's HttpClient. It also listens for auth,
 * session and user events.
 */
public class SinaAccountClient implements AuthListener, SessionListener, UserListener {

    public static ChangeQuickRedirect patchRedirect;
    /**
     * Holds the application context derived from init's argument, not the argument itself.
     */
    private Context context;
    private UserManager sdk;

    private static class SdkHolder {
        public static SinaAccountClient instance = new SinaAccountClient();
    }

    public static SinaAccountClient getInstance() {
        return SdkHolder.instance;
    }

    private SinaAccountClient() {

    }

    /**
     *  Init
     */
    public void init(Context context) {
        if (PatchProxy.proxy(new Object[]{
                context}, this, patchRedirect, false, 3031, new Class[]{Context.class}, void.class).isSupported) {
            return;
        }
        this.context = context.getApplicationContext();
        sdk = UserManager.getInstance();
        // UserManager receives the original context argument, not the application context stored
        // above.
        sdk.init(context);
        // sdk初始化后，设置监听器
        sdk.addUserListener(this);
        sdk.setAuthListener(this);
        sdk.setSessionListener(this);
        registerEventBus();
    }

    private void registerEventBus() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3032, new Class[0], void.class).isSupported) {
            return;
        }
        EventBusUtils.register(this);
    }
    /**
     * How we know we currently log in or log out
     */
    public boolean isLoggedIn() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3039, new Class[0], boolean.class);
        if (result.isSupported) {
            return (boolean) result.result;
        }
        return sdk.isLoggedIn();
    }

    public ApiPerformer requestUserInfo(int sinaType, ApiPerformer.ErrorCallback listener) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{sinaType, listener}, this, patchRedirect, false, 3055, new Class[]{int.class, ApiPerformer.ErrorCallback.class}, ApiPerformer.class);
        if (result.isSupported) {
            return (ApiPerformer) result.result;
        }
        ApiPerformer performer = new OauthUserRequest(listener);
        // sinaType goes unchanged to UserManager; the caller gets back whatever performer submit
        // returns.
        return sdk.submit(sinaType, performer);
    }

    /**
     * Runs off the posting thread; it receives each request posted by BaseSinaRequest's observer.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(UserApiRequest userApiRequest) {
        if (PatchProxy.proxy(new Object[]{userApiRequest}, this, patchRedirect, false, 3059, new Class[]{UserApiRequest.class}, void.class).isSupported) {
            return;
        }
        // userInfo is set from the params given to request, so a null here means those params were
        // null.
        if (userApiRequest == null || userApiRequest.getUserInfo() == null) {
            return;
        }
        // Called after the HTTP call has ended, whether it succeeded or failed.
        sdk.cancel(userApiRequest.getSdkRequest());
    }

    /**
     * Shared base for SDK performers: holds the caller's error callback and the latest
     * UserApiRequest; subclasses supply path, result type and params.
     */
    private abstract class BaseSinaRequest extends BaseApiPerformer {
        public static ChangeQuickRedirect patchRedirect;
        private ApiPerformer.ErrorCallback listener;
        private UserApiRequest request;

        public BaseSinaRequest(ApiPerformer.ErrorCallback listener) {
            this.listener = listener;
        }

        @Override
        public ApiPerformer.ErrorCallback getErrorCallback() {
            return listener;
        }

        /**
         * 请求数据.
         *
         * @param method 请求方法
         * @param params 请求参数
         */
        @Override
        public void request(String method, ParamBuilder params) {
            if (PatchProxy.proxy(new Object[]{method,
                    params}, this, patchRedirect, false, 3083, new Class[]{String.class, ParamBuilder.class}, void.class).isSupported) {
                return;
            }
            // The UserApiRequest constructor copies method, form params, query params and headers
            // from this performer, so those getters must already be usable.
            request = new UserApiRequest(this);
            // Kept so onEventBackgroundThread can tell the request was built here.
            request.setUserInfo(params);
            request.setBaseUrl("https://testnewsapi.example/");
            // The finished request goes on the bus (onEventBackgroundThread); a failure reaches the listener.
            HttpClient.getInstance().rxRequest(request).subscribe(new BiuBiuObserver<Object>(false) {
                @Override
                public void onSuccess(HttpResponse httpResponse, Object data) {
                    EventBus.getDefault().post(request);
                }

                @Override
                public void onError(HttpResponse httpResponse, String errCode, String errMsg) {
                    // A null callback is allowed; the request is still posted below.
                    if (listener != null) {
                        listener.onError(errMsg);
                    }
                    // Posted on both outcomes so the subscriber sees every finished request.
                    EventBus.getDefault().post(request);
                }
            });


            // These logs run right after subscribing, without waiting for the response.
            Log.d("devlog", "api " + request.getApiUrl());
            Log.d("devlog", "getPostParams " + request.getPostParams());
            Log.d("devlog", "getParams " + request.getParams());
        }
    }

    /**
     * Performer for the oauth2/getuser call, parsed into Oauth2GetUserBean.
     */
    private class OauthUserRequest extends BaseSinaRequest {

        public static ChangeQuickRedirect patchRedirect;

        public OauthUserRequest(ApiPerformer.ErrorCallback listener) {
            super(listener);
        }

        @Override
        public Class<?> getResultType() {
            return Oauth2GetUserBean.class;
        }

        @Override
        public List<ApiPerformer.Param> getParams() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3084, new Class[0], List.class);
            if (result.isSupported) {
                return (List) result.result;
            }
            List<ApiPerformer.Param> params = new ArrayList<ApiPerformer.Param>();
            params.add(new ApiPerformer.Param() {
            });
            return params;
        }

        @Override
        public String getPath() {
            return "oauth2/getuser";
        }
    }

}
