package cn.com.garmetra.lib.base.service.listener;

import java.util.Map;

public interface VideoPlayListener {

    /**
     * onSizeChanged and onVideoSize both pass width first, then height.
     */
    void onBufferingUpdate(int width, int height);

    void onVideoSize(int width, int height);

    void onStallReport(String vid);

    void onUrlChanged(String url);

    void onOpened();

    void onBufferingStart();

    void onDecodeTypeChanged(int percent);

    void onDurationChanged(int state);

    void onDecoderStatus(int code, String message);

    void onPositionChanged(int msec);

    void onError(int what, int buffer);

    void onCompletion();

    void onPrepared();

    /**
     * The three event callbacks share one shape: an event name plus string-to-string parameters.
     */
    void onEventWithParams(String event, Map<String, String> params);

    void onReportEvent(String event, Map<String, String> params);

    void onStatsEvent(String event, Map<String, String> params);
}
