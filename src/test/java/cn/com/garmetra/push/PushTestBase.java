package cn.com.garmetra.push;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import cn.com.garmetra.AppTestBase;
import cn.com.garmetra.service.push.core.SinaPushManager;
import cn.com.garmetra.service.push.settings.PushSettingsHolder;

import com.sina.push.SinaPush;
import com.sina.push.SinaPushConsole;
import com.sina.push.spns.PushSystemMethod;
import com.sina.push.spns.connection.ConnectionState;
import com.sina.push.spns.connection.PushUpdater;
import com.sina.push.spns.storage.PushConfig;
import com.sina.push.spns.storage.PushDatabase;
import com.sina.push.spns.storage.PushLogger;
import com.sina.shortcutbadger.ShortcutBadger;

/**
 * Each test is a fresh start of the app's process, but Robolectric keeps the static singletons of
 * earlier tests, which hold the earlier application (its receivers, preferences and database).
 * When they hold an earlier application, the push SDK's singletons are cleared and push is started
 * again on this test's application, as BiubiuApplication.onCreate does in a new process.
 */
public abstract class PushTestBase extends AppTestBase {

    @Before
    public void startPushInThisProcess() throws Exception {
        if (SinaPush.getApplicationContext() == RuntimeEnvironment.getApplication()) {
            return;
        }
        clear(SinaPushManager.class, "instance");
        clear(PushSettingsHolder.class, "instance");
        clear(SinaPush.class, "instance");
        clear(SinaPushConsole.class, "mController");
        clear(PushSystemMethod.class, "instance");
        clear(PushConfig.class, "instance");
        clear(PushDatabase.class, "instance");
        clear(PushLogger.class, "instance");
        clear(PushUpdater.class, "instance");
        clear(ConnectionState.class, "instance");
        clear(ShortcutBadger.class, "badger");
        clear(ShortcutBadger.class, "launcher");
        SinaPushManager.getInstance().startPush();
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
