/*
 * Forwards JavaScript bridge calls to a BusinessView. Each inner class is a JsBridgeHandler that
 * parses the call's JSON string with Gson or JSONObject, reads named keys and passes them to one
 * view method, doing nothing when the view is null. Replies go through PluginManager.respondWith
 * on success or respondWithData with fallback text; several handlers never use the callback, and
 * ShowModal hands it to the view. @Keep stops the code shrinker from removing or renaming these
 * classes.
 */
package cn.com.garmetra.lib.base.hybrid.plugin;

import android.support.annotation.Keep;

import cn.com.garmetra.lib.base.hybrid.support.PluginManager;
import cn.com.garmetra.lib.base.hybrid.view.BusinessView;
import cn.com.garmetra.lib.base.hybrid.widget.HybridWebView;

import com.sina.news.jsbridge.JsBridgeCallback;
import com.sina.news.jsbridge.JsBridgeHandler;
import com.sn.lib.utils.GsonUtils;
import com.sn.lib.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class HBBusinessPlugin extends HBBasePlugin<BusinessView> {
    /**
     * Hides the inherited mView; every handler here reads this field, set in the constructor,
     * while onAttach and onDetach of the base class act on the inherited one.
     */
    private BusinessView mView;
    @Keep
    public class CloseWindow implements JsBridgeHandler {
        /**
         * Ignores the parameter and sends no reply.
         */
        @Override
        public void handler(String param, final JsBridgeCallback callback) {
            if (mView != null) {
                mView.goBack();
            }
        }
    }

    @Keep
    public class CommentInput implements JsBridgeHandler {
        @Override
        public void handler(String param, JsBridgeCallback callback) {
            // Gson returns JSON numbers as Double, so these keys must hold strings for the String
            // casts to succeed.
            Map map = GsonUtils.fromJson(param, HashMap.class);
            String commentId = (String) map.get("commentId");
            String toMid = (String) map.get("toMid");
            String nick = (String) map.get("nick");
            String commentUserId = (String) map.get("commentUserId");
            String videoUserId = (String) map.get("videoUserId");
            if (mView != null) {
                // The argument order differs from the order of extraction: the two user ids come
                // first.
                mView.onJsMessage(commentUserId, videoUserId, commentId, toMid, nick);
            }
        }
    }

    // 收藏点击
    @Keep
    public class Favorites implements JsBridgeHandler {
        @Override
        public void handler(String s, JsBridgeCallback jsBridgeCallback) {
            // uid and vid must be JSON strings; the result is logged before it is forwarded.
            Map map = GsonUtils.fromJson(s, HashMap.class);
            String uid = (String) map.get("uid");
            String vid = (String) map.get("vid");
            LogUtils.debug("HBBusinessPlugin", "Favorites==uid " + uid + "vid " + vid);
            if (mView != null) {
                mView.onJsCallback(uid, vid);
            }
        }
    }

    // 关注点击
    @Keep
    public class Follow implements JsBridgeHandler {

        @Override
        public void handler(String s, JsBridgeCallback jsBridgeCallback) {
            Map map = GsonUtils.fromJson(s, HashMap.class);
            // Reads the key targetd as written; String.valueOf turns a missing key into the text
            // null rather than a null reference.
            String targetId = String.valueOf(map.get("targetd"));
            String action = String.valueOf(map.get("action"));
            LogUtils.debug("HBBusinessPlugin", "Follow==targetId " + targetId + "action " + action);
            if (mView != null) {
                mView.onNativeEvent(targetId, action);
            }
        }
    }

    // 分享
    @Keep
    public class Share implements JsBridgeHandler {

        @Override
        public void handler(String s, JsBridgeCallback jsBridgeCallback) {
            try {
                Map map = GsonUtils.fromJson(s, HashMap.class);
                // Missing keys default to empty text, and the introduction key becomes desc.
                // isOwner must be a JSON boolean and defaults to false. Any cast or parse failure
                // is caught below, which skips the view call.
                String title = map.containsKey("title") ? (String) map.get("title") : "";
                String url = map.containsKey("url") ? (String) map.get("url") : "";
                String pic = map.containsKey("pic") ? (String) map.get("pic") : "";
                String desc = map.containsKey("introduction") ? (String) map.get("introduction") : "";
                String type = map.containsKey("type") ? (String) map.get("type") : "";
                boolean isOwner = map.containsKey("isOwner") && (boolean) map.get("isOwner");
                String musicId = map.containsKey("musicId") ? (String) map.get("musicId") : "";
                LogUtils.debug("HBBusinessPlugin", "OpenShare==title " + title + "url " + url + "pic " + pic + "type " + type + "isOwner " + isOwner + "musicId " + musicId + "introduction " + desc);
                if (mView != null) {
                    // musicId is passed before isOwner, not in the order they were read.
                    mView.handleOpenDetail(title, url, pic, desc, type, musicId, isOwner);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Keep
    public class LogAction implements JsBridgeHandler {

        @Override
        public void handler(String s, JsBridgeCallback jsBridgeCallback) {
            // Ignores the parameter and sends no reply.
            if (mView != null) {
                mView.onNetworkChanged();
            }
        }
    }

    // modal dialog
    @Keep
    public class ShowModal implements JsBridgeHandler {

        @Override
        public void handler(String s, JsBridgeCallback jsBridgeCallback) {
            if (mView != null) {
                // Passes on the raw JSON and the callback, so the view decides on the reply.
                mView.handleShowAlert(s, jsBridgeCallback);
            }
        }
    }

    @Keep
    public class NavigateTo implements JsBridgeHandler {

        @Override
        public void handler(String s, JsBridgeCallback jsBridgeCallback) {
            try {
                Map<String, String> map = GsonUtils.fromJson(s, HashMap.class);
                String url = (String) map.get("url");
                LogUtils.debug("HBBusinessPlugin", "NavigateTo==url " + url);
                if (mView != null) {
                    // A Map result is sent as it is; anything else is wrapped under result, so a
                    // returned true is sent as a map of result to true.
                    Object obj = mView.invokeNative(url);
                    if (obj instanceof Map) {
                        PluginManager.respondWith(obj, jsBridgeCallback);
                    } else {
                        Map callback = new HashMap();
                        callback.put("result", obj);
                        PluginManager.respondWith(callback, jsBridgeCallback);
                    }
                } else {
                    // With no view, or after any exception, the script still gets an answer with
                    // empty data.
                    PluginManager.respondWithData("", jsBridgeCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
                PluginManager.respondWithData("", jsBridgeCallback);
            }
        }
    }

    @Keep
    public class OnRender implements JsBridgeHandler {

        @Override
        public void handler(String s, JsBridgeCallback jsBridgeCallback) {
            if (mView != null) {
                mView.onLoadStart();
            }
            // Replies even when no view is set.
            PluginManager.respondWith("", jsBridgeCallback);
        }
    }

    @Keep
    public class PageError implements JsBridgeHandler {

        /**
         * Ignores the parameter and sends no reply; HideLoading and PageReload below follow the
         * same pattern.
         */
        @Override
        public void handler(String s, JsBridgeCallback jsBridgeCallback) {
            if (mView != null) {
                mView.onRefresh();
            }
        }
    }

    @Keep
    public class HideLoading implements JsBridgeHandler {

        @Override
        public void handler(String s, JsBridgeCallback jsBridgeCallback) {
            if (mView != null) {
                mView.onRetry();
            }
        }
    }

    @Keep
    public class PageReload implements JsBridgeHandler {

        @Override
        public void handler(String s, JsBridgeCallback jsBridgeCallback) {
            if (mView != null) {
                mView.onEmptyClick();
            }
        }
    }

    @Keep
    public class SetNavigationBarTitle implements JsBridgeHandler {
        @Override
        public void handler(String param, final JsBridgeCallback jsBridgeCallback) {
            try {
                JSONObject jsonObject = new JSONObject(param);
                // JSONObject.get throws JSONException when title is missing, and the catch answers
                // with empty data; otherwise the reply is an empty success.
                String title = (String) jsonObject.get("title");
                if (title != null) {
                    if (mView != null) {
                        mView.onUrlChanged(title);
                    }
                }
                PluginManager.respondWith("", jsBridgeCallback);
            } catch (JSONException e) {
                PluginManager.respondWithData("", jsBridgeCallback);
                e.printStackTrace();
            }
        }

    }

    @Keep
    public class ShowProgressState implements JsBridgeHandler {

        @Override
        public void handler(String s, JsBridgeCallback jsBridgeCallback) {
            try {
                Map<String, String> map = GsonUtils.fromJson(s, HashMap.class);
                // Replies only when something fails; a successful call leaves the callback unused.
                String show = (String) map.get("show");
                if (mView != null) {
                    mView.onDialogResult(show);
                }

            } catch (Exception e) {
                e.printStackTrace();
                PluginManager.respondWithData("", jsBridgeCallback);
            }
        }
    }

    @Keep
    public class ShowWVModal implements JsBridgeHandler {

        @Override
        public void handler(String s, JsBridgeCallback jsBridgeCallback) {
            try {
                Map map = GsonUtils.fromJson(s, Map.class);
                if (mView != null) {
                    // The result of openHybridPage picks the reply: success answers with empty
                    // text, failure with a message that no resource file exists. With no view,
                    // nothing is sent.
                    boolean isSuccess = mView.openHybridPage(map);
                    if (isSuccess) {
                        PluginManager.respondWith("", jsBridgeCallback);
                    } else {
                        PluginManager.respondWithData("没有资源文件", jsBridgeCallback);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                PluginManager.respondWithData("", jsBridgeCallback);
            }
        }
    }

    @Keep
    public class UpdateCollectStatus implements JsBridgeHandler {

        @Override
        public void handler(String s, JsBridgeCallback jsBridgeCallback) {
            try {
                Map<String, String> map = GsonUtils.fromJson(s, HashMap.class);
                // String.valueOf never yields null, so the check below always passes, and a
                // missing key sends the text null.
                String collectAction = String.valueOf(map.get("collectAction"));
                LogUtils.debug("HBBusinessPlugin", "UpdateCollectStatus==collectAction " + collectAction);
                if (collectAction != null) {
                    if (mView != null) {
                        mView.onTitleChanged(collectAction);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Keep
    public class Report implements JsBridgeHandler {

        @Override
        public void handler(String s, JsBridgeCallback jsBridgeCallback) {
            // All five values must be JSON strings for the casts; the log line lists them before
            // they are forwarded.
            Map map = GsonUtils.fromJson(s, HashMap.class);
            String type = (String) map.get("type");
            String mid = (String) map.get("mid");
            String vid = (String) map.get("vid");
            String reasonId = (String) map.get("reasonId");
            String content = (String) map.get("content");

            LogUtils.debug("HBBusinessPlugin", "Report==mid " + mid + "vid " + vid + "type " + type + "reasonId " + reasonId + "content " + content);
            if (mView != null) {
                mView.onJsAction(type, mid, vid, reasonId, content);
            }
        }
    }

    /**
     * Stores the view in this class's own field, which every handler reads; the web view goes to
     * the base class.
     */
    public HBBusinessPlugin(HybridWebView webView, BusinessView businessView) {
        super(webView);
        mView = businessView;
    }

}
