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
    public void onPrepared() {

    }

    @Override
    public void onSeekComplete(int i) {

    }

    @Override
    public void onSizeChanged(int i, int i2) {

    }

    @Override
    public void onErrorMessage(int i, String s) {

    }

    @Override
    public void onVideoId(String s) {

    }

    @Override
    public void onStatsEvent(String s, Map<String, String> map) {

    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onBufferUpdate(int i) {

    }

    @Override
    public void onInfo(int i, int i2) {

    }

    @Override
    public void onUrlChanged(String s) {

    }

    @Override
    public void onEventWithParams(String s, Map<String, String> map) {

    }

    @Override
    public void onRenderStart() {

    }

    @Override
    public void onReportEvent(String event, Map<String, String> params) {

    }

    @Override
    public void onStateChanged(int i) {

    }

    @Override
    public void onVideoSize(int i, int i2) {

    }

    @Override
    public void onDetach() {

    }
}
