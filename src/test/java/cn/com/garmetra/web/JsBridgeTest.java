/*
 * Calls the web page's bridge handlers the way page script does and reads their answers, on a
 * common hybrid page opened before each test. call returns a holder for the answer: handlers that
 * answer at once are read directly, while fetch and login answer later and are polled until
 * filled. A signed-out POST through fetch fails and the same POST succeeds once signed in; login
 * opens the login screen and answers only after sign-in.
 */
package cn.com.garmetra.web;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import apiserver.ApiServer;
import cn.com.garmetra.lib.base.hybrid.widget.HybridWebView;
import cn.com.garmetra.module.user.ui.activity.LoginActivity;
import cn.com.garmetra.module.user.ui.activity.SettingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The handlers a web page's script calls through hb.core.* answer it. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest extends WebTestBase {

    /**
     * The bridge-bearing web view of the page opened before each test.
     */
    private HybridWebView web;

    @Before
    public void openPage() {
        goHome();
        web = webView(openWebPage());
    }

    @Test
    public void fetchGetsFromTheApiThroughTheAppClient() {
        AtomicReference<String> answer = call(web, "hb.core.fetch",
                "{\"url\":\"v1/user/info\",\"method\":\"GET\",\"data\":{\"tuid\":\"10002\"}}");
        waitFor(() -> answer.get() != null);
        assertTrue(answer.get(), answer.get().contains("阿杰"));
        assertTrue(answer.get(), answer.get().contains("statusCode"));
    }

    @Test
    public void fetchPostCarriesTheSessionOrFails() {
        String follow = "{\"url\":\"v1/user/following/act\",\"method\":\"POST\",\"data\":{\"tuid\":\"10002\",\"type\":\"1\"}}";
        AtomicReference<String> signedOut = call(web, "hb.core.fetch", follow);
        waitFor(() -> signedOut.get() != null);
        // The signed-out answer has no statusCode, and the store confirms no follow was made.
        assertFalse(signedOut.get(), signedOut.get().contains("statusCode"));
        assertFalse(ApiServer.store().isFollowing("10001", "10002"));

        // The same web view is reused after sign-in, so the next request must pick up the new
        // session on its own.
        login("13800000001");
        AtomicReference<String> signedIn = call(web, "hb.core.fetch", follow);
        waitFor(() -> signedIn.get() != null);
        assertTrue(signedIn.get(), signedIn.get().contains("followStatus"));
        assertTrue(ApiServer.store().isFollowing("10001", "10002"));
    }

    @Test
    public void storageKeepsValuesUntilDeleted() {
        // expireTime is given as a string here and as a number below; both forms must be accepted.
        call(web, "hb.core.setStorage", "{\"key\":\"draft\",\"value\":\"hello page\",\"expireTime\":\"60000\"}");
        assertTrue(call(web, "hb.core.getStorage", "{\"key\":\"draft\"}").get().contains("hello page"));
        call(web, "hb.core.deleteStorage", "{\"key\":\"draft\"}");
        // After deletion an answer still arrives, but it no longer holds the value.
        assertFalse(call(web, "hb.core.getStorage", "{\"key\":\"draft\"}").get().contains("hello page"));
        // A page may give the expiry as a number, and deleting a key that is gone is still answered.
        call(web, "hb.core.setStorage", "{\"key\":\"count\",\"value\":\"seven\",\"expireTime\":60000}");
        assertTrue(call(web, "hb.core.getStorage", "{\"key\":\"count\"}").get().contains("seven"));
        // Deleting a key that is already gone still produces an answer, so a page waiting on it is
        // not left hanging.
        assertNotNull(call(web, "hb.core.deleteStorage", "{\"key\":\"draft\"}").get());
    }

    @Test
    public void clipboardAndToast() {
        call(web, "hb.core.setClipboardData", "{\"data\":\"biubiu code 42\"}");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Checks the system clipboard directly before reading the same text back through the
        // bridge.
        assertEquals("biubiu code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(call(web, "hb.core.getClipboardData", "").get().contains("biubiu code 42"));

        call(web, "hb.core.showToast", "{\"title\":\"saved\",\"duration\":3000}");
        assertNotNull(findText(ShadowToast.getLatestToast().getView(), "saved"));
        // A duration of 3000 maps to the long toast length.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void loginOpensLoginThenAnswersTheUser() {
        AtomicReference<String> answer = call(web, "hb.core.login", "");
        Intent login = nextStarted(5000);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // No answer yet: the handler holds its reply until the login finishes.
        assertNull(answer.get());

        login("13800000001");
        waitFor(() -> answer.get() != null);
        assertTrue(answer.get(), answer.get().contains("10001"));
        // Once signed in, getUserInfo answers straight away with the signed-in uid.
        assertTrue(call(web, "hb.core.getUserInfo", "").get().contains("10001"));
    }

    @Test
    public void navigateToOpensAppLinksOnly() {
        AtomicReference<String> answer = call(web, "hb.core.navigateTo", "{\"url\":\"biubiu://garmetra.com.cn/setting.pg\"}");
        // The result flag tells the page whether the link was handled; the http link below is
        // refused and must start nothing within 300 ms.
        assertTrue(answer.get(), answer.get().contains("\"result\":true"));
        assertTrue(started() instanceof SettingActivity);

        AtomicReference<String> foreign = call(web, "hb.core.navigateTo", "{\"url\":\"http://garmetra.com.cn/setting.pg\"}");
        assertTrue(foreign.get(), foreign.get().contains("\"result\":false"));
        assertNull(nextStarted(300));
    }
}
