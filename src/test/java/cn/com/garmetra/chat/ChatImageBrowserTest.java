/*
 * Follows a chat picture from storage to the full-screen browser and its save action. A 600×400
 * JPEG is put in the API server's image bucket, the chat page's script navigates to the browser
 * with that one URL, and the test waits for the decoded bitmap. The same picture is then saved
 * three times by long press: with storage removed, mounted, and mounted again. Each save is
 * checked by its toast and by whether the file named after the URL's hash exists. saveFromSheet
 * performs the long press and picks the save entry; toastShows reads the text inside the latest
 * toast's own view.
 */
package cn.com.garmetra.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import apiserver.ApiServer;
import apiserver.Store;
import cn.com.garmetra.module.common.R;
import cn.com.garmetra.module.common.ui.activity.ChatImageBrowserActivity;
import cn.com.garmetra.module.message.ui.activity.ChatActivity;
import com.sn.lib.utils.HashUtils;
import com.sn.lib.widgets.photoview.PhotoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A chat picture opened full screen from the chat page, saved to the gallery by long press. */
@RunWith(RobolectricTestRunner.class)
public class ChatImageBrowserTest extends ChatTestBase {

    @Test
    public void chatImageOpensFullScreenAndIsSavedOnce() throws Exception {
        ApiServer.store().putObject(Store.IMG_BUCKET, "chat1.jpg", ChatImageTest.jpeg(600, 400), "image/jpeg");
        String url = Store.fileUrl(Store.IMG_BUCKET, "chat1.jpg");
        Activity home = grantPermissionsAndGoHome(startLauncher());
        signIn("13800000001");
        ChatActivity chat = open(home, ChatTest.LINK, ChatActivity.class);
        WebView page = ChatTest.webView(chat.getWindow().getDecorView());
        pageLoaded(page);

        // The page's script opens the tapped picture.
        JSONObject nav = new JSONObject();
        // The urls parameter is a JSON array of one URL, passed through Uri.encode so its quotes,
        // slashes and colons survive the query string; index=0 selects that first entry.
        nav.put("url", "biubiu://garmetra.com.cn/chatImageBrowser.pg?urls=" + Uri.encode("[\"" + url + "\"]") + "&index=0");
        callFromPage(page, "hb.core.navigateTo", nav.toString());
        // The browser's start is read from the application's shadow rather than from the chat
        // activity's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatImageBrowserActivity.class.getName(), intent.getComponent().getClassName());
        ChatImageBrowserActivity browser = Robolectric.buildActivity(ChatImageBrowserActivity.class, intent).setup().get();
        PhotoView photo = browser.findViewById(R.id.photoView_common_display_image);
        // The picture loads asynchronously, so the looper is run until a BitmapDrawable is shown;
        // a width of 600 ties it to the stored JPEG rather than to some other drawable.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        assertEquals(600, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

        // The expected file depends only on the URL's hash, so every save of this URL targets the
        // same name; that is what makes the third save find it already there.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                HashUtils.hash(url) + ".jpg");
        // Without a memory card nothing is saved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        saveFromSheet(browser, photo);
        waitFor(() -> toastShows(browser, R.string.no_sdcard_notify));
        assertFalse(saved.exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        saveFromSheet(browser, photo);
        // Both the file and the success toast are waited for, since neither is guaranteed to
        // appear before the other.
        waitFor(saved::isFile);
        waitFor(() -> toastShows(browser, R.string.save_image_ok));

        // Saving the same picture again finds the file already there.
        saveFromSheet(browser, photo);
        waitFor(() -> toastShows(browser, R.string.file_existed));
        assertTrue(saved.isFile());
    }

    private static void saveFromSheet(ChatImageBrowserActivity browser, PhotoView photo) {
        // The person presses and holds the picture.
        long down = SystemClock.uptimeMillis();
        float x = photo.getWidth() / 2f, y = photo.getHeight() / 2f;
        // DOWN and UP share one downTime at the view's centre; idling past the long-press timeout
        // by 100 ms lets the posted long-press callback fire before the UP, which would otherwise
        // count as a tap.
        photo.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        photo.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // The long press shows a sheet dialog; its entry whose text is the image_save string
        // triggers the save.
        Dialog sheet = ShadowDialog.getLatestDialog();
        clickText(sheet.getWindow().getDecorView(), browser.getString(R.string.image_save));
    }

    /**
     * The app's toast uses its own layout, so the text is searched in the toast's view; this is
     * false until any toast exists.
     */
    private static boolean toastShows(Activity activity, int text) {
        return ShadowToast.getLatestToast() != null
                && findText(ShadowToast.getLatestToast().getView(), activity.getString(text)) != null;
    }
}
