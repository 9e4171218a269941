package cn.com.garmetra.system;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.common.lib.crash.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A crash is written to the crash cache and ends the process, unless it repeats at start-up. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest extends SystemTestBase {

    /** Exits the app's crash handler asked for (the tests refuse them). */
    private final List<Integer> exits = new ArrayList<>();

    /** Hands an uncaught exception to the app's CrashHandler and notes whether it asked to exit. */
    private final Thread.UncaughtExceptionHandler toCrashHandler = (t, e) -> {
        try {
            CrashHandler.getInstance().uncaughtException(t, e);
            exits.add(0);
        } catch (SecurityException exitRefused) {
            exits.add(1);
        }
    };

    /** Throws message on a background looper thread whose handler is the app's CrashHandler. */
    private void crashInBackground(String message) throws InterruptedException {
        HandlerThread thread = new HandlerThread("worker");
        thread.setUncaughtExceptionHandler(toCrashHandler);
        thread.start();
        new Handler(thread.getLooper()).post(() -> {
            throw new IllegalStateException(message);
        });
        thread.join(10_000);
    }

    /**
     * The app's start as the crash handler sees it: it counts crashes in the first 8 s after
     * AppContext set it up. AppContext is built once per JVM (not once per test's Application) and
     * a start under Robolectric takes longer than that in real time, so the handler is set up
     * again here on this test's Application, as a new process would set it up.
     */
    private static void crashHandlerJustStarted() {
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
    }

    private static int crashCount() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("crash_setting", Context.MODE_PRIVATE).getInt("CRASH_COUNT", 0);
    }

    /** The crash reports in the crash cache that mention text. */
    private static List<File> reportsWith(String text) throws Exception {
        List<File> found = new ArrayList<>();
        File[] files = new File(CrashHandler.crashDataDir).listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.getName().endsWith("-txt.0")
                    && new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains(text)) {
                found.add(f);
            }
        }
        return found;
    }

    @Test
    public void crashIsSavedWithDeviceInfoAndEndsTheApp() throws Exception {
        grantPermissionsAndGoHome(startLauncher());
        crashHandlerJustStarted();
        crashInBackground("broken feed");

        assertEquals("exit requested", List.of(1), exits);
        List<File> reports = reportsWith("java.lang.IllegalStateException: broken feed");
        assertEquals(1, reports.size());
        String report = new String(Files.readAllBytes(reports.get(0).toPath()), StandardCharsets.UTF_8);
        assertTrue(report.contains("packageName = " + RuntimeEnvironment.getApplication().getPackageName()));
        assertEquals(1, crashCount());
    }

    @Test
    public void crashOnAThreadWithoutLooperIsSavedAndEndsTheApp() throws Exception {
        grantPermissionsAndGoHome(startLauncher());
        crashHandlerJustStarted();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("plain worker");
        });
        thread.setUncaughtExceptionHandler(toCrashHandler);
        thread.start();
        thread.join(10_000);

        assertEquals("exit requested", List.of(1), exits);
        assertEquals(1, reportsWith("java.lang.IllegalStateException: plain worker").size());
    }

    @Test
    public void thirdCrashRightAfterStartGoesToTheAppsListenerInsteadOfExiting() throws Exception {
        grantPermissionsAndGoHome(startLauncher());
        crashHandlerJustStarted();
        crashInBackground("crash 1");
        crashInBackground("crash 2");
        assertEquals(2, crashCount());
        crashInBackground("crash 3");

        assertEquals(List.of(1, 1, 0), exits);
        assertEquals(0, crashCount());
        assertNotNull(CrashHandler.crashDataDir);
        assertEquals(1, reportsWith("crash 3").size());
    }
}
