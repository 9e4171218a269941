/*
 * Plays a saved draft video on the view's preview surface and rewinds it to the start whenever it
 * ends. setupPlayback reads the draft path from the view's intent, gets the video play service,
 * starts the player with a completion callback, and attaches the source only when a path was
 * given. onPause, onResume and onDestroy forward to pause, resume and release on that same
 * service. setupPlayback must therefore run before any of them, or playService is still null.
 */
package cn.com.garmetra.module.record.presenter;

import android.content.Intent;

import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.lib.base.service.IVideoPlayService;
import cn.com.garmetra.lib.base.stub.NoOpCallback;
import cn.com.garmetra.module.record.contract.PreviewSurfaceView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sn.lib.utils.StringUtils;

public class PreviewVideoPresenter extends BaseBiuBiuPresenter<PreviewSurfaceView> {
    /**
     * Hook for the Robust hot-patch library: when a patch handles a method, PatchProxy reports
     * isSupported and the method returns before running its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private String draftPath;
    private IVideoPlayService playService;

    public void setupPlayback() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2272, new Class[0], void.class).isSupported) {
            return;
        }
        Intent intent = view.getIntent();
        // Null when the intent carries no such extra; the check below then skips setting a data
        // source.
        draftPath = intent.getStringExtra("KEY_VIDEO_Draft");
        playService = getService(IVideoPlayService.class);
        // Uses the application context, so the player does not hold on to the view's own context.
        playService.initPlayer(view.getContext().getApplicationContext(), new NoOpCallback() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onOpened() {
            }

            @Override
            public void onCompletion() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2277, new Class[0], void.class).isSupported) {
                    return;
                }
                // Rewinds to position 0 when playback reaches the end.
                playService.seekTo(0);
            }
        });
        // A null or empty path leaves the player initialised but with nothing to play.
        if (!StringUtils.isEmpty(draftPath)) {
            playService.setDataSource(draftPath, view.getPreviewSurface());
        }
    }

    @Override
    public void onPause() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2273, new Class[0], void.class).isSupported) {
            return;
        }
        super.onPause();
        playService.pause();
    }

    @Override
    public void onResume() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2274, new Class[0], void.class).isSupported) {
            return;
        }
        super.onResume();
        playService.resume();
    }

    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2275, new Class[0], void.class).isSupported) {
            return;
        }
        // The player is released before the base teardown runs.
        releasePlayback();
        super.onDestroy();
    }

    public void releasePlayback() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2276, new Class[0], void.class).isSupported) {
            return;
        }
        playService.releaseResources();
    }
}
