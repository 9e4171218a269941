package cn.com.garmetra;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sn.lib.permission.PermissionActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import cn.com.garmetra.lib.base.service.IUserService;
import cn.com.garmetra.module.homepage.ui.activity.HomeActivity;

import com.sina.news.jsbridge.BridgeWebView;
import com.sina.news.jsbridge.JsBridgeCallback;
import com.sina.news.jsbridge.JsBridgeHandler;
import com.sina.sngrape.router.Navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every job's test starts from: the API replacement running on this machine, and the app
 * started the way a person starts it (launcher, permission dialog, home screen).
 */
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
        if (!(System.getSecurityManager() instanceof NoExit)) {
            System.setSecurityManager(new NoExit());
        }
    }

    /**
     * The app's CrashHandler ends the process on a crash, also in the moment between a test's
     * application being created (which installs it) and the tests' own handler below; in the
     * tests the exit is refused and printed, so one background crash does not end the test JVM.
     * Only surefire and the start's own main, once it is done, end it.
     */
    static final class NoExit extends SecurityManager {
        @Override
        public void checkExit(int status) {
            for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
                if (frame.getClassName().startsWith("org.apache.maven.surefire.")
                        || frame.getClassName().equals(AppStart.class.getName()) && frame.getMethodName().equals("main")) {
                    return;
                }
            }
            SecurityException refused = new SecurityException("System.exit(" + status + ") refused in tests");
            refused.printStackTrace();
            throw refused;
        }

        @Override
        public void checkPermission(java.security.Permission permission) {
        }
    }

    /**
     * The app's CrashHandler ends the process on an uncaught exception; in the tests one thrown on
     * a background thread (also one left running by an earlier test) is printed instead of ending
     * the test run.
     */
    @Before
    public void printBackgroundCrashes() {
        Thread.setDefaultUncaughtExceptionHandler(PRINT_CRASH);
    }

    private static final Thread.UncaughtExceptionHandler PRINT_CRASH = (thread, e) -> {
        System.err.println("UNCAUGHT in " + thread.getName());
        e.printStackTrace();
    };

    /**
     * ARouter is set up once per JVM and starts routed screens from the Application it was set
     * up with; each test has its own Application, so the router is pointed at this test's one.
     */
    @Before
    public void pointRouterAtThisApplication() throws ReflectiveOperationException {
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
    }

    /** The device's shared storage, where the app keeps its caches and downloads. */
    @Before
    public void mountSharedStorage() {
        StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary",
                Environment.getExternalStorageDirectory(), "Internal storage", Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    protected static void idle(long millis) {
        Thread.setDefaultUncaughtExceptionHandler(PRINT_CRASH);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until condition holds, letting the app's requests finish; 60 s at most (a loaded machine transcodes and uploads slowly). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            // The app's crash handlers (which end the process) may be installed again while it runs.
            Thread.setDefaultUncaughtExceptionHandler(PRINT_CRASH);
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Signs in through the app's own user service as LoginActivity does: the SMS code is sent,
     * read back from the API replacement's SMS stand-in, and verified.
     */
    protected static IUserService login(String mobile) {
        IUserService users = Navigator.getInstance().getService(IUserService.class);
        users.sendSmsCode("test", mobile, "1");
        waitFor(() -> ApiServer.lastSmsCode(mobile) != null);
        users.loginWithCode("test", mobile, ApiServer.lastSmsCode(mobile));
        waitFor(users::isLogin);
        return users;
    }

    /** Opens the launcher as the system does for a tap on the app's icon. */
    protected Activity startLauncher() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(RuntimeEnvironment.getApplication(), LauncherActivity.class.getName());
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    }

    /**
     * Answers the launcher's permission dialog as a person granting everything, waits the
     * launcher's 2 s and opens the screen it starts, which must be the home screen.
     */
    protected Activity grantPermissionsAndGoHome(Activity launcher) {
        Application app = RuntimeEnvironment.getApplication();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("permission dialog", dialog);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clickText(dialog.getWindow().getDecorView(), app.getString(android.R.string.ok));
        Intent permission = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), permission.getComponent().getClassName());
        Robolectric.buildActivity(PermissionActivity.class, permission).setup();
        idle(2000);
        Intent home = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("launcher started no screen", home);
        assertEquals("cn.com.garmetra.HomeActivity", home.getAction());
        return Robolectric.buildActivity(HomeActivity.class, home).setup().get();
    }

    /** Clicks the view under root whose text is exactly text. */
    protected static void clickText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no view with text " + text, view);
        view.performClick();
    }

    /** The dialog on screen now, or null. */
    protected static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Text of the last toast, also when the app shows it in its own toast layout. */
    protected static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        TextView text = toast.getView() == null ? null : first(toast.getView(), TextView.class);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The first view of that type under root (root itself included), depth first. */
    protected static <V> V first(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The bridge handlers a page's web view registered, by the names its script calls. */
    @SuppressWarnings("unchecked")
    protected static Map<String, JsBridgeHandler> registered(View webView) {
        try {
            Field handlers = BridgeWebView.class.getDeclaredField("handlers");
            handlers.setAccessible(true);
            return (Map<String, JsBridgeHandler>) handlers.get(webView);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sends data to the handler a page's web view registered under handlerName, as the page's
     * script does (HBJSBridge.callHandler ends at BridgeWebView's registered handler), and returns
     * where its answer lands; runs the main looper once so answers posted there arrive.
     */
    protected static AtomicReference<String> call(View webView, String handlerName, String data) {
        JsBridgeHandler handler = registered(webView).get(handlerName);
        assertNotNull("no handler registered for " + handlerName, handler);
        AtomicReference<String> answer = new AtomicReference<>();
        handler.handler(data, new JsBridgeCallback() {
            @Override
            public void onResult(String result) {
                answer.set(result);
            }
        });
        idle(0);
        return answer;
    }
}
