package cn.com.garmetra.lib.base.service.listener;

import java.util.Map;

public interface VideoPlayListener {

    /**
     * onSizeChanged and onVideoSize both pass width first, then height.
     */
    void onSizeChanged(int width, int height);

    void onVideoSize(int width, int height);

    void onVideoId(String vid);

    void onUrlChanged(String url);

    void onPrepared();

    void onRenderStart();

    void onBufferUpdate(int percent);

    void onStateChanged(int state);

    void onErrorMessage(int code, String message);

    void onSeekComplete(int msec);

    void onInfo(int what, int buffer);

    void onDetach();

    void onCompletion();

    /**
     * The three event callbacks share one shape: an event name plus string-to-string parameters.
     */
    void onEventWithParams(String event, Map<String, String> params);

    void onReportEvent(String event, Map<String, String> params);

    void onStatsEvent(String event, Map<String, String> params);
}
