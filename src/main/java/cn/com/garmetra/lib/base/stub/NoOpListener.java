/*
 * Implements PlayerStateListener with an empty body for every callback, so start, progress, error
 * and completion events are accepted and ignored.
 */
package cn.com.garmetra.lib.base.stub;

import cn.com.garmetra.lib.base.service.listener.PlayerStateListener;

public class NoOpListener implements PlayerStateListener {
    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onMediaError(int duration, int position) {

    }

    @Override
    public void onError(Throwable throwable) {

    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onInitFailure(Throwable throwable) {

    }

    @Override
    public void onComplete() {

    }
}
