/*
 * Defines the player contract that callers use without depending on an implementation: a source is
 * given through one of the four setDataSource overloads, output goes to a SurfaceView or a
 * Surface, and playback is driven by prepare or prepareAsync, start, pause, seekTo and stop, with
 * reset and release to tear down. Events flow back through the nested single-method listener
 * interfaces, each of which receives the IMediaPlayer that raised it, so one listener object can
 * serve several players.
 */
package com.sina.sinavideo.coreplayer;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.Map;

/**
 * 播放器通用接口, LQMediaPlayer 实现
 */
public interface IMediaPlayer {

    int getVideoWidth();

    int getVideoHeight();

    float getVideoAspectRatio();

    int getDuration();

    int getCurrentPosition();

    /**
     * Two ways to attach output: setDisplay takes a whole SurfaceView, setSurface a bare Surface.
     */
    void setDisplay(SurfaceView view);

    void setDataSource(String path) throws IOException, IllegalArgumentException,
            SecurityException, IllegalStateException;

    void setDataSource(String path, Map<String, String> headers) throws IOException, IllegalArgumentException,
            SecurityException, IllegalStateException;

    void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException,
            SecurityException, IllegalStateException;

    void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException;

    void setSurface(Surface surface);

    void prepare() throws IOException, IllegalStateException;

    /**
     * Unlike prepare, this declares only IllegalStateException, so callers need no IOException
     * handling here.
     */
    void prepareAsync() throws IllegalStateException;

    void start() throws IllegalStateException;

    void stop() throws IllegalStateException;

    void pause() throws IllegalStateException;

    void setScreenOnWhilePlaying(boolean screenOn);

    boolean isPlaying();

    /**
     * The target position is given in milliseconds as an int.
     */
    void seekTo(int msec) throws IllegalStateException;

    void reset();

    void release();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnTimedTextListener(OnTimedTextListener listener);

    /**
     * Left and right channel levels are set separately.
     */
    void setVolume(float leftVolume, float rightVolume);

    void setOnDecoderTypeChangedListener(OnDecoderTypeChangedListener listener);

    /**
     * Takes the lower-case onProgressUpdateListener type declared at the end of this interface.
     */
    void setOnProgressUpdateListener(onProgressUpdateListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
    }

    /**
     * Both onError and onInfo return a boolean and carry two int codes, what and extra.
     */
    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnTimedTextListener {
        void onTimedText(IMediaPlayer mp, String text);
    }

    interface OnDecoderTypeChangedListener {
        void onDecoderTypeChanged(IMediaPlayer mp, int decodeType);
    }

    /**
     * Reports position together with duration, so a listener can draw progress from a single
     * callback.
     */
    interface onProgressUpdateListener {
        void onProgressUpdate(IMediaPlayer mp, int position, int duration);
    }
}
