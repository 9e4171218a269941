// Stand-in for the ijkplayer fork's IMediaPlayer interface (tv.danmaku.ijk.media.player.IMediaPlayer).
package tv.danmaku.ijk.media.player;

import android.os.Message;

/**
 * Player interface with its listener types: OnErrorListener, OnCompletionListener and the
 * fork's raw message listener, OnMessageListener (what = 1 prepared, 2 completed, 4 seek
 * complete, 5 video size, 100 error, 200 info with arg1 3 rendering start / 701 / 702 buffering).
 */
public interface IMediaPlayer {

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnMessageListener {
        void onMessage(Message msg, Object extra);
    }

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();
}
