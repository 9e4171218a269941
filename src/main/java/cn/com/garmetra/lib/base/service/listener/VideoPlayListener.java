/*
 * Callback contract for a video player. It reports buffering, video size, duration and position
 * changes, URL and decoder changes, errors, preparation, completion, and three string-map event
 * channels.
 */
package cn.com.garmetra.lib.base.service.listener;

import java.util.Map;

public interface VideoPlayListener {

    void onBufferingUpdate(int percent, int position);

    void onVideoSize(int width, int height);

    void onStallReport(String urlInfo);

    void onUrlChanged(String url);

    void onOpened();

    void onBufferingStart();

    void onDecodeTypeChanged(int decodeType);

    void onDurationChanged(int msec);

    void onDecoderStatus(int decoderType, String decoderName);

    void onPositionChanged(int msec);

    /**
     * Errors arrive as two ints, a type and a code, with no Throwable.
     */
    void onError(int errType, int errCode);

    void onCompletion();

    void onPrepared();

    void onEventWithParams(String event, Map<String, String> params);

    void onReportEvent(String event, Map<String, String> params);

    void onStatsEvent(String event, Map<String, String> params);
}
