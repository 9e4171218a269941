/*
 * Checks the hidden trigger on the about page's logo. openAbout follows the settings deep link,
 * opens SettingActivity, taps its about row and opens the AboutActivity started from settings.
 * First, a tap on the version text, three logo taps, a 450 ms pause and four more taps must leave
 * vibrator, clipboard and build-time text unchanged. Then one more tap, the fifth in a row after
 * the pause, must append the version code, replace the time with a BuildTime line, vibrate for 300
 * ms and copy a braced text holding pushToken.
 */
package cn.com.garmetra.user;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

import cn.com.garmetra.lib.base.util.NavigationUtil;
import cn.com.garmetra.lib.config.AppConfig;
import cn.com.garmetra.module.user.R;
import cn.com.garmetra.module.user.ui.activity.AboutActivity;
import cn.com.garmetra.module.user.ui.activity.SettingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The about page; five quick taps on its logo reveal the build and copy the request parameters. */
@RunWith(RobolectricTestRunner.class)
public class AboutPageTest extends UserTestBase {

    private AboutActivity openAbout() {
        grantPermissionsAndGoHome(startLauncher());
        assertTrue(NavigationUtil.navigateTo("biubiu://garmetra.com.cn/setting.pg"));
        SettingActivity settings = open(SettingActivity.class, nextStarted());
        settings.findViewById(R.id.ll_setting_about).performClick();
        // The about screen's intent is taken from the settings activity's shadow, since the about
        // row is tapped there.
        return open(AboutActivity.class, shadowOf(settings).getNextStartedActivity());
    }

    private static void tapLogo(AboutActivity about, int times) {
        // Taps follow each other with no delay, as quick as the test can make them.
        for (int i = 0; i < times; i++) {
            about.findViewById(R.id.iv_user_launcher_logo).performClick();
        }
    }

    @Test
    public void fiveQuickLogoTapsShowBuildVibrateAndCopyParams() throws Exception {
        AboutActivity about = openAbout();
        TextView version = about.findViewById(R.id.tv_user_about_version);
        TextView buildTime = about.findViewById(R.id.tv_user_about_apk_time);
        assertTrue(version.getText().toString().startsWith("版本号：" + AppConfig.versionName));
        // Kept to prove that the uncounted taps leave the build-time text as it was.
        String shownTime = buildTime.getText().toString();
        ClipboardManager clip = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        ShadowVibrator vibrator = shadowOf((android.os.Vibrator) about.getSystemService(Context.VIBRATOR_SERVICE));

        // Version taps and slow logo taps do not count; four quick taps are not enough.
        about.findViewById(R.id.tv_user_about_version).performClick();
        tapLogo(about, 3);
        // The pause splits the taps, so 3 and then 4 must not count as seven in a row.
        Thread.sleep(450);
        tapLogo(about, 4);
        // After 4 quick taps nothing has happened: no vibration, empty clipboard, same time text.
        assertFalse(vibrator.isVibrating());
        assertFalse(clip.hasPrimaryClip());
        assertEquals(shownTime, buildTime.getText().toString());

        tapLogo(about, 1);
        // The fifth quick tap appends an en dash and the version code to the version name.
        assertEquals("版本号：" + AppConfig.versionName + "–" + AppConfig.versionCode, version.getText().toString());
        assertTrue(buildTime.getText().toString().startsWith("BuildTime : "));
        // The trigger vibrates for 300 ms.
        assertEquals(300L, vibrator.getMilliseconds());
        String copied = clip.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains("pushToken="));
        // Longer than "{pushToken=}", so the copied text holds more than an empty token.
        assertTrue(copied, copied.startsWith("{") && copied.length() > "{pushToken=}".length());
    }
}
