// Stand-in for the native tea_codecs player engine behind com.sina.sinavideo's LQMediaPlayer: it
// opens any URL as a 720x1280 clip of CLIP_MS, reports progress every frame while playing and the
// end of the clip, all through the player's own RecvMessage entry point. It decodes nothing.
package cn.com.garmetra.shadows;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.sina.sinavideo.coreplayer.lqplayer.LQMediaPlayer;
import com.sina.sinavideo.coreplayer.lqplayer.LQMediaPlayerItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@Implements(value = LQMediaPlayer.class, isInAndroidSdk = false)
public class ShadowLQMediaPlayer {

    /** Length of every clip the stand-in opens. */
    public static final int CLIP_MS = 15000;
    private static final int FRAME_MS = 40;

    // The engine's message numbers (LQMediaPlayer.TEA_PLAYER_MSG) and player types (PlayerType).
    private static final int MSG_OPEN_SUCCESS = 4;
    private static final int MSG_CURRENT_POS = 6;
    private static final int MSG_WILL_PLAY = 7;
    private static final int MSG_PLAY_END = 13;
    private static final int MSG_CURRENT_PLAYER_TYPE = 15;
    private static final int HARDWARE_PLAYER = 2;
    private static final int SYSTEM_PLAYER = 4;
    private static final int SOFTWARE_PLAYER = 8;

    private static final Map<Integer, Engine> engines = new HashMap<>();

    /** One native player slot: what it opened, where it is and whether it runs. */
    public static final class Engine implements Runnable {
        final LQMediaPlayer player;
        final Handler handler = new Handler(Looper.getMainLooper());
        int playerType = HARDWARE_PLAYER;
        public String path;
        public int position;
        public boolean playing;
        public int opens;

        Engine(LQMediaPlayer player) {
            this.player = player;
        }

        void play(boolean on) {
            playing = on;
            handler.removeCallbacks(this);
            if (on) {
                handler.postDelayed(this, FRAME_MS);
            }
        }

        /** One frame of playback. */
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            position = Math.min(CLIP_MS, position + FRAME_MS);
            player.RecvMessage(MSG_CURRENT_POS, position, 0, null);
            if (position >= CLIP_MS) {
                playing = false;
                player.RecvMessage(MSG_PLAY_END, 0, 0, null);
            } else {
                handler.postDelayed(this, FRAME_MS);
            }
        }
    }

    /** The engine of the player that opened last, or null. */
    public static synchronized Engine lastOpened() {
        Engine last = null;
        for (Engine e : engines.values()) {
            if (e.path != null && (last == null || e.opens > last.opens)) {
                last = e;
            }
        }
        return last;
    }

    private static synchronized Engine engine(int handle) {
        return engines.get(handle);
    }

    private static int openCount;

    /** Drops every engine; the engines are static, so tests call this when they end. */
    public static synchronized void reset() {
        for (Engine e : engines.values()) {
            e.play(false);
        }
        engines.clear();
        openCount = 0;
    }

    @Implementation
    protected static synchronized boolean native_MoviePlayerCreate(int handle, Object player, int sdk, String model,
            int isX86, int ndk) {
        engines.put(handle, new Engine((LQMediaPlayer) player));
        return true;
    }

    @Implementation
    protected static synchronized boolean native_MoviePlayerRelease(int handle) {
        Engine e = engines.remove(handle);
        if (e != null) {
            e.play(false);
        }
        return true;
    }

    @Implementation
    protected static void native_SelectPlayerType(int handle, int type) {
        Engine e = engine(handle);
        if (e != null) {
            // Unknown leaves the choice to the engine, which takes the hardware decoder.
            e.playerType = type == SOFTWARE_PLAYER || type == SYSTEM_PLAYER ? type : HARDWARE_PLAYER;
        }
    }

    /**
     * Opening reports the decoder first, which makes the player show its view; a SurfaceView shown
     * again gets its surface created (the window system's part), and then the open succeeds.
     */
    @Implementation
    protected static boolean native_OpenMovie(int handle, Object item) {
        final Engine e = engine(handle);
        if (e == null) {
            return false;
        }
        synchronized (ShadowLQMediaPlayer.class) {
            e.path = ((LQMediaPlayerItem) item).path;
            e.position = ((LQMediaPlayerItem) item).startPos;
            e.opens = ++openCount;
        }
        e.player.RecvMessage(MSG_CURRENT_PLAYER_TYPE, e.playerType, 0, null);
        e.handler.post(() -> {
            SurfaceView view = e.player.getDisplayView();
            if (view != null && view.getVisibility() == View.VISIBLE) {
                ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
                for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
                    callback.surfaceCreated(holder);
                }
            }
            e.player.RecvMessage(MSG_OPEN_SUCCESS, 0, 0, null);
        });
        return true;
    }

    @Implementation
    protected static boolean native_StartMovie(int handle) {
        Engine e = engine(handle);
        if (e == null) {
            return false;
        }
        e.play(true);
        e.player.RecvMessage(MSG_WILL_PLAY, 0, 0, null);
        return true;
    }

    @Implementation
    protected static boolean native_PlayMovie(int handle) {
        Engine e = engine(handle);
        if (e != null) {
            e.play(true);
        }
        return e != null;
    }

    @Implementation
    protected static boolean native_PauseMovie(int handle) {
        Engine e = engine(handle);
        if (e != null) {
            e.play(false);
        }
        return e != null;
    }

    /** Seeking buffers the new place and plays on from it (the player pauses it again if paused). */
    @Implementation
    protected static int native_SeekMovie(int handle, int msec) {
        Engine e = engine(handle);
        if (e == null) {
            return -1;
        }
        e.handler.post(() -> {
            e.position = msec;
            e.play(true);
            e.player.RecvMessage(MSG_WILL_PLAY, 0, 0, null);
        });
        return 0;
    }

    @Implementation
    protected static boolean native_StopMovie(int handle) {
        return native_PauseMovie(handle);
    }

    @Implementation
    protected static boolean native_ReleaseMovie(int handle) {
        return native_PauseMovie(handle);
    }

    @Implementation
    protected static int native_GetMovieDuration(int handle) {
        return CLIP_MS;
    }

    @Implementation
    protected static int native_GetMovieWidth(int handle) {
        return 720;
    }

    @Implementation
    protected static int native_GetMovieHeight(int handle) {
        return 1280;
    }
}
