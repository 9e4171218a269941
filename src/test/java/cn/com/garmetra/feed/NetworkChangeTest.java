package cn.com.garmetra.feed;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.com.garmetra.module.play.R;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playback's network change. A class of its own: the app's context (one for the JVM) registers its
 * network receiver with the first test's application only.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest extends FeedTestBase {

    /** Wi-Fi lost, then mobile data: only the system's broadcasts tell the app, and the feed asks before playing on. */
    @Test
    public void backOnMobileDataTheFeedAsksBeforePlayingOn() {
        openHome();
        recommendFeed();
        waitPlaying();
        networkChangesTo(null);
        networkChangesTo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        waitFor(() -> shownDialog() != null);
        assertNotNull(findText(shownDialog().getWindow().getDecorView(), home.getString(R.string.play_network_changed)));
    }

    private static void networkChangesTo(NetworkInfo network) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(1500);
    }
}
