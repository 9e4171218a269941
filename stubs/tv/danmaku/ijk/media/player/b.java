// Stand-in for the ijkplayer fork's obfuscated IMediaPlayer interface (tv.danmaku.ijk.media.player.b).
package tv.danmaku.ijk.media.player;

import android.os.Message;

/**
 * Player interface with its listener types: c = OnErrorListener, b_2 = OnCompletionListener,
 * e = the fork's raw message listener (what = 1 prepared, 2 completed, 4 seek complete,
 * 5 video size, 100 error, 200 info with arg1 3 rendering start / 701 / 702 buffering).
 */
public interface b {

    interface c {
        boolean onError(b mp, int what, int extra);
    }

    interface b_2 {
        void onCompletion(b mp);
    }

    interface e {
        void onMessage(Message msg, Object extra);
    }

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();
}
