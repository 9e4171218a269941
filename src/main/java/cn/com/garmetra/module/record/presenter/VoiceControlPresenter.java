/*
 * Reads the video volume, background volume, music path and edit type from the view's argument
 * bundle, hands them to the view, and drives a music-play service for the background track.
 * attachView fetches the service. startPlayback registers a listener that applies the stored
 * background volume once the track is prepared, then starts the track. The pause, resume and
 * destroy callbacks forward to the service when it exists. startPlayback and setVolume use the
 * service without a null check, so attachView must run first, and loadArguments should run before
 * startPlayback or a volume of 0 and a null path are used.
 */
package cn.com.garmetra.module.record.presenter;

import android.os.Bundle;

import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.lib.base.service.IMusicPlayService;
import cn.com.garmetra.lib.base.stub.NoOpListener;
import cn.com.garmetra.module.record.contract.ParamView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class VoiceControlPresenter extends BaseBiuBiuPresenter<ParamView> {
    /**
     * Each method passes this hook to PatchProxy.proxy; when the result reports isSupported, the
     * method returns without running its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    public int editType;
    private IMusicPlayService musicService;
    private String musicPath;
    private float videoVolume;
    private float bgVolume;

    @Override
    public void attachView(ParamView view) {
        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 2457, new Class[]{ParamView.class},
                void.class).isSupported) {
            return;
        }
        super.attachView(view);
        // This is the only place musicService is assigned.
        musicService = getService(IMusicPlayService.class);
    }

    public void loadArguments() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2458, new Class[0], void.class).isSupported) {
            return;
        }
        Bundle arguments = view.getArguments();
        // With no bundle, every field keeps its default (0 or null) and the view is not updated.
        if (arguments != null) {
            // A missing volume key yields 0; a missing edit type yields 0 from getInt, and a
            // missing path yields null.
            videoVolume = arguments.getFloat("KEY_VIDEO_VOLUME", 0);
            bgVolume = arguments.getFloat("KEY_BG_VOLUME", 0);
            musicPath = arguments.getString("KEY_MUSIC_PATH");
            editType = arguments.getInt("KEY_CONTENT_EDIT_TYPE");
            view.applyParams(editType, videoVolume, bgVolume, musicPath);
        }
    }

    public void startPlayback() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2459, new Class[0], void.class).isSupported) {
            return;
        }
        musicService.setPlayerListener(new NoOpListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onPrepared() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2464, new Class[0],
                        void.class).isSupported) {
                    return;
                }
                // Uses bgVolume as it stands when preparation finishes, so a volume loaded by
                // loadArguments is applied to the started track.
                setVolume(bgVolume);
            }

            @Override
            public void onProgress(int progress) {
            }
        });
        musicService.playMusic(musicPath, true);
    }

    @Override
    public void onPause() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2460, new Class[0], void.class).isSupported) {
            return;
        }
        super.onPause();
        // The lifecycle callbacks may run before attachView has set the service, or after
        // getService returned nothing.
        if (musicService != null) {
            // MusicPlayManager.pause() pauses playback.
            musicService.pause();
        }
    }

    @Override
    public void onResume() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2461, new Class[0], void.class).isSupported) {
            return;
        }
        super.onResume();
        if (musicService != null) {
            // MusicPlayManager.resume() resumes playback.
            musicService.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2462, new Class[0], void.class).isSupported) {
            return;
        }
        super.onDestroy();
        if (musicService != null) {
            musicService.releaseResources();
        }
    }

    public void setVolume(float volume) {
        if (PatchProxy.proxy(new Object[]{new Float(volume)}, this, changeQuickRedirect, false, 2463,
                new Class[]{float.class}, void.class).isSupported) {
            return;
        }
        // Needs attachView to have set musicService.
        musicService.setVolume(volume);
    }
}
