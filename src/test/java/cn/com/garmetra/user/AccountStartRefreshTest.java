package cn.com.garmetra.user;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import apiserver.ApiServer;
import cn.com.garmetra.app.BiubiuApplication;
import cn.com.garmetra.module.user.account.AccountManager;

import com.sina.user.sdk.UserManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * From the app's start: a process that finds the account SDK's stored session refreshes that
 * user once through the account service (oauth2/getuser), then waits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountStartRefreshTest.StoredSessionApp.class)
public class AccountStartRefreshTest extends UserTestBase {

    /** The app as it starts after an earlier run left an account session in its preferences. */
    public static class StoredSessionApp extends BiubiuApplication {
        @Override
        public void onCreate() {
            try {
                AccountRefreshTest.storeAccountSession(this, "{\"loginType\":1,\"authUid\":\"10001\",\"authToken\":\"t\"}");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    /** The requests the SDK still holds (a finished one is taken back through the bus). */
    private static int heldRequests() throws Exception {
        Field performers = UserManager.class.getDeclaredField("performers");
        performers.setAccessible(true);
        int n = 0;
        for (Object set : ((Map<?, ?>) performers.get(UserManager.getInstance())).values()) {
            n += ((Collection<?>) set).size();
        }
        return n;
    }

    @Test
    public void startRefreshesTheStoredUserOnceThroughTheAccountService() throws Exception {
        grantPermissionsAndGoHome(startLauncher());
        AccountManager accounts = AccountManager.getInstance();
        waitFor(() -> ApiServer.store().accountUserRequests() == 1);
        assertTrue(accounts.isLoggedIn());
        assertFalse(accounts.getEnabled());
        long refreshed = accounts.getLastRefreshTime();
        assertTrue(refreshed > 0);
        waitFor(() -> {
            try {
                return heldRequests() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        accounts.refreshUser(false);
        idle(500);
        assertEquals(refreshed, accounts.getLastRefreshTime());
        assertEquals(1, ApiServer.store().accountUserRequests());
    }
}
