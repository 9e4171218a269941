package cn.com.garmetra.user;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import apiserver.ApiServer;
import cn.com.garmetra.module.user.account.AccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The account SDK's user refresh without a stored account session: the start refreshes nothing and a user request fails as signed out. */
@RunWith(RobolectricTestRunner.class)
public class AccountSignedOutTest extends UserTestBase {

    @Test
    public void withoutSessionNothingIsRequestedAndAskingFailsAsSignedOut() {
        grantPermissionsAndGoHome(startLauncher());
        AccountManager accounts = AccountManager.getInstance();
        idle(500);
        assertFalse(accounts.isLoggedIn());
        assertEquals(0, accounts.getLastRefreshTime());

        AtomicReference<String> error = new AtomicReference<>();
        accounts.requestUserInfo(0, error::set);
        waitFor(() -> error.get() != null);
        assertEquals("用户未登录", error.get());
        assertEquals(0, ApiServer.store().accountUserRequests());
    }
}
