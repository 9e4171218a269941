package cn.com.garmetra.lib.base.stub;

import cn.com.garmetra.lib.base.service.listener.VideoPlayListener;

import java.util.Map;

/**
 * Every VideoPlayListener callback, including size, error, stats and report events, has an empty
 * body. Anything delivered here is dropped without side effects, so it fits wherever a listener is
 * required but no reaction is wanted.
 */
public class NoOpCallback implements VideoPlayListener {
    @Override
    public void onOpened() {

    }

    @Override
    public void onPositionChanged(int i) {

    }

    @Override
    public void onBufferingUpdate(int i, int i2) {

    }

    @Override
    public void onDecoderStatus(int i, String s) {

    }

    @Override
    public void onStallReport(String s) {

    }

    @Override
    public void onStatsEvent(String s, Map<String, String> map) {

    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onDecodeTypeChanged(int i) {

    }

    @Override
    public void onError(int i, int i2) {

    }

    @Override
    public void onUrlChanged(String s) {

    }

    @Override
    public void onEventWithParams(String s, Map<String, String> map) {

    }

    @Override
    public void onBufferingStart() {

    }

    @Override
    public void onReportEvent(String event, Map<String, String> params) {

    }

    @Override
    public void onDurationChanged(int i) {

    }

    @Override
    public void onVideoSize(int i, int i2) {

    }

    @Override
    public void onCompletion() {

    }
}
