/*
 * Robolectric tests of the debug centre reached from Settings. openDebugCenter opens Settings
 * through a redirect link, reveals the hidden row with five title clicks and a volume-up key, and
 * opens the centre from that row. choose picks and confirms a row in the list dialog that is
 * showing. The tests switch the environment and build mode, open a personal web page from a typed
 * link, and save an MQTT address before flipping MQTT logging.
 */
package cn.com.garmetra.debug;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.garmetra.R;
import cn.com.garmetra.lib.base.util.MqttConfig;
import cn.com.garmetra.lib.config.AppConfig;
import cn.com.garmetra.lib.config.env.EnvSetting;
import cn.com.garmetra.module.common.ui.activity.RedirectActivity;
import cn.com.garmetra.module.user.ui.activity.DebugAndConfigCenterActivity;
import cn.com.garmetra.module.user.ui.activity.PersonalActivity;
import cn.com.garmetra.module.user.ui.activity.SettingActivity;
import cn.com.garmetra.module.user.ui.activity.TestActivity;
import cn.com.garmetra.module.user.ui.activity.TestMqttLogActivity;
import cn.com.garmetra.module.user.ui.fragment.TestFragment;
import cn.com.garmetra.web.WebTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The debug screens reached from the hidden row in Settings. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest extends WebTestBase {

    /** Settings, opened the way the app's links open it, with its hidden debug row revealed. */
    private DebugAndConfigCenterActivity openDebugCenter() {
        goHome();
        // The settings link is handed to the redirect screen as a VIEW intent.
        Robolectric.buildActivity(RedirectActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("biubiu://garmetra.com.cn/setting.pg"))).setup();
        SettingActivity settings = started();
        View debugRow = settings.findViewById(R.id.ll_setting_debug_and_config_center);
        // Before the unlock clicks, volume-up is not consumed and the debug row stays hidden.
        assertFalse(settings.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(View.GONE, debugRow.getVisibility());
        // Five clicks on the centre title make the volume-up key return true and show the row.
        for (int i = 0; i < 5; i++) {
            settings.findViewById(R.id.tv_center_title).performClick();
        }
        assertTrue(settings.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(View.VISIBLE, debugRow.getVisibility());
        settings.findViewById(R.id.ll_setting_debug_and_config_center_content).performClick();
        return started();
    }

    /** Picks the row at position in the list dialog that is showing and confirms it. */
    private static void choose(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ListView list = dialog.findViewById(R.id.listview_dialog_list);
        // The shadow list has no child views until populateItems lays out the adapter's rows, so
        // getChildAt needs this call first.
        shadowOf(list).populateItems();
        // The position is also passed as the row id, and the confirm button then applies the
        // choice.
        list.performItemClick(list.getChildAt(position), position, position);
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
    }

    @Test
    public void hiddenSettingsRowOpensTheDebugCenterWhichSwitchesEnvironmentAndMode() {
        DebugAndConfigCenterActivity center = openDebugCenter();
        TextView env = center.findViewById(R.id.tv_setting_http_env);
        TextView mode = center.findViewById(R.id.tv_setting_app_mode);
        // Both labels start from the current config values.
        assertEquals(AppConfig.getEnvironment(), env.getText().toString());
        assertEquals(AppConfig.getBuildType(), mode.getText().toString());

        center.findViewById(R.id.ll_setting_http_env).performClick();
        // Row 3 of the environment dialog is checked as online and row 2 as alpha. Both the label
        // and the stored setting must change.
        choose(3);
        assertEquals("online", env.getText().toString());
        assertEquals("online", EnvSetting.getInstance().getEnvironment());
        center.findViewById(R.id.ll_setting_http_env).performClick();
        choose(2);
        assertEquals("alpha", EnvSetting.getInstance().getEnvironment());

        center.findViewById(R.id.ll_setting_app_mode).performClick();
        // Row 0 of the mode dialog is checked as debug, and AppConfig must then report debug.
        choose(0);
        assertEquals("debug", mode.getText().toString());
        assertTrue(AppConfig.isDebug());
    }

    @Test
    public void testPageOpensAPersonalWebPageFromTheTypedLink() {
        DebugAndConfigCenterActivity center = openDebugCenter();
        center.findViewById(R.id.ll_setting_test_page).performClick();
        TestActivity test = started();
        ((EditText) test.findViewById(R.id.edt_link)).setText("http://wap-front.dev.example/marauder/test/index.html?id=77");
        ((EditText) test.findViewById(R.id.edt_newsId)).setText("test/index");
        // The typed link carries a query. The fragment's link must come back with "?id=77"
        // dropped, while the news id stays unchanged.
        test.findViewById(R.id.btn_music).performClick();
        PersonalActivity personal = started();
        // The personal page hosts the test fragment in fl_profile.
        TestFragment fragment = (TestFragment) personal.getSupportFragmentManager().findFragmentById(R.id.fl_profile);
        assertNotNull(fragment);
        assertEquals("http://wap-front.dev.example/marauder/test/index.html", fragment.getLink());
        assertEquals("test/index", fragment.getNewsId());
    }

    @Test
    public void mqttLogScreenSavesAddressAndSwitchesLogging() {
        DebugAndConfigCenterActivity center = openDebugCenter();
        center.findViewById(R.id.ll_setting_test_mqtt_log).performClick();
        TestMqttLogActivity mqtt = started();
        ((EditText) mqtt.findViewById(R.id.edt_url)).setText("tcp://mqtt.example");
        ((EditText) mqtt.findViewById(R.id.edt_port)).setText("1884");
        // Saving stores both fields in the MQTT config exactly as typed, with the port kept as the
        // string "1884".
        mqtt.findViewById(R.id.btn_save).performClick();
        assertEquals("tcp://mqtt.example", MqttConfig.getInstance().getMqttUrl());
        assertEquals("1884", MqttConfig.getInstance().getMqttPort());
        // The toast text is read directly when the shadow has recorded it. Otherwise it is
        // searched for in the toast's view.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast() != null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) findText(ShadowToast.getLatestToast().getView(), "保存成功")).getText().toString());

        // The current state is read first, so the test works whichever way logging starts.
        // Toggling the switch must store the opposite value at once.
        boolean logging = MqttConfig.getInstance().isMqttDebug();
        ((Switch) mqtt.findViewById(R.id.switch_open)).setChecked(!logging);
        assertEquals(!logging, MqttConfig.getInstance().isMqttDebug());
    }
}
