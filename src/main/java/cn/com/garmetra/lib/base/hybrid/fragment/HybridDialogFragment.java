/*
 * Shows a local HTML page as a dialog over a tinted container, and closes its host activity on a
 * timer. initData turns the intent or the fragment arguments into HybridDialogParams, attaches the
 * plugins, builds the bridge controller and loads the page from a file URL. afterInitView reads
 * the display JSON in the params to set the container color and the display time. A dismiss
 * runnable on the shared handler finishes the activity: onViewCreated arms it for three seconds,
 * and each onLoadStart re-arms it with displayTime or cancels it. When the page is ready, the
 * message is sent to the script with the hb.core.ready event.
 */
package cn.com.garmetra.lib.base.hybrid.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import cn.com.garmetra.lib.base.R;
import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.hybrid.HybridUtils;
import cn.com.garmetra.lib.base.hybrid.bean.HybridDialogParams;
import cn.com.garmetra.lib.base.hybrid.support.PluginManager;
import cn.com.garmetra.lib.base.hybrid.util.HexUtils;
import cn.com.garmetra.lib.base.hybrid.widget.HybridWebView;

import com.sina.hybridlib.HybridPageController;
import com.sina.news.jsbridge.JsBridgeCallback;
import com.sn.lib.utils.GsonUtils;
import com.sn.lib.widgets.base.group.SNRelativeLayout;

import java.util.HashMap;
import java.util.Map;

public class HybridDialogFragment extends BaseHybridFragment {
    /**
     * Auto-dismiss delay in seconds, read from the display JSON; 0 means onLoadStart leaves no
     * timer running.
     */
    private double displayTime = 0;
    private Handler handler = new Handler();
    /**
     * Finishes the host activity only if it exists and is not already finishing, so running again
     * after a manual close does nothing.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            Activity activity = getActivity();
            if (null != activity && !activity.isFinishing()) {
                activity.finish();
            }
        }
    };

    /**
     * Set in initData; sendShowEvent and getPageExtra check it for null, but buildPageUrl and
     * sendReadyEvent read it directly.
     */
    private HybridDialogParams params;

    private SNRelativeLayout container;

    @Override
    public int getLayoutId() {
        return R.layout.hybird_dialog_fragment;
    }

    @Override
    public void initData(Intent intent) {
        // When the fragment is built from arguments, they are copied into a fresh Intent so
        // parseDialogParams reads the same extras either way.
        if (useEmptyArgs()) {
            intent = new Intent();
            intent.putExtras(getArguments());
        }
        params = HybridUtils.parseDialogParams(intent);
        // The message and prefetch URL go into the proxy's extra-info map before the page starts
        // loading.
        Map<String, Object> map = getProxy().getExtraInfo();
        map.put("message", params.getMessage());
        map.put("pre_fetch_url", params.getPreFetchUrl());

        // Plugins and bridge listeners are attached before loadUrl, so they are in place when the
        // page first runs.
        pageManager = new PluginManager(this, webView);
        pageManager.attachPlugins();

        bridge = new HybridPageController.Builder()
                .setContext(AppContext.getContext())
                .setWebView(webView)
                .build();
        bridge.setStateListener(this);
        bridge.setWebViewListener(this);

        webView.loadUrl(buildPageUrl());
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        container = view.findViewById(R.id.hybrid_pop_container);
    }

    @Override
    public void afterInitView(View view) {
        super.afterInitView(view);
        // A transparent web view lets the container color chosen in sendShowEvent show around the
        // page content.
        webView.setBackgroundColor(0);
        sendShowEvent();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Default three-second auto-close; it lasts only until onLoadStart cancels it or replaces
        // it with one based on displayTime.
        handler.postDelayed(dismissRunnable, 3000);
    }

