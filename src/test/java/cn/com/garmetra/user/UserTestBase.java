package cn.com.garmetra.user;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;


import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import apiserver.ApiServer;
import apiserver.Store;
import cn.com.garmetra.AppTestBase;
import cn.com.garmetra.lib.config.params.RequestParams;
import cn.com.garmetra.service.user.manager.UserManager;
import cn.com.garmetra.service.user.storage.UserCacheManager;
import cn.com.garmetra.service.user.storage.UserPrefs;
import cn.com.garmetra.module.user.R;
import cn.com.garmetra.module.user.ui.activity.LoginActivity;
import cn.com.garmetra.module.user.ui.fragment.login.LoginPhoneFragment;
import cn.com.garmetra.module.user.ui.fragment.login.LoginVerifyCodeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the user area's tests: reaching screens the way the app opens them. */
public abstract class UserTestBase extends AppTestBase {

    /**
     * The user service keeps the signed-in user in static fields and in the preferences of the
     * first Application of the process (AppContext), which outlive a test's Application: every
     * test starts signed out, as a fresh install does.
     */
    @Before
    public void startSignedOut() throws Exception {
        for (String name : new String[]{"userInfoData", "fetchedUserInfo", "hotUsers", "pendingRunnable"}) {
            Field field = UserManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        UserPrefs prefs = UserCacheManager.getUserPrefs();
        prefs.setUserInfoDetail(null);
        prefs.setUserToken(null);
        prefs.setUserGid(null);
        RequestParams.getInstance().setAuthToken(null).setAuthUid(null).setAuthGuid(null);
    }

    /** Keys of the files the API replacement holds (OSS uploads), as "bucket/key". */
    @SuppressWarnings("unchecked")
    protected static java.util.Set<String> storedKeys() {
        try {
            Field objects = Store.class.getDeclaredField("objects");
            objects.setAccessible(true);
            Store store = ApiServer.store();
            synchronized (store) {
                return new java.util.HashSet<>(((java.util.Map<String, ?>) objects.get(store)).keySet());
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }


    /** The next activity the app started (routes start from the application context). */
    protected static Intent nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    /** Builds and shows the activity the app asked for with intent, which must be of type. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** From the home screen: a tap on the "mine" tab, which opens login for a signed-out user. */
    protected static LoginActivity tapMineTabSignedOut(Activity home) {
        home.findViewById(R.id.tab_mine).performClick();
        return open(LoginActivity.class, nextStarted());
    }

    /** On the login screen: types the number, asks for the code and opens the code step. */
    protected static View askForCode(LoginActivity login, String mobile) {
        View phone = shownFragment(login, LoginPhoneFragment.class).getView();
        type(phone.findViewById(R.id.edt_user_login_phone_num), mobile);
        phone.findViewById(R.id.tv_user_login_phone_get_yzm).performClick();
        return shownFragment(login, LoginVerifyCodeFragment.class).getView();
    }

    /** On the code step: types the code and taps the start button. */
    protected static void submitCode(View verify, String code) {
        type(verify.findViewById(R.id.user_login_verify_code_view), code);
        verify.findViewById(R.id.tv_user_login_get_start_biu).performClick();
    }

    /** The fragment of that type the activity currently shows, waiting for it to appear. */
    protected static <F extends Fragment> F shownFragment(FragmentActivity activity, Class<F> type) {
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.isAdded() && !f.isHidden() && f.getView() != null) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        });
        return type.cast(found[0]);
    }

    /** Types text into the first EditText under root, as the keyboard would. */
    protected static void type(View root, String text) {
        EditText edit = first(root, EditText.class);
        assertNotNull("no input field", edit);
        edit.setText(text);
    }
}
