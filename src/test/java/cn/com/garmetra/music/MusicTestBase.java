package cn.com.garmetra.music;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;


import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import cn.com.garmetra.AppTestBase;
import cn.com.garmetra.lib.base.hybrid.fragment.BaseHybridFragment;
import cn.com.garmetra.lib.base.hybrid.widget.HybridWebView;
import cn.com.garmetra.lib.base.service.IUserService;

import com.sina.sngrape.router.Navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Opens the screens the app's router starts, and speaks for the web pages the music screens host. */
public abstract class MusicTestBase extends AppTestBase {

    /** A sign-in of an earlier test (of any class) lives on in the user service: each test starts signed out. */
    @Before
    public void startSignedOut() {
        logout();
    }

    /** The next activity the app asked the system to start, which must be of type. */
    protected static <T extends Activity> T openStarted(Class<T> type) {
        return Robolectric.buildActivity(type, nextStarted(type)).setup().get();
    }

    /** The next start the app asks the system for, which must open type. */
    protected static Intent nextStarted(Class<? extends Activity> type) {
        AtomicReference<Intent> intent = new AtomicReference<>();
        waitFor(() -> intent.updateAndGet(i -> i != null ? i
                : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), intent.get().getComponent().getClassName());
        return intent.get();
    }

    /**
     * Signs out through the app's user service (its setNickname is the logout), since a sign-in of
     * an earlier test lives on in the services the router keeps.
     */
    protected static void logout() {
        IUserService users = Navigator.getInstance().getService(IUserService.class);
        if (users.isLogin()) {
            users.logout("test");
            waitFor(() -> !users.isLogin());
        }
    }

    /** The activity's fragment of type. */
    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected static Object field(Class<?> owner, Object target, String name) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static HybridWebView webView(BaseHybridFragment<?> page) {
        return (HybridWebView) field(BaseHybridFragment.class, page, "webView");
    }

    /**
     * Calls the bridge handler the page's web view registered under name with data, as the page's
     * script does, and returns the answer (waiting for it).
     */
    protected static String callBridge(BaseHybridFragment<?> page, String name, String data) {
        AtomicReference<String> answer = call(webView(page), name, data);
        waitFor(() -> answer.get() != null);
        return answer.get();
    }
}
