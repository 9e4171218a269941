/*
 * Exercises UserInfoEditActivity through the profileEdit deep link for a user from the ApiServer
 * store. Each test calls login with a mobile number before the launcher starts and passes the
 * matching authUid in the link, then opens the activity from the next started intent. The first
 * test edits the nickname, signature, gender and birthday, confirms the save and reads the stored
 * user back. The second seeds a signature longer than the limit, and the third compares the copied
 * biu number with the clipboard.
 */
package cn.com.garmetra.user;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;
import apiserver.Store;
import cn.com.garmetra.lib.base.util.NavigationUtil;
import cn.com.garmetra.module.user.R;
import cn.com.garmetra.module.user.ui.activity.UserInfoEditActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Edit my profile from the profile page's edit link. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest extends UserTestBase {

    @Test
    public void editedFieldsAreSavedOnServerAndPageCloses() {
        login("13800000002");
        grantPermissionsAndGoHome(startLauncher());
        // authUid 10002 is the user signed in with 13800000002 above.
        NavigationUtil.navigateTo("biubiu://garmetra.com.cn/profileEdit.pg?authUid=10002");
        UserInfoEditActivity edit = open(UserInfoEditActivity.class, nextStarted());

        ((EditText) edit.findViewById(R.id.edt_user_edit_nick)).setText("改过的名字");
        ((EditText) edit.findViewById(R.id.edt_user_edit_signature)).setText("新的签名");
        edit.findViewById(R.id.tv_user_edit_gender).performClick();
        // Picks the female option from the gender dialog.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), edit.getString(R.string.user_gender_female));
        edit.findViewById(R.id.tv_user_edit_birthday).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) picker).getButton(Dialog.BUTTON_POSITIVE).performClick();
        String birthday = ((TextView) edit.findViewById(R.id.tv_user_edit_birthday)).getText().toString();

        // The right button asks for confirmation, and the save only starts after the confirm text
        // in that dialog is tapped.
        edit.findViewById(R.id.tv_right_btn).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), edit.getString(R.string.user_confirm));
        // The page finishing marks the end of the save.
        waitFor(edit::isFinishing);

        Store.User user = ApiServer.store().user("10002");
        assertEquals("改过的名字", user.nickname);
        assertEquals("新的签名", user.description);
        // The female choice is stored as "2".
        assertEquals("2", user.gender);
        // The server keeps the birthday in the same form the field shows.
        assertEquals(birthday, user.birthday);
    }

    @Test
    public void aStoredSignatureOverTheLimitOpensCutToIt() {
        // 25 characters: twenty numerals and five more, seeded in the store before login so the
        // page loads it.
        ApiServer.store().userByMobile("13800000001").description = "一二三四五六七八九十一二三四五六七八九十还有五个字";
        login("13800000001");
        grantPermissionsAndGoHome(startLauncher());
        NavigationUtil.navigateTo("biubiu://garmetra.com.cn/profileEdit.pg?authUid=10001");
        UserInfoEditActivity edit = open(UserInfoEditActivity.class, nextStarted());
        EditText signature = edit.findViewById(R.id.edt_user_edit_signature);
        // Only the first 20 characters are kept.
        assertEquals("一二三四五六七八九十一二三四五六七八九十", signature.getText().toString());
        // The cursor is placed at the end of the cut text, position 20.
        assertEquals(20, signature.getSelectionStart());
    }

    @Test
    public void biuNumberIsCopied() {
        login("13800000003");
        grantPermissionsAndGoHome(startLauncher());
        NavigationUtil.navigateTo("biubiu://garmetra.com.cn/profileEdit.pg?authUid=10003");
        UserInfoEditActivity edit = open(UserInfoEditActivity.class, nextStarted());
        TextView number = edit.findViewById(R.id.tv_user_edit_biu_num);
        number.performClick();
        ClipboardManager clipboard = (ClipboardManager) edit.getSystemService(Context.CLIPBOARD_SERVICE);
        // Checked non-empty, so the clipboard comparison cannot pass on two empty strings.
        assertTrue(number.getText().length() > 0);
        assertEquals(number.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
