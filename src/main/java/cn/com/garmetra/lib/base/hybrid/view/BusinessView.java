/*
 * Extends HybridMarker with the callbacks a native page implements for navigation, page lifecycle,
 * dialogs, sharing, reporting and native invocations. The two default methods only pass their
 * arguments on to abstract ones, so implementers supply the seven-argument onJsAction and
 * onJsEvent.
 */
package cn.com.garmetra.lib.base.hybrid.view;

import com.sina.hybridlib.hybridmarker.HybridMarker;
import com.sina.news.jsbridge.JsBridgeCallback;

import java.util.Map;

/**
 * 承载 H5 页面的 native 页面，HBBusinessPlugin 把页面发来的业务调用转给它。
 */
public interface BusinessView extends HybridMarker {

    void goBack();

    void onJsMessage(String commentUserId, String videoUserId, String commentId, String toMid, String nick);

    void onJsCallback(String uid, String vid);

    void onNativeEvent(String targetId, String action);

    /**
     * 打开分享面板（页面的 OpenShare 调用），由 onJsAction 处理
     */
    default void handleOpenDetail(String title, String url, String pic, String desc, String type,
                                  String musicId, boolean isOwner) {
        // Arguments are matched by position, not by name: url goes to content, pic to iconUrl,
        // desc to contentUrl, musicId to channelID and isOwner to status.
        onJsAction(title, url, pic, desc, type, musicId, isOwner);
    }

    void onJsAction(String title, String content, String iconUrl, String contentUrl, String type,
                    String channelID, boolean status);

    void onNetworkChanged();

    void handleShowAlert(String argsJson, JsBridgeCallback jsCallback);

    Object invokeNative(String url);

    void onLoadStart();

    void onRefresh();

    void onRetry();

    void onEmptyClick();

    void onUrlChanged(String url);

    void onDialogResult(String result);

    boolean openHybridPage(Map<String, Object> msg);

    void onTitleChanged(String title);

    /**
     * 举报（页面的 Report 调用），由 onJsEvent 处理
     */
    default void onJsAction(String type, String mid, String vid, String reasonId, String content) {
        // This five-argument overload shares its name with the seven-argument onJsAction; calls
        // are resolved by argument count and types.
        onJsEvent(type, mid, vid, reasonId, content);
    }

    void onJsEvent(String type, String mid, String vid, String reasonId, String content);

    boolean isCacheEnabled();
}
