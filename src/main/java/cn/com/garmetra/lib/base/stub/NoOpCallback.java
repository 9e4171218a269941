/*
 * Implements VideoPlayListener with every callback left empty, so an instance can be passed
 * wherever a video play listener is required and all open, buffering, decoder, error, stats and
 * completion events are accepted and ignored.
 */
package cn.com.garmetra.lib.base.stub;

import cn.com.garmetra.lib.base.service.listener.VideoPlayListener;

import java.util.Map;

public class NoOpCallback implements VideoPlayListener {
    @Override
    public void onOpened() {

    }

    @Override
    public void onPositionChanged(int msec) {

    }

    @Override
    public void onBufferingUpdate(int percent, int position) {

    }

    @Override
    public void onDecoderStatus(int decoderType, String decoderName) {

    }

    @Override
    public void onStallReport(String urlInfo) {

    }

    @Override
    public void onStatsEvent(String event, Map<String, String> params) {

    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onDecodeTypeChanged(int decodeType) {

    }

    @Override
    public void onError(int errType, int errCode) {

    }

    @Override
    public void onUrlChanged(String url) {

    }

    /**
     * Event names and parameter maps are never read here, and nothing is stored between calls.
     */
    @Override
    public void onEventWithParams(String event, Map<String, String> params) {

    }

    @Override
    public void onBufferingStart() {

    }

    @Override
    public void onReportEvent(String event, Map<String, String> params) {

    }

    @Override
    public void onDurationChanged(int msec) {

    }

    @Override
    public void onVideoSize(int width, int height) {

    }

    @Override
    public void onCompletion() {

    }
}
