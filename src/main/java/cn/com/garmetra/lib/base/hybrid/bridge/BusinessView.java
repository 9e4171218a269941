/*
 * Declares what a hybrid page view offers to the script bridge. This covers titles, opening web or
 * native pages, closing and going back, and registering JS event handlers. It also covers
 * answering JS calls through callbackJs, loading and error states, reload, cookies and removing
 * views by id. Only the signatures are given, so behaviour depends on each implementation.
 */
package cn.com.garmetra.lib.base.hybrid.bridge;

import com.sina.hybridlib.hybridmarker.HybridMarker;
import com.sina.news.jsbridge.JsBridgeCallback;

import java.util.Map;

public interface BusinessView extends HybridMarker {

    void setTitle(String title);

    /**
     * js注册js事件处理器
     *
     * @param eventName
     * @param callback
     */
    public void registerJsHandler(String eventName, JsBridgeCallback callback);

    /**
     * All options arrive as strings, not typed flags or colors.
     */
    void openWebPage(String url, String topBarVisible, String childWebview,
                     String backgroundColor,
                     String backgroundColorEnd);


    /**
     * 打开h5页面
     */
    public void openWebPageWithOptions(String url, String backbtn, String closebtn, String padding,
                                       String bartext, String backgroundColor, boolean animted);

    void openNativePage(String page, String backbtn, String closebtn, String padding,
                        String bartext);

    /**
     * 关闭当前页面
     *
     **/
    public void closePage();

    /**
     * Receives a JS call as a key-value map; what the returned boolean means is left to
     * implementations.
     */
    public boolean handleJsCall(Map<String, Object> map);

    /**
     * Sends jsonData back to the script under the given callback name.
     */
    public void callbackJs(String jsonData, String callback);

    public Object getJsValue(String key);

    public void showError(String error);

    public void showLoading();

    public void hideLoading();

    public void onPageFinished();

    public void reloadPage();

    void setCookie(String url, String cookie);

    public void removeView(String viewId);

    public void goBack();
}
