/*
 * Tests sign-in from the home screen's mine tab while signed out, using the SMS code the ApiServer
 * recorded for the number. Each test reaches LoginActivity through tapMineTabSignedOut. The
 * sign-in and wrong-code tests go on through askForCode and submitCode, while the other one types
 * into the phone fragment's field. Success is read from the routed IUserService, and failure from
 * the latest toast.
 */
package cn.com.garmetra.user;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import cn.com.garmetra.lib.base.service.IUserService;
import cn.com.garmetra.module.user.R;
import cn.com.garmetra.module.user.ui.activity.LoginActivity;
import cn.com.garmetra.module.user.ui.fragment.login.LoginPhoneFragment;

import com.sina.sngrape.router.Navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Log in with a phone number and an SMS code, from the "mine" tab of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends UserTestBase {

    /**
     * Per the assertion below, this number belongs to the store user with authUid 10001.
     */
    private static final String MOBILE = "13800000001";

    @Test
    public void phoneAndSmsCodeSignInAndCloseLogin() {
        LoginActivity login = tapMineTabSignedOut(grantPermissionsAndGoHome(startLauncher()));
        View verify = askForCode(login, MOBILE);
        submitCode(verify, ApiServer.lastSmsCode(MOBILE));

        // The login activity finishing marks that sign-in is done.
        waitFor(login::isFinishing);
        IUserService users = Navigator.getInstance().getService(IUserService.class);
        assertTrue(users.isLogin());
        assertEquals("10001", users.getUserInfo().getAuthUid());
    }

    @Test
    public void emptyOrMalformedNumberKeepsGetCodeOff() {
        LoginActivity login = tapMineTabSignedOut(grantPermissionsAndGoHome(startLauncher()));
        View phone = shownFragment(login, LoginPhoneFragment.class).getView();
        View getCode = phone.findViewById(R.id.tv_user_login_phone_get_yzm);
        View input = phone.findViewById(R.id.edt_user_login_phone_num);
        // Seven digits are too short to turn the button on.
        type(input, "1380000");
        assertFalse(getCode.isEnabled());
        // Eleven digits starting with 2 keep it off, while the same length starting with 1 turns
        // it on.
        type(input, "23800000001");
        assertFalse(getCode.isEnabled());
        type(input, MOBILE);
        assertTrue(getCode.isEnabled());
        // After tapping this icon the button is off again.
        phone.findViewById(R.id.iv_user_login_yzm_delete_line).performClick();
        assertFalse(getCode.isEnabled());
    }

    @Test
    public void wrongCodeShowsServerMessageAndStaysSignedOut() {
        LoginActivity login = tapMineTabSignedOut(grantPermissionsAndGoHome(startLauncher()));
        View verify = askForCode(login, MOBILE);
        // A code that cannot match: if the real one starts with 0 the test sends "111111",
        // otherwise "000000", whose first digit differs.
        submitCode(verify, ApiServer.lastSmsCode(MOBILE).startsWith("0") ? "111111" : "000000");

        // The server's error text is shown as a toast, and the page stays open and signed out.
        waitFor(() -> "验证码错误或已过期".equals(latestToast()));
        assertFalse(login.isFinishing());
        assertFalse(Navigator.getInstance().getService(IUserService.class).isLogin());
    }
}
