/*
 * Connects a hybrid web page to native features: each inner JsBridgeHandler class takes the page's
 * JSON argument string, performs one action (log reports, clipboard, user info, downloads,
 * key-value storage, HTTP fetch, login, device and network info, toasts) and answers through
 * PluginManager. Success paths use respondWith, and the error and empty branches use
 * respondWithData. The handlers are inner classes, so they share the plugin's web view and its
 * LocalStorage instance. Subscribe registers the plugin with HybridEventBus for a named event, and
 * onEvent then forwards each bus event to the page's hb.core.onEvent handler. onDetach runs
 * onDestroy, which unregisters from the bus and drops the video interceptors that Fetch feeds
 * under the web view's hash code. Most methods first offer the call to PatchProxy and run their
 * own body only when that call is not supported.
 */
package cn.com.garmetra.lib.base.hybrid.plugin;

import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.bean.common.HttpResponse;
import cn.com.garmetra.lib.base.bean.user.UserInfo;
import cn.com.garmetra.lib.base.hybrid.HybridUtils;
import cn.com.garmetra.lib.base.hybrid.HybridRequest;
import cn.com.garmetra.lib.base.hybrid.interceptor.VideoInterceptorManager;
import cn.com.garmetra.lib.base.hybrid.support.HybridEventBus;
import cn.com.garmetra.lib.base.hybrid.support.PluginManager;
import cn.com.garmetra.lib.base.hybrid.util.ClipboardUtils;
import cn.com.garmetra.lib.base.hybrid.util.ZipResOpener;
import cn.com.garmetra.lib.base.hybrid.widget.HybridWebView;
import cn.com.garmetra.lib.base.mvp.observer.BiuBiuObserver;
import cn.com.garmetra.lib.base.net.HttpClient;
import cn.com.garmetra.lib.base.service.IUserService;
import cn.com.garmetra.lib.base.util.NavRouter;

import com.common.lib.model.WorkRunnable;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.log.core.Logger;
import com.sina.http.dispatcher.TaskPriority;
import com.sina.http.model.Progress;
import com.sina.http.progress.task.FileCallback;
import com.sina.http.progress.task.TaskManager;
import com.sina.http.request.GetRequest;
import com.sina.hybridlib.storage.LocalStorage;
import com.sina.news.event.center.EventCenter;
import com.sina.news.event.creator.ProxyProvider;
import com.sina.news.event.creator.bean.HBViewEvent;
import com.sina.news.event.creator.bean.ViewEvent;
import com.sina.news.event.creator.proxy.EventProxyHelper;
import com.sina.news.jsbridge.JsBridgeHandler;
import com.sina.news.jsbridge.JsBridgeCallback;
import com.sina.sngrape.router.Navigator;
import com.sn.lib.utils.FileNameUtils;
import com.sn.lib.utils.GsonUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.NetworkUtils;
import com.sn.lib.utils.NumberUtils;
import com.sn.lib.utils.StringUtils;
import com.sn.lib.utils.ToastUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements HybridEventBus.EventListener so that Subscribe can register the plugin itself as the
 * listener.
 */
