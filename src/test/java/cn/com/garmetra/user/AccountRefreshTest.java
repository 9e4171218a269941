package cn.com.garmetra.user;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import cn.com.garmetra.module.user.account.AccountManager;

import com.sina.user.sdk.UserManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The account SDK's user refresh, started with the user module, only when signed in and at most every 30 min. */
@RunWith(RobolectricTestRunner.class)
public class AccountRefreshTest extends UserTestBase {

    /** A session of the account SDK as it keeps it in its preferences (AES with its default iv/key). */
    static void storeAccountSession(Context app, String json) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(UserManager.getDefaultKey().getBytes()), "AES"),
                new IvParameterSpec(MessageDigest.getInstance("MD5").digest(UserManager.getDefaultIv().getBytes())));
        String enc = Base64.getUrlEncoder().encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)));
        app.getSharedPreferences("sp_sina_user", Context.MODE_PRIVATE)
                .edit().putString("user_info", enc).commit();
    }

    @Test
    public void refreshRunsOnlyForStoredSessionAndThenWaitsHalfAnHour() throws Exception {
        grantPermissionsAndGoHome(startLauncher());
        AccountManager accounts = AccountManager.getInstance();
        assertFalse(accounts.isLoggedIn());
        accounts.refreshUser(true);
        assertTrue(accounts.getEnabled());
        assertEquals(0, accounts.getLastRefreshTime());

        storeAccountSession(RuntimeEnvironment.getApplication(), "{\"loginType\":1,\"authUid\":\"10001\",\"authToken\":\"t\"}");
        accounts.init(RuntimeEnvironment.getApplication());
        // init itself starts a forced refresh once the SDK has loaded the stored user.
        waitFor(() -> accounts.getLastRefreshTime() > 0);
        assertTrue(accounts.isLoggedIn());
        assertFalse(accounts.getEnabled());
        long forced = accounts.getLastRefreshTime();
        assertTrue(forced > 0);

        accounts.refreshUser(false);
        assertEquals(forced, accounts.getLastRefreshTime());
        accounts.setLastRefreshTime(forced - 31 * 60 * 1000);
        accounts.refreshUser(false);
        assertTrue(accounts.getLastRefreshTime() >= forced);
    }
}
