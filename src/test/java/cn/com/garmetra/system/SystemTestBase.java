package cn.com.garmetra.system;

import android.app.Activity;
import android.app.Instrumentation;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Field;

import cn.com.garmetra.AppTestBase;

import com.alibaba.android.arouter.launcher.ARouter;
import com.common.lib.appcompat.BaseContextWrapper;

/**
 * Each test is a fresh start of the app's process, but Robolectric keeps static state between tests:
 * the router (initialised once per JVM by Navigator.init) would keep starting screens from the first
 * test's application. It is pointed at this test's application, as a new process would have it.
 * So is the app's own static context (BaseContextWrapper.appContext, set once when AppContext is first
 * built): the config centre's listeners write the switches they receive into its preferences, which
 * the screens read from their own (this test's) application.
 */
public abstract class SystemTestBase extends AppTestBase {

    @Before
    public void routeFromThisApplication() throws Exception {
        Class<?> router = Class.forName(ARouter.class.getPackage().getName() + "._ARouter");
        Field context = router.getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        Field appContext = BaseContextWrapper.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        appContext.set(null, RuntimeEnvironment.getApplication());
    }

    /**
     * The app goes to the background and comes back: the tracker's background check runs on a timer
     * 2 s after the pause, so the test waits that long in real time, with the main looper running
     * as it does in the background (what the check stops reports back there).
     */
    protected static void backgroundAndReturn(Activity shown) throws InterruptedException {
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnPause(shown);
        instrumentation.callActivityOnStop(shown);
        long back = System.currentTimeMillis() + 2500;
        waitFor(() -> System.currentTimeMillis() > back);
        instrumentation.callActivityOnRestart(shown);
        instrumentation.callActivityOnStart(shown);
        instrumentation.callActivityOnResume(shown);
    }
}