    // Applies the display options (auto-dismiss time, required message, background color and opacity)
    private void sendShowEvent() {
        // Needs both the container from initView and the params from initData; without them the
        // background is left untouched.
        if (null == container || null == params) {
            return;
        }

        if (!TextUtils.isEmpty(params.getDisplay())) {
            try {
                Map map = GsonUtils.fromJson(params.getDisplay(), Map.class);
                try {
                    if (map.get("displayTime") != null) {
                        // Read through String.valueOf because Gson gives numbers as Double; an
                        // unparsable value keeps the previous displayTime.
                        displayTime = Double.valueOf(String.valueOf(map.get("displayTime")));
                    }
                } catch (Exception ignore) {

                }
                try {
                    if (map.get("requireMessage") != null) {
                        // Boolean.valueOf is true only for the text true, in any case; when it is
                        // set and the message is empty, the dialog closes at once.
                        boolean require = Boolean.valueOf(String.valueOf(map.get("requireMessage")));
                        if (require) {
                            if (TextUtils.isEmpty(params.getMessage())) {
                                Activity activity = getActivity();
                                if (null != activity && !activity.isFinishing()) {
                                    activity.finish();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A backgroundColor that is not a string throws ClassCastException here; the outer
                // catch then leaves the container transparent.
                String bgColor = (String) map.get("backgroundColor");
                if (TextUtils.isEmpty(bgColor)) {
                    bgColor = "000000";
                }

                // Defaults to 0.5; a non-numeric opacity throws NumberFormatException and also
                // ends with a transparent container.
                double opacity = Double.valueOf(map.get("opacity") != null ? String.valueOf(map.get("opacity")) : "0.5");

                try {
                    if (!TextUtils.isEmpty(bgColor) && bgColor.startsWith("#")) {
                        bgColor = bgColor.substring(1, bgColor.length());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // For opacity in 0..1 the value becomes the alpha byte of an #AARRGGBB string; 0.5
                // gives (int) 127.5 = 127 (0x7F), placed in front of the six color digits.
                if (opacity >= 0 && opacity <= 1) {
                    int alpha = (int) (opacity * 255);
                    StringBuilder colorBuild = new StringBuilder();
                    colorBuild.append("#");
                    String alphaVal = HexUtils.intToHex(alpha);
                    // Pads the hex alpha to two digits so parseColor gets eight digits; for
                    // example, opacity 0.05 gives alpha 12 (0xC), one digit, so a leading 0 is
                    // added.
                    if (TextUtils.isEmpty(alphaVal)) {
                        colorBuild.append("00");
                    } else if (alphaVal.length() == 1) {
                        colorBuild.append('0').append(HexUtils.intToHex(alpha));
                    } else if (alphaVal.length() == 2) {
                        colorBuild.append(HexUtils.intToHex(alpha));
                    }
                    colorBuild.append(bgColor);
                    int value = Color.parseColor(colorBuild.toString());
                    container.setBackgroundColor(value);
                } else {
                    int value = Color.parseColor("#" + bgColor);
                    container.setBackgroundColor(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
                container.setBackgroundColor(0);
            } catch (Error error) {
                error.printStackTrace();
            }
        } else {
            container.setBackgroundColor(0);
        }
        // Reached on every path past the null guard, including the case with no display JSON and
        // the failure cases.
        container.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    public void onPageReady() {
        sendReadyEvent();
    }

    @Override
    public void sendReadyEvent() {
        // If params is null, the NullPointerException is caught and the map stays empty, so the
        // ready event is still sent.
        Map<String, String> map = new HashMap<String, String>();
        try {
            map.put("message", params.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String json = HybridUtils.buildResponse(map);
        if (webView != null) {
            // The script's reply is ignored.
            webView.callHandler("hb.core.ready", json, new JsBridgeCallback() {
                @Override
                public void onCallBack(String s) {

                }
            });
        }
    }

    private String buildPageUrl() {
        return "file://" + params.getPath();
    }

    @Override
    public void onDestroy() {
        // Removes every pending post, so no finish runs after destroy, and nulls the handler so a
        // later onLoadStart does not reschedule.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
            dismissRunnable = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLoadStart() {
        super.onLoadStart();
        if (null != handler) {
            // Cancels the default timer or an earlier one, so at most one dismiss is pending after
            // each load start.
            handler.removeCallbacks(dismissRunnable);
        }

        // The delay is seconds times 1000: a displayTime of 2.5 schedules the dismiss 2500 ms
        // later.
        if (displayTime != 0 && null != handler) {
            handler.postDelayed(dismissRunnable, (long) (displayTime * 1000));
        }
    }

    @Override
    public String getPageName() {
        return "dialog_hybrid";
    }

    @Override
    public String getPageExtra() {
        return params == null ? null : params.getPath();
    }
}