public class HBCommonPlugin extends HBBasePlugin implements HybridEventBus.EventListener {
    /**
     * PatchProxy.proxy reads this field at the start of each method below. When the returned
     * result reports isSupported, that result replaces the method body. Each nested class declares
     * its own field of the same name for the same purpose.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    public static String TAG = HBCommonPlugin.class.getSimpleName();
    /**
     * Gson with a deserializer registered for the exact type HashMap<String, Object>. Each
     * top-level member is stored as its raw JsonElement, so nested objects and arrays stay as Gson
     * trees instead of being converted. The handlers reach it as HBCommonPlugin.INSTANCE.
     */
    private static Gson INSTANCE = new GsonBuilder().registerTypeAdapter(new TypeToken<HashMap<String, Object>>() {}.getType(), new JsonDeserializer<HashMap<String, Object>>() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public HashMap<String, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{json, typeOfT, context}, this, changeQuickRedirect, false, 309, new Class[]{JsonElement.class, Type.class, JsonDeserializationContext.class}, HashMap.class);
            if (proxyResult.isSupported) {
                return (HashMap) proxyResult.result;
            }
            HashMap<String, Object> map = new HashMap<>();
            // getAsJsonObject throws IllegalStateException when the input is an array or a
            // primitive, so only a JSON object yields a map.
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), entry.getValue());
            }
            return map;
        }
    }).create();
    /**
     * One LocalStorage per plugin, taken from the application context in the constructor.
     * GetStorageSize, ClearStorage, DeleteStorage, GetStorage and SetStorage all read and write
     * through it.
     */
    private LocalStorage mHybridLocalStorageApi;

    public HBCommonPlugin(HybridWebView hybridWebView) {
        super(hybridWebView);
        this.mHybridLocalStorageApi = LocalStorage.getInstance(AppContext.getInstance());
    }

    /**
     * HybridEventBus calls this for event names that Subscribe registered. The page receives a map
     * with eventName, an empty eventSourceId and the event as eventMsg. It goes to the page's
     * hb.core.onEvent handler with a null callback, so nothing the page returns is read.
     */
    @Override
    public void onEvent(String eventName, Object event) {
        if (!PatchProxy.proxy(new Object[]{eventName, event}, this, changeQuickRedirect, false, 305, new Class[]{String.class, Object.class}, Void.TYPE).isSupported) {
            // The log line includes hashCode so that output from several plugin instances, one per
            // web view, can be told apart.
            Log.i(TAG, "hasCode:" + hashCode() + " eventName:" + eventName + " event:" + GsonUtils.toJson(event));
            Map<String, Object> map = new HashMap<>();
            map.put("eventName", eventName);
            map.put("eventSourceId", "");
            map.put("eventMsg", event);
            this.mWebView.callHandler("hb.core.onEvent", HybridUtils.buildResponse(map), null);
        }
    }

    /**
     * Serialises an event to JSON with GsonUtils, the same conversion that onEvent's log line
     * applies.
     */
    private String transEvent(Object event) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{event}, this, changeQuickRedirect, false, 306, new Class[]{Object.class}, String.class);
        return proxyResult.isSupported ? (String) proxyResult.result : GsonUtils.toJson(event);
    }

    /**
     * Runs onDestroy before the base class detaches, so the bus listener and the interceptors are
     * released first.
     */
    @Override
    public void onDetach() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 307, new Class[0], Void.TYPE).isSupported) {
            onDestroy();
            super.onDetach();
        }
    }

    /**
     * Undoes the registrations this plugin made elsewhere: the HybridEventBus listener added by
     * Subscribe and the video interceptors that Fetch feeds. The key must equal the
     * Integer.valueOf(mWebView.hashCode()) used in Fetch's onSuccess, or those entries would stay
     * registered.
     */
    public void onDestroy() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 308, new Class[0], Void.TYPE).isSupported) {
            HybridEventBus.getInstance().unregister(this);
            VideoInterceptorManager.getInstance().removeInterceptors(Integer.valueOf(this.mWebView.hashCode()));
        }
    }

    /**
     * Turns a page log report into an HBViewEvent and sends it to EventCenter, first merging in
     * the native page context when the web view provides one. The input is a JSON object whose msg
     * member holds the event. Any parse failure is caught and printed, and this handler never
     * replies through function.
     */
    public class LogReport implements JsBridgeHandler {
        public static ChangeQuickRedirect changeQuickRedirect;

        public LogReport() {
        }

        @Override
        public void handler(String data, JsBridgeCallback function) {
            if (!PatchProxy.proxy(new Object[]{data, function}, this, changeQuickRedirect, false, 326, new Class[]{String.class, JsBridgeCallback.class}, Void.TYPE).isSupported) {
                // Every report is logged with its raw data before parsing, including empty ones,
                // which are then ignored.
                Logger.i("<jsc> HBLogReportPlugin hb.core.logReport: handler data = " + data);
                if (!TextUtils.isEmpty(data)) {
                    try {
                        HashMap<String, String> stringMap = (HashMap) HBCommonPlugin.INSTANCE.fromJson(data, HashMap.class);
                        String msg = null;
                        if (stringMap != null) {
                            // Only the msg member is serialised again, so it can be parsed a
                            // second time as HBViewEvent. When msg is absent, Gson's toJson(null)
                            // gives the text null. msg is therefore non-null here, and the
                            // following fromJson returns null, which takes the early return.
                            msg = HBCommonPlugin.INSTANCE.toJson(stringMap.get("msg"));
                        }
                        if (msg != null) {
                            HBViewEvent event = HBCommonPlugin.INSTANCE.fromJson(msg, HBViewEvent.class);
                            if (event != null) {
                                // Only a web view that is a ProxyProvider carries native page
                                // context. onAttach runs on its proxy before EventProxyHelper
                                // reads the ViewEvent.
                                if (HBCommonPlugin.this.mWebView instanceof ProxyProvider) {
                                    HBCommonPlugin.this.mWebView.getProxy().onAttach();
                                    ViewEvent viewEvent = EventProxyHelper.getViewEvent((ProxyProvider) HBCommonPlugin.this.mWebView);
                                    if (viewEvent != null) {
                                        event.setPageName(viewEvent.getPageName());
                                        event.setPageId(viewEvent.getPageId());
                                        // The native path goes first. A page view path of home and
                                        // an event path of banner merge to home,banner. The native
                                        // stacks are then appended after the event's own.
                                        event.setViewpath(viewEvent.getViewpath() + "," + event.getViewpath());
                                        event.getStacks().addAll(viewEvent.getStacks());
                                    }
                                }
                                EventCenter.get().send(event);
                            } else {
                                // An event that parses to null is dropped without reaching
                                // EventCenter.
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Checks a page log action by its ek and method members. A missing member becomes the text
     * null through String.valueOf, and that text is not empty. So only an empty string value
     * reaches the respondWithData branch, and input that is not valid JSON also ends there through
     * the catch.
     */
    public class LogAction implements JsBridgeHandler {
        public static ChangeQuickRedirect changeQuickRedirect;

        public LogAction() {
        }

        @Override
        public void handler(String data, JsBridgeCallback function) {
            if (!PatchProxy.proxy(new Object[]{data, function}, this, changeQuickRedirect, false, 325, new Class[]{String.class, JsBridgeCallback.class}, Void.TYPE).isSupported) {
                try {
                    Map<String, Object> stringMap = (Map) GsonUtils.fromJson(data, HashMap.class);
                    String ek = String.valueOf(stringMap.get("ek"));
                    String type = String.valueOf(stringMap.get("method"));
                    Map<String, Object> attr = (Map) stringMap.get("attr");
                    if (TextUtils.isEmpty(ek) || TextUtils.isEmpty(type)) {
                        PluginManager.respondWithData("", function);
                    } else {
                        PluginManager.respondWith("", function);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PluginManager.respondWithData("", function);
                }
            }
        }
    }

    /**
     * Replies with a map holding the system clipboard text under the key data. Any exception while
     * reading or serialising replies with respondWithData instead.
     */
    public class GetClipboardData implements JsBridgeHandler {
        public static ChangeQuickRedirect changeQuickRedirect;

        public GetClipboardData() {
        }

        @Override
        public void handler(String data, JsBridgeCallback function) {
            if (!PatchProxy.proxy(new Object[]{data, function}, this, changeQuickRedirect, false, 319, new Class[]{String.class, JsBridgeCallback.class}, Void.TYPE).isSupported) {
                try {
                    String text = ClipboardUtils.getClipboardText();
                    Map<String, String> map = new HashMap<>();
                    map.put("data", text);
                    PluginManager.respondWith(GsonUtils.toJson(map), function);
                } catch (Exception e) {
                    PluginManager.respondWithData("", function);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies the data member to the clipboard under the label hybrid. org.json's optString yields
     * an empty string when data is absent, so an empty clip is copied rather than failing. Input
     * that is not a JSON object throws JSONException and falls through to respondWithData.
     */
    public class SetClipboardData implements JsBridgeHandler {
        public static ChangeQuickRedirect changeQuickRedirect;

        public SetClipboardData() {
        }

        @Override
        public void handler(String data, JsBridgeCallback function) {
            if (!PatchProxy.proxy(new Object[]{data, function}, this, changeQuickRedirect, false, 330, new Class[]{String.class, JsBridgeCallback.class}, Void.TYPE).isSupported) {
                try {
                    ClipboardUtils.copyToClipboard("hybrid", new JSONObject(data).optString("data"));
                    PluginManager.respondWith("", function);
                } catch (Exception e) {
                    PluginManager.respondWithData("", function);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Looks up IUserService through Navigator and passes the UserInfo object itself to
     * respondWith. If either the service or its user is null, the reply is respondWithData with an
     * empty string.
     */
    public class GetUserInfo implements JsBridgeHandler {
        public static ChangeQuickRedirect changeQuickRedirect;

        public GetUserInfo() {
        }

        @Override
        public void handler(String data, JsBridgeCallback function) {
            if (!PatchProxy.proxy(new Object[]{data, function}, this, changeQuickRedirect, false, 324, new Class[]{String.class, JsBridgeCallback.class}, Void.TYPE).isSupported) {
                IUserService userService = Navigator.getInstance().getService(IUserService.class);
                if (userService != null) {
                    UserInfo userInfo = userService.getUserInfo();
                    if (userInfo != null) {
                        LogUtils.d("GetUserInfo", "userInfo== " + userInfo);
                        PluginManager.respondWith(userInfo, function);
                        return;
                    }
                }
                PluginManager.respondWithData("", function);
            }
        }
    }

    /**
     * Downloads fileUrl into the app's external cache folder at low priority. It replies once per
     * outcome: savedFilePath on finish, and respondWithData on error, on removal of the task, or
     * on any exception during setup.
     */
    public class DownloadFile implements JsBridgeHandler {
        public static ChangeQuickRedirect changeQuickRedirect;

        public DownloadFile() {
        }

        @Override
        public void handler(String data, final JsBridgeCallback function) {
            if (!PatchProxy.proxy(new Object[]{data, function}, this, changeQuickRedirect, false, 312, new Class[]{String.class, JsBridgeCallback.class}, Void.TYPE).isSupported) {
                try {
                    Map<String, Object> stringMap = (Map) GsonUtils.fromJson(data, HashMap.class);
                    // fileName and filePath are checked for null before conversion, so an absent
                    // member stays null and takes the defaults below. fileUrl is converted
                    // directly, so an absent one becomes the text null.
                    String fileName = stringMap.get("fileName") == null ? null : String.valueOf(stringMap.get("fileName"));
                    String filePath = stringMap.get("filePath") == null ? null : String.valueOf(stringMap.get("filePath"));
                    String fileUrl = String.valueOf(stringMap.get("fileUrl"));
                    // The page's folder and name stay inside the app's external cache folder.
                    File cacheDir = HBCommonPlugin.this.mWebView.getContext().getExternalCacheDir();
                    // getExternalCacheDir returns null when external storage is unavailable. The
                    // dereference here then throws, and the catch replies with respondWithData.
                    String saveFolder = cacheDir.getAbsolutePath();
                    if (!StringUtils.isEmpty(filePath)) {
                        // Example: with cache folder C, a filePath of audio and a fileName of
                        // a.mp3, the target is C/audio/a.mp3. Without a filePath the file goes
                        // straight into C.
                        saveFolder = new File(cacheDir, filePath).getPath();
                    }
                    String saveName = fileName;
                    if (StringUtils.isEmpty(fileName)) {
                        // Without a fileName, the name comes from FileNameUtils.generateFileName
                        // with an .mp3 extension, whatever content the URL serves.
                        saveName = FileNameUtils.generateFileName(".mp3");
                    }
                    // The check runs on the folder and name joined together, so both parts count.
                    // On failure the reply is sent and no download task is created.
                    if (!ZipResOpener.isInsideDir(cacheDir.getPath(), new File(saveFolder, saveName))) {
                        PluginManager.respondWithData("", function);
                        return;
                    }
                    GetRequest<File> request = new GetRequest(fileUrl);
                    request.priority(TaskPriority.LOW);
                    // The task is keyed by fileUrl. Folder and name are applied after the callback
                    // is registered but before start. onStart and onProgress are empty, so the
                    // page hears nothing until the download ends.
                    TaskManager.getInstance().createTask(fileUrl, request).register(new FileCallback(fileUrl) {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void onStart(Progress progress) {
                        }

                        @Override
                        public void onProgress(Progress progress) {
                        }

                        @Override
                        public void onFinish(File file, Progress progress) {
                            if (!PatchProxy.proxy(new Object[]{file, progress}, this, changeQuickRedirect, false, 314, new Class[]{File.class, Progress.class}, Void.TYPE).isSupported) {
                                Map<String, String> dataReady = new HashMap<>();
                                // Replies with the absolute path of the saved file under the key
                                // savedFilePath.
                                dataReady.put("savedFilePath", file.getAbsolutePath());
                                PluginManager.respondWith(dataReady, function);
                            }
                        }

                        @Override
                        public void onError(Progress progress) {
                            if (!PatchProxy.proxy(new Object[]{progress}, this, changeQuickRedirect, false, 313, new Class[]{Progress.class}, Void.TYPE).isSupported) {
                                PluginManager.respondWithData("", function);
                            }
                        }

                        @Override
                        public void onRemove(Progress progress) {
                            if (!PatchProxy.proxy(new Object[]{progress}, this, changeQuickRedirect, false, 315, new Class[]{Progress.class}, Void.TYPE).isSupported) {
                                PluginManager.respondWithData("", function);
                            }
                        }
                    }).setFolder(saveFolder).fileName(saveName).save().start();
                } catch (Exception e) {
                    e.printStackTrace();
                    PluginManager.respondWithData("", function);
                }
            }
        }
    }

    /**
     * Adds this plugin as the HybridEventBus listener for eventName, after which onEvent forwards
     * matching events to the page. Calls for several names all register the same plugin, and the
     * unregister in onDestroy removes it. The reply is an empty object on both paths: respondWith
     * on success and respondWithData on failure.
     */
    public class Subscribe implements JsBridgeHandler {
        public static ChangeQuickRedirect changeQuickRedirect;

        public Subscribe() {
        }

        @Override
        public void handler(String data, JsBridgeCallback function) {
            if (!PatchProxy.proxy(new Object[]{data, function}, this, changeQuickRedirect, false, 333, new Class[]{String.class, JsBridgeCallback.class}, Void.TYPE).isSupported) {
                try {
                    // A missing eventName becomes the text null and is registered under that name.
                    String eventName = String.valueOf(((Map) GsonUtils.fromJson(data, HashMap.class)).get("eventName"));
                    HybridEventBus.getInstance().addListener(eventName, HBCommonPlugin.this);
                    PluginManager.respondWith(new Object(), function);
                } catch (Exception e) {
                    e.printStackTrace();
                    PluginManager.respondWithData(new Object(), function);
                }
            }
        }
    }

    /**
     * A negative size from LocalStorage takes respondWithData. Zero or more is sent as a string,
     * for example 42 becomes "42" and an empty store gives "0".
     */
    public class GetStorageSize implements JsBridgeHandler {
        public static ChangeQuickRedirect changeQuickRedirect;

        public GetStorageSize() {
        }

        @Override
        public void handler(String data, JsBridgeCallback function) {
            if (!PatchProxy.proxy(new Object[]{data, function}, this, changeQuickRedirect, false, 322, new Class[]{String.class, JsBridgeCallback.class}, Void.TYPE).isSupported) {
                int storageSize = HBCommonPlugin.this.mHybridLocalStorageApi.getSize();
                if (storageSize < 0) {
                    PluginManager.respondWithData("", function);
                } else {
                    PluginManager.respondWith(storageSize + "", function);
                }
            }
        }
    }

    /**
     * Clears every entry in the shared LocalStorage. It always replies with respondWith, because
     * clear returns nothing to check.
     */
    public class ClearStorage implements JsBridgeHandler {
        public static ChangeQuickRedirect changeQuickRedirect;

        public ClearStorage() {
        }

        @Override
        public void handler(String data, JsBridgeCallback function) {
            if (!PatchProxy.proxy(new Object[]{data, function}, this, changeQuickRedirect, false, 310, new Class[]{String.class, JsBridgeCallback.class}, Void.TYPE).isSupported) {
                HBCommonPlugin.this.mHybridLocalStorageApi.clear();
                PluginManager.respondWith("", function);
            }
        }
    }

    /**
     * Parses into a plain Map rather than a HashMap. A missing key member is passed on as the text
     * null. Only a positive result from remove counts as success; zero or a negative value replies
     * with respondWithData.
     */
    public class DeleteStorage implements JsBridgeHandler {
        public static ChangeQuickRedirect changeQuickRedirect;

        public DeleteStorage() {
        }

        @Override
        public void handler(String data, JsBridgeCallback function) {
            if (!PatchProxy.proxy(new Object[]{data, function}, this, changeQuickRedirect, false, 311, new Class[]{String.class, JsBridgeCallback.class}, Void.TYPE).isSupported) {
                try {
                    String key = String.valueOf(GsonUtils.fromJson(data, Map.class).get("key"));
                    int removeStatus = HBCommonPlugin.this.mHybridLocalStorageApi.remove(key);
                    if (removeStatus > 0) {
                        PluginManager.respondWith("", function);
                    } else {
                        PluginManager.respondWithData("", function);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PluginManager.respondWithData("", function);
                }
            }
        }
    }

    /**
     * Replies with whatever LocalStorage.get returns for the key, passed unchanged to respondWith.
     * Only a thrown exception, such as from unparseable input, reaches respondWithData.
     */
    public class GetStorage implements JsBridgeHandler {
        public static ChangeQuickRedirect changeQuickRedirect;

        public GetStorage() {
        }

        @Override
        public void handler(String data, JsBridgeCallback function) {
            if (!PatchProxy.proxy(new Object[]{data, function}, this, changeQuickRedirect, false, 321, new Class[]{String.class, JsBridgeCallback.class}, Void.TYPE).isSupported) {
                try {
                    String key = String.valueOf(((Map) GsonUtils.fromJson(data, HashMap.class)).get("key"));
                    PluginManager.respondWith(HBCommonPlugin.this.mHybridLocalStorageApi.get(key), function);
                } catch (Exception e) {
                    e.printStackTrace();
                    PluginManager.respondWithData("", function);
                }
            }
        }
    }

    /**
     * Stores value under key with an expiry time and replies with the status from put. Key and
     * value both pass through String.valueOf, so a missing value is stored as the text null.
     */
    public class SetStorage implements JsBridgeHandler {
        public static ChangeQuickRedirect changeQuickRedirect;

        public SetStorage() {
        }

        @Override
        public void handler(String data, JsBridgeCallback function) {
            if (!PatchProxy.proxy(new Object[]{data, function}, this, changeQuickRedirect, false, 331, new Class[]{String.class, JsBridgeCallback.class}, Void.TYPE).isSupported) {
                try {
                    Map<String, Object> stringMap = (Map) GsonUtils.fromJson(data, HashMap.class);
                    String key = String.valueOf(stringMap.get("key"));
                    String value = String.valueOf(stringMap.get("value"));
                    // expireTime is read through parseDouble and truncated because a JSON number
                    // can arrive as a Double whose text looks like 3600.0, which Long.parseLong
                    // would reject. 3600.0 becomes 3600 and 1.9 becomes 1. A missing expireTime
                    // becomes the text null, parseDouble throws, and the catch replies with
                    // respondWithData.
                    Long expTime = Long.valueOf((long) Double.parseDouble(String.valueOf(stringMap.get("expireTime"))));
                    Integer status = Integer.valueOf(HBCommonPlugin.this.mHybridLocalStorageApi.put(key, value, expTime.longValue()));
                    // status is the int that LocalStorage.put returns, passed to the page
                    // unchanged.
                    PluginManager.respondWith(status, function);
                } catch (Exception e) {
                    e.printStackTrace();
                    PluginManager.respondWithData("", function);
                }
            }
        }
    }

    /**
     * Runs an HTTP request, described by the url, method and data members, through HttpClient and
     * replies with the response plus the request's status code. On success the response data is
     * also offered to VideoInterceptorManager under this web view's hash code.
     */
    public class Fetch implements JsBridgeHandler {
        public static ChangeQuickRedirect changeQuickRedirect;

        public Fetch() {
        }

        @Override
        public void handler(String data, final JsBridgeCallback function) {
            if (!PatchProxy.proxy(new Object[]{data, function}, this, changeQuickRedirect, false, 316, new Class[]{String.class, JsBridgeCallback.class}, Void.TYPE).isSupported) {
                try {
                    Map<String, Object> map = (Map) GsonUtils.fromJson(data, HashMap.class);
                    String url = (String) map.get("url");
                    LogUtils.d("Fetch", "url= " + url);
                    String method = (String) map.get("method");
                    Map<String, Object> params = (Map) map.get("data");
                    HybridRequest request;
                    // A url that starts with http is set as a full address; any other value goes
                    // to the HybridRequest constructor instead. A missing url throws
                    // NullPointerException here, and the catch replies with respondWithData.
                    if (url.startsWith("http")) {
                        request = new HybridRequest();
                        request.setUrl(url);
                    } else {
                        request = new HybridRequest(url);
                    }
                    if (params != null) {
                        for (Map.Entry<String, Object> entry : params.entrySet()) {
                            if (entry != null) {
                                LogUtils.d("Fetch", "Key = " + entry.getKey() + ", Value = " + entry.getValue());
                                // Only the exact text POST sends the data as post parameters. Any
                                // other method, including post in lower case or no method, sends
                                // them as query parameters. Values pass through String.valueOf, so
                                // nested objects arrive as their toString form.
                                if ("POST".equals(method)) {
                                    request.addPostParam(entry.getKey(), String.valueOf(entry.getValue()));
                                } else {
                                    request.addParam(entry.getKey(), String.valueOf(entry.getValue()));
                                }
                            }
                        }
                    }
                    // 1 stands for POST and 0 for every other method, matching the parameter
                    // choice above.
                    request.setMethod("POST".equals(method) ? 1 : 0);
                    // The observer reads the status code from this same request object once the
                    // response arrives.
                    final HybridRequest api = request;
                    HttpClient.getInstance().rxRequest(request).subscribe(new BiuBiuObserver<Object>() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void onSuccess(HttpResponse response, Object data) {
                            if (!PatchProxy.proxy(new Object[]{response, data}, this, changeQuickRedirect, false, 317, new Class[]{HttpResponse.class, Object.class}, Void.TYPE).isSupported) {
                                Map<String, Object> dataReady = new HashMap<>();
                                dataReady.put("data", response);
                                // statusCode comes from the request object, not from the
                                // HttpResponse; the whole response goes under data.
                                dataReady.put("statusCode", api.getStatusCode());
                                PluginManager.respondWith(dataReady, function);
                                // The reply is sent before interception, so the page has its
                                // answer even if the interceptor throws. The key matches the one
                                // onDestroy removes.
                                VideoInterceptorManager.getInstance().intercept(Integer.valueOf(HBCommonPlugin.this.mWebView.hashCode()), api, response.getData());
                            }
                        }

                        @Override
                        public void onError(HttpResponse response, String errorCode, String msg) {
                            if (!PatchProxy.proxy(new Object[]{response, errorCode, msg}, this, changeQuickRedirect, false, 318, new Class[]{HttpResponse.class, String.class, String.class}, Void.TYPE).isSupported) {
                                PluginManager.respondWithData("", function);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    PluginManager.respondWithData("", function);
                }
            }
        }
    }

    /**
     * Replies with an empty respondWith without reading data or touching the user service.
     */
    public class Logout implements JsBridgeHandler {
        public static ChangeQuickRedirect changeQuickRedirect;

        public Logout() {
        }

        @Override
        public void handler(String data, JsBridgeCallback function) {
            if (!PatchProxy.proxy(new Object[]{data, function}, this, changeQuickRedirect, false, 329, new Class[]{String.class, JsBridgeCallback.class}, Void.TYPE).isSupported) {
                PluginManager.respondWith("", function);
            }
        }
    }

    /**
     * With an IUserService available, the reply is deferred into a WorkRunnable handed to
     * runIfLogin. It is sent only when that runnable runs, carrying the current UserInfo. Without
     * the service, NavRouter.goLogin is called and no reply is made here.
     */
    public class Login implements JsBridgeHandler {
        public static ChangeQuickRedirect changeQuickRedirect;

        public Login() {
        }

        @Override
        public void handler(String data, final JsBridgeCallback function) {
            if (!PatchProxy.proxy(new Object[]{data, function}, this, changeQuickRedirect, false, 327, new Class[]{String.class, JsBridgeCallback.class}, Void.TYPE).isSupported) {
                final IUserService userService = Navigator.getInstance().getService(IUserService.class);
                if (userService != null) {
                    userService.runIfLogin(new WorkRunnable(new Runnable() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void run() {
                            if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 328, new Class[0], Void.TYPE).isSupported) {
                                LogUtils.d("Login", GsonUtils.toJson(userService.getUserInfo()));
                                PluginManager.respondWith(userService.getUserInfo(), function);
                            }
                        }
                    }));
                } else {
                    NavRouter.goLogin();
                }
            }
        }
    }

    /**
     * Replies with a JSON string holding the device model, a pixel ratio, the language, the SDK
     * level, the platform and PluginManager.version. The model goes under the key modal.
     */
    public class GetSystemInfo implements JsBridgeHandler {
        public static ChangeQuickRedirect changeQuickRedirect;

        public GetSystemInfo() {
        }

        @Override
        public void handler(String data, JsBridgeCallback function) {
            double pixelRatio;
            if (!PatchProxy.proxy(new Object[]{data, function}, this, changeQuickRedirect, false, 323, new Class[]{String.class, JsBridgeCallback.class}, Void.TYPE).isSupported) {
                Build build = new Build();
                DisplayMetrics displayMetrics = HBCommonPlugin.this.mWebView.getContext().getResources().getDisplayMetrics();
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;
                // Since width is an int, any positive width passes this test. A zero or negative
                // width gives a ratio of 1.0 instead of dividing by it.
                if (((double) width) > 0.11d) {
                    pixelRatio = height / width;
                } else {
                    pixelRatio = 1.0d;
                }
                JSONObject systemJson = new JSONObject();
                try {
                    systemJson.put("modal", Build.MODEL);
                    systemJson.put("pixelRatio", pixelRatio);
                    systemJson.put("language", Locale.getDefault().getLanguage());
                    systemJson.put("system", Build.VERSION.SDK_INT);
                    systemJson.put("platform", "Android");
                    systemJson.put("SDKVersion", PluginManager.version);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PluginManager.respondWith(systemJson.toString(), function);
            }
        }
    }

    /**
     * Reports none when there is no active network or it is not connected. Otherwise it reports
     * the NetworkInfo type name in lower case, for example WIFI becomes wifi. The reply is a Gson
     * JsonObject with a single networkType member.
     */
    public class GetNetworkType implements JsBridgeHandler {
        public static ChangeQuickRedirect changeQuickRedirect;

        public GetNetworkType() {
        }

        @Override
        public void handler(String data, JsBridgeCallback function) {
            String typeName;
            if (!PatchProxy.proxy(new Object[]{data, function}, this, changeQuickRedirect, false, 320, new Class[]{String.class, JsBridgeCallback.class}, Void.TYPE).isSupported) {
                NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo(HBCommonPlugin.this.mWebView.getContext());
                if (networkInfo == null || !networkInfo.isConnected()) {
                    typeName = "none";
                } else {
                    typeName = networkInfo.getTypeName();
                    if (!TextUtils.isEmpty(typeName)) {
                        typeName = typeName.toLowerCase(Locale.ENGLISH);
                    }
                }
                JsonObject object = new JsonObject();
                object.addProperty("networkType", typeName);
                PluginManager.respondWith(object, function);
            }
        }
    }

    /**
     * Shows the title as a toast. A duration above 1500 picks the long form, so 2000 is long while
     * 1500 or less is short. A missing title shows the text null. It replies with respondWith once
     * the toast is shown, or with respondWithData if parsing or showing throws.
     */
    public class ShowToast implements JsBridgeHandler {
        public static ChangeQuickRedirect changeQuickRedirect;

        public ShowToast() {
        }

        @Override
        public void handler(String data, JsBridgeCallback function) {
            if (!PatchProxy.proxy(new Object[]{data, function}, this, changeQuickRedirect, false, 332, new Class[]{String.class, JsBridgeCallback.class}, Void.TYPE).isSupported) {
                try {
                    Map<String, Object> map = (Map) GsonUtils.fromJson(data, HashMap.class);
                    String title = String.valueOf(map.get("title"));
                    if (NumberUtils.parseInt(String.valueOf(map.get("duration"))) > 1500) {
                        ToastUtils.showLong(title);
                    } else {
                        ToastUtils.showShort(title);
                    }
                    PluginManager.respondWith("", function);
                } catch (Exception e) {
                    PluginManager.respondWithData("", function);
                    e.printStackTrace();
                }
            }
        }
    }
}
