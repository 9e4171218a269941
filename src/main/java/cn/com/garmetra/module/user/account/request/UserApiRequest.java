/*
 * Adapts an SDK ApiPerformer into a BaseApi request for HttpClient. The constructor copies the
 * performer's result type, normalized method, form params, query params and headers, then keeps
 * the performer itself. getPath reads the path from that performer on each call. userInfo is a
 * separate ParamBuilder slot that BaseSinaRequest fills and SinaAccountClient checks before
 * cancelling the SDK request.
 */
package cn.com.garmetra.module.user.account.request;

import cn.com.garmetra.lib.base.net.BaseApi;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.user.sdk.ApiPerformer;
import com.sina.user.sdk.ParamBuilder;

import java.util.Map;

public class UserApiRequest extends BaseApi {

    public static ChangeQuickRedirect patchRedirect;
    private ParamBuilder userInfo;
    private ApiPerformer sdkRequest;

    public UserApiRequest(ApiPerformer sdkRequest) {
        // The performer's result type becomes the BaseApi response type.
        super(sdkRequest.getResultType());
        setMethod(normalizeType(sdkRequest.getMethod()));
        Map<String, String> postParams = sdkRequest.getFormParams();
        // Null or empty maps are skipped by these helpers, so missing form, query or header data
        // adds nothing.
        addPostParams(postParams);
        Map<String, String> params = sdkRequest.getQueryParams();
        addQueryParams(params);
        Map<String, String> headers = sdkRequest.getHeaders();
        addHeaders(headers);
        // Kept so getPath and the cancel step in SinaAccountClient can reach the performer.
        setSdkRequest(sdkRequest);
    }

    /**
     * 返回 SDK 请求对应的路径
     * @return The api path.
     */
    @Override
    public String getPath() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3102, new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // Read each call, so the path follows the performer rather than a copy taken at
        // construction.
        return sdkRequest.getPath();
    }

    private void addHeaders(Map<String, String> headers) {
        if (PatchProxy.proxy(new Object[]{headers}, this, patchRedirect, false, 3103, new Class[]{Map.class}, void.class).isSupported) {
            return;
        }
        if (headers == null || headers.isEmpty()) {
            return;
        }
        // Each entry is added one by one through BaseApi.addHeader.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            addHeader(entry.getKey(), entry.getValue());
        }
    }

    private void addQueryParams(Map<String, String> params) {
        if (PatchProxy.proxy(new Object[]{params}, this, patchRedirect, false, 3104, new Class[]{Map.class}, void.class).isSupported) {
            return;
        }
        if (params == null || params.isEmpty()) {
            return;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            addQueryParam(entry.getKey(), entry.getValue());
        }
    }

    private void addPostParams(Map<String, String> params) {
        if (PatchProxy.proxy(new Object[]{params}, this, patchRedirect, false, 3105, new Class[]{Map.class}, void.class).isSupported) {
            return;
        }
        if (params == null || params.isEmpty()) {
            return;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            addPostParam(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Set by BaseSinaRequest.request to the params the SDK passed in.
     */
    public void setUserInfo(ParamBuilder userInfo) {
        this.userInfo = userInfo;
    }

    public ParamBuilder getUserInfo() {
        return userInfo;
    }

    public void setSdkRequest(ApiPerformer sdkRequest) {
        this.sdkRequest = sdkRequest;
    }

    public ApiPerformer getSdkRequest() {
        return sdkRequest;
    }

    /**
     * Values 0 to 7 are returned unchanged; anything else, e.g. -1 or 8, falls to the default and
     * becomes 0.
     */
    private static int normalizeType(int method) {
        int out = 0;
        switch (method) {
            case 0:
                out = 0;
                break;
            case 1:
                out = 1;
                break;
            case 2:
                out = 2;
                break;
            case 3:
                out = 3;
                break;
            case 4:
                out = 4;
                break;
            case 5:
                out = 5;
                break;
            case 6:
                out = 6;
                break;
            case 7:
                out = 7;
                break;
            default:
                break;
        }
        return out;
    }

}
