package cn.com.garmetra.push;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import apiserver.ApiServer;
import cn.com.garmetra.lib.config.device.DeviceId;
import cn.com.garmetra.module.common.ui.activity.RedirectActivity;
import cn.com.garmetra.module.play.ui.VideoPlayActivity;
import cn.com.garmetra.service.push.core.UnreadBadgePrefs;

import com.sina.push.spns.response.AuthPacket;
import com.sina.push.spns.response.PushMsgPacket;
import com.sina.push.spns.service.SinaPushService;
import com.sina.shortcutbadger.ShortcutBadger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push arrives over the SPNS channel and is tapped; the push token reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends PushTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The SPNS service of the ":remote" process, created as the system does (no long connection is opened). */
    private static SinaPushService pushService() {
        return Robolectric.buildService(SinaPushService.class).create().get();
    }

    /** A home app whose launcher takes the common badge broadcast (KISS), as the device's default home. */
    private void installBadgeLauncher() {
        ComponentName home = new ComponentName("fr.neamar.kiss", "fr.neamar.kiss.MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
        ComponentName badge = new ComponentName("fr.neamar.kiss", "fr.neamar.kiss.BadgeReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(badge);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(badge,
                new IntentFilter("me.leolin.shortcutbadger.BADGE_COUNT_UPDATE"));
    }

    private Intent lastBadgeBroadcast() {
        Intent last = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("me.leolin.shortcutbadger.BADGE_COUNT_UPDATE".equals(i.getAction())) {
                last = i;
            }
        }
        return last;
    }

    @Test
    public void pushShowsNotificationWithBadgeAndItsTapOpensTheVideo() throws Exception {
        installBadgeLauncher();
        grantPermissionsAndGoHome(startLauncher());

        pushService().handlePushMsgPacket(new PushMsgPacket("m1", "{\"id\":\"m1\",\"extra\":{\"title\":\"新视频\","
                + "\"content\":\"你关注的人发布了新视频\",\"sound\":\"n.caf\","
                + "\"route\":\"biubiu://garmetra.com.cn/play.pg?id=20007\"}}"));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(
                android.content.Context.NOTIFICATION_SERVICE));
        waitFor(() -> notifications.size() == 1);
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("新视频", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("你关注的人发布了新视频", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("biubiu_notification_channel_01", n.getChannelId());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("biubiu_notification_channel_01"));
        assertTrue(n.sound.toString().endsWith("/" + cn.com.garmetra.service.push.R.raw.n));
        assertEquals(1, UnreadBadgePrefs.getUnreadCount(app));
        assertEquals(1, lastBadgeBroadcast().getIntExtra("badge_count", -1));

        // The same message again (the channel may deliver twice) shows nothing new.
        pushService().handlePushMsgPacket(new PushMsgPacket("m1", "{\"id\":\"m1\"}"));
        idle(1000);
        assertEquals(1, notifications.size());

        // Tap: the click receiver resets the badge and opens the redirect screen, which opens the video.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens opened so far
        }
        n.contentIntent.send();
        idle(100);
        assertEquals(0, UnreadBadgePrefs.getUnreadCount(app));
        assertEquals(0, lastBadgeBroadcast().getIntExtra("badge_count", -1));
        Intent redirect = shadowOf(app).getNextStartedActivity();
        assertEquals("cn.com.sn.redirect", redirect.getAction());
        Activity activity = Robolectric.buildActivity(RedirectActivity.class, redirect).setup().get();
        assertTrue(activity.isFinishing());
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("20007", play.getStringExtra("id"));
    }

    @Test
    public void pictureLayoutAndBadJsonShowNothingAndUntitledPushGetsAppTitle() {
        grantPermissionsAndGoHome(startLauncher());
        SinaPushService service = pushService();
        service.handlePushMsgPacket(new PushMsgPacket("p1", "{\"id\":\"p1\",\"extra\":{\"title\":\"图\",\"content\":\"x\","
                + "\"layoutStyle\":1,\"picUrl\":\"http://img.cdn.example/a.jpg\"}}"));
        service.handlePushMsgPacket(new PushMsgPacket("p2", "not json"));
        service.handlePushMsgPacket(new PushMsgPacket("p3", "{\"id\":\"p3\",\"extra\":{\"content\":\"无标题\"}}"));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(
                android.content.Context.NOTIFICATION_SERVICE));
        waitFor(() -> notifications.size() == 1);
        idle(1000);
        assertEquals(1, notifications.size());
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals(app.getString(cn.com.garmetra.service.push.R.string.biubiu_push_title),
                n.extras.getString(Notification.EXTRA_TITLE));
        // No home app here takes badges: the badge is switched off after the first try.
        assertFalse(ShortcutBadger.isEnabled(app));
    }

    @Test
    public void pushIdFromSpnsIsSentAsTokenUpdateAndRegisteredAtNextStart() throws Exception {
        Activity launcher = startLauncher();
        grantPermissionsAndGoHome(launcher);
        String did = DeviceId.getDeviceId();
        // No push id yet: the launcher reports none.
        assertNull(ApiServer.store().pushToken(did));

        // The SPNS server accepts the service's auth and hands it a push id.
        pushService().getConnectionManager().getSocketController().handleAuthResult(
                AuthPacket.fromJson("{\"result\":0,\"aid\":\"spns-aid-1\",\"gateway_ip\":\"127.0.0.1\",\"gateway_port\":1}"));
        // The network comes back: the app finds its push service not running, restarts it and reports the id.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> "spns-aid-1".equals(ApiServer.store().pushToken(did)));

        // At the next start the launcher registers the saved token again.
        ApiServer.store().registerPushToken(did, null, "other");
        startLauncher();
        waitFor(() -> "spns-aid-1".equals(ApiServer.store().pushToken(did)));
    }
}
