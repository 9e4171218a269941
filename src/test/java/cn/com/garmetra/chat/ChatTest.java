/*
 * Robolectric tests of the chat screen opened from a chat link. They type into its input bar and
 * check what the API replacement stores, publish replies on the served broker, and read what
 * native code last passed into the chat WebView. They also drive the toolbar block button.
 * pageData unwraps the last onMessage call the page received, and each wait polls it until the
 * expected status, type or text shows up. Every test signs in first, but only the first brings the
 * message channel up, since it alone needs MQTT delivery.
 */
package cn.com.garmetra.chat;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

import com.sina.sngrape.router.Navigator;

import cn.com.garmetra.lib.base.bean.message.ChatUnSendBean;
import cn.com.garmetra.lib.base.service.IMessageService;

import apiserver.ApiServer;
import apiserver.Store;
import cn.com.garmetra.lib.ui.anim.view.CommentBottomLayout;
import cn.com.garmetra.module.message.R;
import cn.com.garmetra.module.message.ui.activity.ChatActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Chat with another user: the text goes to the server, the reply arrives over MQTT. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ChatTestBase {

    /**
     * The chat link names the other user. The tests treat the signed-in account as uid 10001 and
     * the other user as 10002, the pair every store lookup below uses.
     */
    static final String LINK = "biubiu://garmetra.com.cn/chat.pg?tuid=10002&tNickName=Bob";

    @Test
    public void sentTextReachesServerAndReplyReachesPage() throws Exception {
        // The message channel is connected before the chat opens, so the reply published below has
        // a subscriber.
        Activity home = startSignedInWithChannel("13800000001");
        ChatActivity chat = open(home, LINK, ChatActivity.class);
        WebView page = webView(chat.getWindow().getDecorView());
        // Fires the page-finished callback, which the shadow WebView does not fire by itself, so
        // the screen acts as it would on a loaded page.
        pageLoaded(page);
        CommentBottomLayout input = chat.findViewById(R.id.layout_chat_input);

        input.getTopEt().setText("hello Bob");
        input.getSendIv().performClick();
        // Sending happens in the background, so the test polls the store until exactly one message
        // is kept for this pair.
        waitFor(() -> ApiServer.store().chats("10001", "10002").size() == 1);
        Store.ChatMessage sent = ApiServer.store().chats("10001", "10002").get(0);
        assertEquals("hello Bob", sent.content);
        // Either status 0 or 7 ends the wait. Only after that is the id in the page data compared
        // with the stored message's id.
        waitFor(() -> "0".equals(pageData(page).optString("status")) || "7".equals(pageData(page).optString("status")));
        assertEquals(sent.id, pageData(page).getString("id"));

        String reply = "{\"content\":\"hi Alice\",\"uid\":\"10002\"}";
        // The topic is prefix/chat_<own uid>/<other uid>. publish first waits until the app has
        // subscribed to it.
        publish(TOPIC_PREFIX + "/chat_10001/10002", reply);
        // The wait ends when the page data's type is 1, and the reply JSON must then reach the
        // page word for word.
        waitFor(() -> "1".equals(pageData(page).optString("type")));
        assertEquals(reply, pageData(page).getString("mqttMessage"));
        // Message ids are numbers: replies go on reaching the page past the ninth id.
        for (int i = 2; i <= 11; i++) {
            // Each pass sends a different text, from "hi 2" to "hi 11", so each wait can only end
            // once that very message has reached the page.
            String next = "{\"content\":\"hi " + i + "\",\"uid\":\"10002\"}";
            publish(TOPIC_PREFIX + "/chat_10001/10002", next);
            waitFor(() -> next.equals(pageData(page).optString("mqttMessage")));
        }
    }

    /** A message the other user refuses is kept on the device and sent again when the page asks. */
    @Test
    public void refusedMessageIsKeptAndResentFromPage() throws Exception {
        // Signs in without the message channel, since this test needs only the HTTP send and the
        // page bridge.
        Activity home = grantPermissionsAndGoHome(startLauncher());
        signIn("13800000001");
        // User 10002 bans 10001, so the server refuses the send below.
        ApiServer.store().ban("10002", "10001", true);
        ChatActivity chat = open(home, LINK, ChatActivity.class);
        WebView page = webView(chat.getWindow().getDecorView());
        pageLoaded(page);
        CommentBottomLayout input = chat.findViewById(R.id.layout_chat_input);
        IMessageService messages = Navigator.getInstance().getService(IMessageService.class);

        input.getTopEt().setText("are you there");
        input.getSendIv().performClick();
        // Status 1 on the page marks the refused send, and the store must then hold nothing for
        // the pair.
        waitFor(() -> "1".equals(pageData(page).optString("status")));
        assertEquals(0, ApiServer.store().chats("10001", "10002").size());
        // The unsent copy is looked up under "test" and the other uid. Exactly one copy must
        // exist, holding the typed text.
        List<ChatUnSendBean> unsent = messages.getUnsentMessages("test", "10002");
        assertEquals(1, unsent.size());
        assertEquals("are you there", unsent.get(0).getContent());

        ApiServer.store().ban("10002", "10001", false);
        JSONObject again = new JSONObject();
        again.put("content", "are you there");
        again.put("img", "");
        // The page's resend carries the content, an empty image and the same timestamp the kept
        // copy has.
        again.put("timestamp", unsent.get(0).getTimestamp());
        callFromPage(page, "hb.message.receiveMessage", again.toString());
        waitFor(() -> ApiServer.store().chats("10001", "10002").size() == 1);
        // Once the server has stored the message, the kept copy must also disappear.
        waitFor(() -> messages.getUnsentMessages("test", "10002").isEmpty());
    }

    /** Blank input is refused with a toast and nothing is posted. */
    @Test
    public void blankInputIsNotSent() {
        Activity home = grantPermissionsAndGoHome(startLauncher());
        signIn("13800000001");
        ChatActivity chat = open(home, LINK, ChatActivity.class);
        CommentBottomLayout input = chat.findViewById(R.id.layout_chat_input);

        // The input holds only spaces, so the send must be refused as blank, not only as empty.
        input.getTopEt().setText("   ");
        input.getSendIv().performClick();
        idle(500);
        // The toast's text is searched for inside its view and must match the app's input-is-empty
        // string.
        assertNotNull(findText(ShadowToast.getLatestToast().getView(), chat.getString(R.string.input_is_empty)));
        assertTrue(ApiServer.store().chats("10001", "10002").isEmpty());
    }

    /** The toolbar button blocks the other user and, pressed again, unblocks them. */
    @Test
    public void toolbarButtonBlocksAndUnblocks() {
        Activity home = grantPermissionsAndGoHome(startLauncher());
        signIn("13800000001");
        ChatActivity chat = open(home, LINK, ChatActivity.class);
        TextView button = chat.getRightButton();
        // The button's text is checked only after the button has become visible.
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        assertEquals(chat.getString(R.string.chat_title_right_ban), button.getText().toString());

        button.performClick();
        // The wait needs both the server's ban of 10002 by 10001 and the label switched to unban.
        waitFor(() -> ApiServer.store().isBanned("10001", "10002")
                && chat.getString(R.string.chat_title_right_unban).contentEquals(button.getText()));
        button.performClick();
        waitFor(() -> !ApiServer.store().isBanned("10001", "10002")
                && chat.getString(R.string.chat_title_right_ban).contentEquals(button.getText()));
    }

    /**
     * Returns an empty object when nothing has been passed in or the last call went to another
     * handler, so optString reads blank. The call's data is a JSON string. If it nests a data
     * object, that inner object is returned, otherwise the outer one. For example,
     * {"data":{"status":"1"}} yields {"status":"1"}.
     */
    static JSONObject pageData(WebView page) {
        try {
            JSONObject call = lastPageCall(page);
            if (call == null || !"hb.message.onMessage".equals(call.optString("handlerName"))) {
                return new JSONObject();
            }
            return new JSONObject(call.getString("data")).optJSONObject("data") != null
                    ? new JSONObject(call.getString("data")).getJSONObject("data") : new JSONObject(call.getString("data"));
        } catch (Exception e) {
            // A parse failure fails the test instead of reading as blank.
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the first WebView found under the view tree. MessageCentreTest uses it too.
     */
    static WebView webView(View root) {
        return first(root, WebView.class);
    }
}
