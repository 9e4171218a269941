package cn.com.garmetra.web;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import apiserver.ApiServer;
import cn.com.garmetra.AppTestBase;
import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.service.IUserService;
import cn.com.garmetra.lib.base.hybrid.fragment.BaseHybridFragment;
import cn.com.garmetra.lib.base.hybrid.widget.HybridWebView;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.sina.sngrape.router.Navigator;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Opens the app's web containers and talks to their pages' JS bridge as a page's script would. */
public abstract class WebTestBase extends AppTestBase {

    protected Activity home;

    /**
     * ARouter and AppContext keep the application they were first started with in static fields
     * for the whole test run; each test has a new application, so screens started from the
     * application context are pointed at this test's one.
     */
    @Before
    public void startFromThisApplication() throws Exception {
        Field app = AppContext.class.getDeclaredField("instance");
        app.setAccessible(true);
        app.set(null, null);
        AppContext.init(RuntimeEnvironment.getApplication());
        for (Class<?> holder : new Class<?>[]{Class.forName("com.alibaba.android.arouter.launcher._ARouter"),
                LogisticsCenter.class}) {
            Field context = holder.getDeclaredField("mContext");
            context.setAccessible(true);
            if (context.get(null) != null) {
                context.set(null, RuntimeEnvironment.getApplication());
            }
        }
    }

    /**
     * Each test starts from the seed data and signed out: the user service lives as long as the
     * test run, so the sign-in an earlier test made is cleared the way the app's logout clears it.
     */
    @Before
    public void startSignedOut() throws Exception {
        ApiServer.store().reset();
        IUserService users = Navigator.getInstance().getService(IUserService.class);
        Method clear = users.getClass().getDeclaredMethod("clearLoginState",
                Class.forName("cn.com.garmetra.lib.base.bean.user.UserLogoutDataBean"));
        clear.setAccessible(true);
        clear.invoke(users, (Object) null);
    }

    /** Starts the app as a person does and keeps its home screen. */
    protected Activity goHome() {
        home = grantPermissionsAndGoHome(startLauncher());
        return home;
    }

    /** Opens a generic web page as a link to the /common/hybrid.pg route does. */
    protected Activity openWebPage() {
        return open(Navigator.getInstance().build("/common/hybrid.pg")
                .withString("link", "http://wap-front.dev.example/marauder/biubiu_profile/index/")
                .withString("pageId", "biubiu_profile/index"));
    }

    /** Follows a route the app built: its postcard is navigated and the screen it starts is created. */
    @SuppressWarnings("unchecked")
    protected <A extends Activity> A open(Postcard postcard) {
        postcard.navigation(home);
        return started();
    }

    /** Creates the next screen the app started (from an activity or from the application). */
    @SuppressWarnings("unchecked")
    protected <A extends Activity> A started() {
        Intent intent = nextStarted(5000);
        assertNotNull("no screen started", intent);
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return (A) Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The next screen the app asked to start, waiting for routes that pass ARouter's interceptor
     * thread before they start; null when none is started.
     */
    protected Intent nextStarted(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle(0);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null && home != null) {
                intent = shadowOf(home).getNextStartedActivity();
            }
            if (intent != null || System.currentTimeMillis() > end) {
                return intent;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The hybrid fragment a container activity shows. */
    protected static BaseHybridFragment hybridFragment(Activity activity) {
        Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("android:support:fragments");
        assertNotNull("no hybrid fragment", fragment);
        return (BaseHybridFragment) fragment;
    }

    protected static HybridWebView webView(Activity activity) {
        HybridWebView webView = hybridFragment(activity).getView().findViewById(cn.com.garmetra.lib.base.R.id.web_view);
        assertNotNull(webView);
        return webView;
    }
}
