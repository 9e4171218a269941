/*
 * Drives a first sign-in for a number the store has no user for, from the home screen's mine tab
 * through the SMS code step to the avatar and nickname step, then checks the ApiServer store. The
 * avatar path chains three activity results: the album chooser is answered with a gallery file,
 * the picked file makes the login activity start the crop activity, and the crop activity's result
 * intent is handed back to the login activity, after which the upload adds a stored object. The
 * service reports signed out until the nickname is submitted.
 */
package cn.com.garmetra.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import apiserver.ApiServer;
import apiserver.Store;
import cn.com.garmetra.lib.base.service.IUserService;
import cn.com.garmetra.module.user.R;
import cn.com.garmetra.module.user.ui.activity.LoginActivity;
import cn.com.garmetra.module.user.ui.activity.LoginClipImageActivity;
import cn.com.garmetra.module.user.ui.fragment.login.LoginHeadNickFragment;

import com.sina.sngrape.router.Navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new user's first sign-in asks for an avatar (picked, cropped, uploaded) and a nickname. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest extends UserTestBase {

    @Test
    public void newUserPicksAvatarAndNicknameThenIsSignedIn() throws Exception {
        String mobile = "13900000045";
        LoginActivity login = tapMineTabSignedOut(grantPermissionsAndGoHome(startLauncher()));
        // The code is the one the ApiServer recorded as sent to this number, so no real SMS is
        // involved.
        submitCode(askForCode(login, mobile), ApiServer.lastSmsCode(mobile));
        View headNick = shownFragment(login, LoginHeadNickFragment.class).getView();
        // The start button begins disabled on this step, before any nickname has been typed.
        assertFalse(headNick.findViewById(R.id.tv_user_login_start_biu).isEnabled());
        IUserService users = Navigator.getInstance().getService(IUserService.class);
        assertFalse("a new account is not signed in before it has a nickname", users.isLogin());

        // A plain count of stored objects is compared later, so the test needs no knowledge of the
        // key the avatar upload will use.
        int before = storedKeys().size();
        // Avatar: the sheet's album item, a picture from the gallery, then the crop screen.
        headNick.findViewById(R.id.iv_user_login_icon_head).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                login.getString(R.string.user_choose_picture_from_album));
        // The album item starts a chooser for a result, which the test answers itself with a file
        // URI, as a gallery app would.
        Intent pick = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        shadowOf(login).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        // Receiving the picked picture makes the login activity start the crop activity for a
        // result; the test builds that activity from the same intent.
        Intent clip = shadowOf(login).getNextStartedActivityForResult().intent;
        LoginClipImageActivity clipper = open(LoginClipImageActivity.class, clip);
        clipper.findViewById(R.id.btn_user_login_cut_image_ok).performClick();
        assertTrue(clipper.isFinishing());
        // Forwarding the crop screen's own result intent completes the hand-back that the system
        // would otherwise perform.
        shadowOf(login).receiveResult(clip, Activity.RESULT_OK, shadowOf(clipper).getResultIntent());

        // Waits for the avatar upload to reach the store before the nickname is sent, so the
        // account is saved with the uploaded avatar.
        waitFor(() -> storedKeys().size() > before);

        type(headNick.findViewById(R.id.edt_main_login_nick_name), "新朋友45");
        headNick.findViewById(R.id.tv_user_login_start_biu).performClick();
        waitFor(login::isFinishing);

        Store store = ApiServer.store();
        Store.User user = store.userByMobile(mobile);
        assertEquals("新朋友45", user.nickname);
        // The user's avatar field must be a key that exists in the image bucket, which ties the
        // profile to the upload seen above.
        assertNotNull(store.object(Store.IMG_BUCKET, user.avatar));
        assertTrue(users.isLogin());
    }

    /**
     * Writes a 64 by 64 JPEG at quality 90 into the app's cache directory so the picker result
     * points at a real, decodable file; each call overwrites the same name.
     */
    private static File picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
