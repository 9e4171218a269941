package cn.com.garmetra.feed;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import com.sn.lib.permission.PermissionActivity;
import cn.com.garmetra.module.homepage.ui.activity.HomeActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import apiserver.ApiServer;
import apiserver.Store;
import cn.com.garmetra.AppTestBase;
import cn.com.garmetra.lib.base.service.IUserService;
import com.sina.sngrape.router.Navigator;
import cn.com.garmetra.shadows.ShadowLQMediaPlayer;
import com.sina.sinavideo.coreplayer.lqplayer.LQMediaPlayerConstants;
import cn.com.garmetra.module.play.ui.fragment.PlayFragment;
import cn.com.garmetra.module.play.ui.fragment.VideoFragment;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Reaching the feed the way a person does: launcher, permissions, home, the recommend tab. */
public abstract class FeedTestBase extends AppTestBase {

    protected Activity home;
    protected ActivityController<HomeActivity> homeController;

    /** Seed data again, and the device on Wi-Fi (off Wi-Fi the feed asks before it plays). */
    @Before
    public void freshServerOnWifi() {
        ApiServer.store().reset();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * The router is set up once per JVM with the first test's Application and starts screens from
     * it; point it at this test's Application so screens it opens are seen here.
     */
    @Before
    public void routerOnThisApplication() throws Exception {
        java.lang.reflect.Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter")
                .getDeclaredField("mContext");
        context.setAccessible(true);
        if (context.get(null) != null) {
            context.set(null, RuntimeEnvironment.getApplication());
        }
    }

    /**
     * The user service is one object for the whole JVM and keeps the signed-in user in memory:
     * sign out through it (its logout) so every test starts and ends signed out.
     */
    @Before
    @After
    public void signOut() {
        IUserService users = Navigator.getInstance().getService(IUserService.class);
        if (users != null && users.isLogin()) {
            users.logout("test");
            idle(100);
        }
    }

    /**
     * Closes the home screen as leaving the app does, so its presenters let go of the app's event
     * bus (one for the whole JVM) and do not answer the next test's events.
     */
    @After
    public void closeHome() {
        if (homeController != null) {
            homeController.pause().stop().destroy();
            idle(100);
        }
    }

    /** The player table and the engine stand-in are static: free them for the next test. */
    @After
    public void freePlayers() {
        ShadowLQMediaPlayer.reset();
        Arrays.fill(LQMediaPlayerConstants.MultiPlayerConfig.player, 0);
    }

    /**
     * The start as grantPermissionsAndGoHome does it, keeping hold of the home screen's controller
     * so the test can close the screen when it ends.
     */
    protected Activity openHome() {
        Activity launcher = startLauncher();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(android.R.string.ok));
        Robolectric.buildActivity(PermissionActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        idle(2000);
        homeController = Robolectric.buildActivity(HomeActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        home = homeController.get();
        idle(100);
        return home;
    }

    /** The first fragment of the given type anywhere under the activity's fragment managers. */
    protected static <T> T fragment(Activity activity, Class<T> type) {
        return find(((FragmentActivity) activity).getSupportFragmentManager(), type);
    }

    private static <T> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Lets the clock run in 100 ms steps (player frames, delays) until condition holds. */
    protected static void runUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out running");
            }
            idle(100);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next screen the app opened (the router opens them after its interceptors, off the click). */
    protected static Intent nextStarted() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = app.getNextStartedActivity()) != null);
        return started[0];
    }

    /** The feed's vertical pager list. */
    protected static RecyclerView list(Fragment feed) {
        return first(feed.getView(), RecyclerView.class);
    }

    /** Swipes the feed to the page at position, as a fling that settles there does. */
    protected static void swipeTo(Fragment feed, int position) {
        list(feed).smoothScrollToPosition(position);
        runUntil(() -> list(feed).getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && ((LinearLayoutManager) list(feed).getLayoutManager()).findFirstCompletelyVisibleItemPosition() == position);
        idle(100);
    }

    /** A finger drags the feed a little upwards and lets go. */
    protected static void dragUp(Fragment feed) {
        RecyclerView list = list(feed);
        float x = list.getWidth() / 2f;
        float y = list.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 20, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x, y - 100, 0));
        idle(100);
    }

    /** The view with this id on the page the feed shows now. */
    @SuppressWarnings("unchecked")
    protected static <V extends View> V onPage(Fragment feed, int id) {
        View view = feed.getView().findViewById(id);
        assertNotNull("no view " + id + " on the page", view);
        return (V) view;
    }

    /** A finger down and up on the view, then the time a tap waits to tell itself from a double tap. */
    protected static void tap(View view) {
        // The layout tells double taps by the wall clock: the last tap must be 350 ms ago.
        try {
            Thread.sleep(360);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
        idle(400);
    }

    protected static void doubleTap(View view) {
        for (int i = 0; i < 2; i++) {
            touch(view, MotionEvent.ACTION_DOWN);
            touch(view, MotionEvent.ACTION_UP);
            idle(50);
        }
        idle(400);
    }

    protected static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The server's video whose file the player opened last. */
    protected static Store.Video playingVideo() {
        String path = ShadowLQMediaPlayer.lastOpened().path;
        for (Store.Video v : ApiServer.store().videos(v -> true)) {
            if (path.endsWith(v.videoKey)) {
                return v;
            }
        }
        throw new AssertionError("no video for " + path);
    }

    /** Waits until the player plays, and gives its engine. */
    protected static ShadowLQMediaPlayer.Engine waitPlaying() {
        waitFor(() -> ShadowLQMediaPlayer.lastOpened() != null && ShadowLQMediaPlayer.lastOpened().playing);
        return ShadowLQMediaPlayer.lastOpened();
    }

    /** The recommend feed of the home screen, waited for until its first page is shown. */
    protected VideoFragment recommendFeed() {
        waitFor(() -> fragment(home, PlayFragment.class) != null);
        VideoFragment feed = fragment(home, VideoFragment.class);
        waitFor(() -> feed.getVideoAdapter() != null && feed.getVideoAdapter().getItemCount() > 1);
        return feed;
    }

    /**
     * A call the web page sends through the bridge (HBJSBridge ends at the handler the page's
     * container registered on its web view); gives the handler's answer.
     */
    protected static String jsCall(Fragment page, String name, String data) {
        AtomicReference<String> answer = call(page.getView().findViewById(cn.com.garmetra.lib.base.R.id.web_view), name, data);
        idle(100);
        return answer.get();
    }
}
