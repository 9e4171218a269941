package cn.com.garmetra.user;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.garmetra.module.user.R;
import cn.com.garmetra.module.user.ui.fragment.MineFragment;

import static org.junit.Assert.assertTrue;

/** The "mine" tab of the home screen shows the signed-in user's own profile page. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest extends UserTestBase {

    @Test
    public void mineTabShowsOwnProfileWhenSignedIn() {
        login("13800000001");
        Activity home = grantPermissionsAndGoHome(startLauncher());
        home.findViewById(R.id.tab_mine).performClick();
        MineFragment[] mine = new MineFragment[1];
        waitFor(() -> (mine[0] = shown(((FragmentActivity) home).getSupportFragmentManager())) != null);
        // The own profile fetched for the page, handed over once the page is ready.
        @SuppressWarnings("unchecked")
        Map<String, String> pending = (Map<String, String>) field(mine[0], "pendingParams");
        waitFor(() -> String.valueOf(pending.get("hb.profile.profileDetailChanged")).contains("小鹿"));
        assertTrue(pending.get("hb.profile.profilePrimaryChanged").contains("10001"));
    }

    private static Object field(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The MineFragment shown somewhere under manager (the tabs live in the home fragment's own manager). */
    private static MineFragment shown(FragmentManager manager) {
        for (Fragment f : manager.getFragments()) {
            if (f instanceof MineFragment && f.isAdded() && !f.isHidden() && f.getView() != null) {
                return (MineFragment) f;
            }
            MineFragment inner = f.isAdded() ? shown(f.getChildFragmentManager()) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
