package cn.com.garmetra.system;

import android.app.Activity;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import cn.com.garmetra.lib.base.service.IMusicPlayService;
import cn.com.garmetra.lib.base.service.IVideoListPlayService;
import cn.com.garmetra.lib.base.service.IVideoPlayService;
import cn.com.garmetra.lib.base.service.base.BaseService;
import cn.com.garmetra.lib.base.service.listener.PlayerStateListener;
import cn.com.garmetra.lib.base.service.listener.VideoPlayListener;
import cn.com.garmetra.lib.base.stub.NoOpListener;
import cn.com.garmetra.shadows.ShadowLQMediaPlayer;

import com.sina.sngrape.router.Navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The routed player services (edit preview video, feed list video, music). */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest extends SystemTestBase {

    private static final String CLIP = "http://biubiuvideo1.oss-cn-beijing.aliyuncs.com/seed/video_1.mp4";
    private static final String SONG = "http://biubiuimg1.oss-cn-beijing.aliyuncs.com/seed/music_1.mp3";

    /**
     * Holds the method names from the video proxy or the labels from a music listener, in call
     * order.
     */
    private final List<String> events = new ArrayList<>();

    @After
    public void dropEngines() {
        ShadowLQMediaPlayer.reset();
    }

    /** A shown surface on the home screen, as the edit page has. */
    private SurfaceView surface() {
        Activity home = grantPermissionsAndGoHome(startLauncher());
        SurfaceView view = new SurfaceView(home);
        ((ViewGroup) home.findViewById(android.R.id.content)).addView(view, 720, 1280);
        return view;
    }

    /** Records the names of the video listener calls. */
    private VideoPlayListener videoListener() {
        // A dynamic proxy implements every VideoPlayListener method at once; each call adds its
        // method name and returns null, which suits void methods.
        InvocationHandler record = (proxy, method, args) -> {
            events.add(method.getName());
            return null;
        };
        return (VideoPlayListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{VideoPlayListener.class}, record);
    }

    @Test
    public void videoPlayServiceOpensTheSourcePausesAndResumes() {
        SurfaceView view = surface();
        IVideoPlayService player = Navigator.getInstance().getService(IVideoPlayService.class);
        player.initPlayer(RuntimeEnvironment.getApplication(), videoListener());
        player.setDataSource(CLIP, view);
        // The engine is opened asynchronously, so the test waits until one exists and is playing.
        waitFor(() -> ShadowLQMediaPlayer.lastOpened() != null && ShadowLQMediaPlayer.lastOpened().playing);
        ShadowLQMediaPlayer.Engine engine = ShadowLQMediaPlayer.lastOpened();
        assertEquals(CLIP, engine.path);
        assertTrue(events.contains("onOpened"));

        // The edit page's onPause / onResume.
        player.pause();
        assertFalse(engine.playing);
        player.resume();
        assertTrue(engine.playing);
        player.releaseResources();
        assertFalse(engine.playing);
        // After release the engine is stopped and the service reports a duration of 0.
        assertEquals(0, player.getDuration());
    }

    @Test
    public void listPlayServicePlaysOnlyOnASurfaceAndRebuildsItsPlayerAfterRelease() {
        SurfaceView view = surface();
        IVideoListPlayService player = Navigator.getInstance().getService(IVideoListPlayService.class);
        player.setPlayListener(videoListener());
        player.attachContext(RuntimeEnvironment.getApplication());
        // The home feed shares this service and may have opened its first video already.
        ShadowLQMediaPlayer.Engine feed = ShadowLQMediaPlayer.lastOpened();
        player.setDataSource(CLIP, null);
        idle(500);
        // Without a surface nothing may be opened: after 500 ms the last opened engine is still
        // the feed's.
        assertSame(feed, ShadowLQMediaPlayer.lastOpened());

        player.setDataSource(CLIP, view);
        waitFor(() -> ShadowLQMediaPlayer.lastOpened() != feed && ShadowLQMediaPlayer.lastOpened().playing);
        ShadowLQMediaPlayer.Engine first = ShadowLQMediaPlayer.lastOpened();
        player.pause();
        assertFalse(first.playing);
        player.resume();
        assertTrue(first.playing);

        ((BaseService) player).releaseResources();
        player.setDataSource(CLIP, view);
        waitFor(() -> ShadowLQMediaPlayer.lastOpened() != first && ShadowLQMediaPlayer.lastOpened().playing);
        assertNotSame(first, ShadowLQMediaPlayer.lastOpened());
        player.stop();
        assertFalse(ShadowLQMediaPlayer.lastOpened().playing);
    }

    @Test
    public void musicPlaysReportsProgressAndEndsAndAnUnknownSourceIsAnError() {
        grantPermissionsAndGoHome(startLauncher());
        // Registers a 3000 ms duration with no preparation delay for SONG, so the player can
        // prepare it and getDuration returns 3000.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new ShadowMediaPlayer.MediaInfo(3000, 0));
        IMusicPlayService music = Navigator.getInstance().getService(IMusicPlayService.class);
        List<Integer> progress = new ArrayList<>();
        music.setPlayerListener(new PlayerStateListener() {
            public void onStart() { events.add("start"); }
            public void onProgress(int p) { progress.add(p); }
            public void onMediaError(int curPosition, int duration) { events.add("mediaError"); }
            public void onError(Throwable error) { events.add("error"); }
            public void onPrepared() { events.add("prepared"); }
            public void onInitFailure(Throwable error) { events.add("failure"); }
            public void onComplete() { events.add("complete"); }
        });
        music.playMusic(SONG, false);
        // The start is checked straight after playMusic returns, so it must already be reported by
        // then.
        assertEquals("start", events.get(0));
        assertTrue(music.isPlaying());
        assertEquals(3000, music.getDuration());

        // pause() pauses a playing track, resume() plays it on, with progress updates again.
        music.pause();
        assertFalse(music.isPlaying());
        music.resume();
        assertTrue(music.isPlaying());
        idle(1000);
        assertFalse(progress.isEmpty());
        idle(2500);
        // 1000 ms of playback is enough for a progress report, and 2500 ms more runs past the 3000
        // ms end, so the last event is complete.
        assertEquals("complete", events.get(events.size() - 1));

        events.clear();
        music.playMusic("http://biubiuimg1.oss-cn-beijing.aliyuncs.com/none.mp3", false);
        // No media info is registered for this url, and the listener's only call is onError, with
        // no start before it.
        assertEquals("[error]", events.toString());
        music.releaseResources();
    }

    /** A screen that sets its listener gets a new player; the one another screen looped is released. */
    @Test
    public void aNewListenerReleasesThePlayerOfTheLastOne() {
        grantPermissionsAndGoHome(startLauncher());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The create listener collects the shadow of each MediaPlayer built from here on, in
        // creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        IMusicPlayService music = Navigator.getInstance().getService(IMusicPlayService.class);
        music.setPlayerListener(new NoOpListener());
        music.playMusic(SONG, true);
        music.setPlayerListener(new NoOpListener());
        assertEquals(2, players.size());
        // The second listener brought a second player, and the first, which was looping, is now in
        // END, the state a released player reaches.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        music.releaseResources();
    }
}
