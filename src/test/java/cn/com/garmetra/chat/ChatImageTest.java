/*
 * Sends chat pictures through the gallery and crop screens and checks the outcome on the API
 * server and in the chat page's data. sendPictureFromGallery drives the whole flow: picture
 * button, sheet, gallery pick (answered from an in-memory JPEG registered on the content
 * resolver), crop screen, and the crop result fed back to the chat. It returns the cropped file's
 * local path. openChat loads the page and reports the follow status before anything is sent; with
 * "0" the picture button refuses with a toast and opens no sheet. A ban set on the server makes
 * the uploaded picture stay unsent on the device.
 */
package cn.com.garmetra.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import com.sina.sngrape.router.Navigator;

import apiserver.ApiServer;
import apiserver.Store;
import cn.com.garmetra.lib.base.bean.message.ChatUnSendBean;
import cn.com.garmetra.lib.base.service.IMessageService;
import cn.com.garmetra.lib.ui.anim.view.CommentBottomLayout;
import cn.com.garmetra.module.message.R;
import cn.com.garmetra.module.message.ui.activity.ChatActivity;
import cn.com.garmetra.module.message.ui.activity.MessageImageActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A picture from the gallery, cropped, uploaded to OSS and sent as a chat message. */
@RunWith(RobolectricTestRunner.class)
public class ChatImageTest extends ChatTestBase {

    @Test
    public void galleryPictureIsCroppedUploadedAndSent() throws Exception {
        Activity home = grantPermissionsAndGoHome(startLauncher());
        signIn("13800000001");
        ChatActivity chat = openChat(home, "1");
        WebView page = ChatTest.webView(chat.getWindow().getDecorView());
        CommentBottomLayout input = chat.findViewById(R.id.layout_chat_input);

        sendPictureFromGallery(chat, input);

        // The send is asynchronous; once the store holds exactly one message from 10001 to 10002,
        // that message is examined.
        waitFor(() -> ApiServer.store().chats("10001", "10002").size() == 1);
        Store.ChatMessage sent = ApiServer.store().chats("10001", "10002").get(0);
        // A picture message carries empty text; its img is the object key in the image bucket,
        // which must hold non-empty bytes.
        assertEquals("", sent.content);
        Store.StoredObject image = ApiServer.store().object(Store.IMG_BUCKET, sent.img);
        assertNotNull(image);
        assertTrue(image.data.length > 0);
        // The page learns the server's message id only after the send, so the test waits for it
        // and then checks the img URL built from the same key.
        waitFor(() -> sent.id.equals(ChatTest.pageData(page).optString("id")));
        assertEquals(Store.fileUrl(Store.IMG_BUCKET, sent.img), ChatTest.pageData(page).getString("img"));
    }

    /**
     * A picture the other user refuses is still uploaded, but kept on the device under its local
     * path (to be sent again from the page) and the page is told it failed.
     */
    @Test
    public void refusedPictureIsKeptWithItsLocalPath() throws Exception {
        Activity home = grantPermissionsAndGoHome(startLauncher());
        signIn("13800000001");
        // The ban is set before the chat opens, so the server refuses the message from 10001 to
        // 10002.
        ApiServer.store().ban("10002", "10001", true);
        ChatActivity chat = openChat(home, "1");
        WebView page = ChatTest.webView(chat.getWindow().getDecorView());
        IMessageService messages = Navigator.getInstance().getService(IMessageService.class);

        String local = sendPictureFromGallery(chat, chat.findViewById(R.id.layout_chat_input));
        // Status "1" in the page data marks the failed send; the server store stays empty for the
        // pair.
        waitFor(() -> "1".equals(ChatTest.pageData(page).optString("status")));
        assertTrue(ApiServer.store().chats("10001", "10002").isEmpty());
        // The unsent record keeps the cropped file's local path rather than a server URL, and that
        // file must still exist.
        List<ChatUnSendBean> unsent = messages.getUnsentMessages("test", "10002");
        assertEquals(1, unsent.size());
        assertEquals(local, unsent.get(0).getImg());
        assertTrue(new File(local).isFile());
    }

    /** Until the page reports that the other user follows back, pictures are refused with a toast. */
    @Test
    public void pictureIsRefusedWithoutFollowStatus() throws Exception {
        Activity home = grantPermissionsAndGoHome(startLauncher());
        signIn("13800000001");
        ChatActivity chat = openChat(home, "0");
        Dialog before = ShadowDialog.getLatestDialog();
        CommentBottomLayout input = chat.findViewById(R.id.layout_chat_input);

        // With follow status "0" the click opens no new dialog, so the latest dialog is still the
        // one from before, and the toast carries the chat_follow_send_pic text.
        input.getPic().performClick();
        idle(100);
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertNotNull(findText(ShadowToast.getLatestToast().getView(), chat.getString(R.string.chat_follow_send_pic)));
    }

    /** Opens the chat with user 10002 from home; its page reports whether that user follows back. */
    private static ChatActivity openChat(Activity home, String followStatus) throws Exception {
        ChatActivity chat = open(home, ChatTest.LINK, ChatActivity.class);
        WebView page = ChatTest.webView(chat.getWindow().getDecorView());
        pageLoaded(page);
        // The follow status is sent only after pageLoaded, as a JSON string value "0" or "1".
        callFromPage(page, "hb.message.receiveFollowStatus", "{\"followStatus\":\"" + followStatus + "\"}");
        return chat;
    }

    /** The person picks a photo of the media store through the picture button, crops it and confirms. */
    private static String sendPictureFromGallery(ChatActivity chat, CommentBottomLayout input) throws Exception {
        input.getPic().performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        clickText(sheet.getWindow().getDecorView(), "从相册选择");
        idle(100);
        ShadowActivity.IntentForResult gallery = shadowOf(chat).getNextStartedActivityForResult();
        // The gallery is started for result with request code 101; the pick intent is wrapped as
        // EXTRA_INTENT and aimed at the media store's external images.
        assertEquals(101, gallery.requestCode);
        Intent pick = gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // The person picks a photo of the media store.
        Uri photo = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        byte[] jpeg = jpeg(1200, 900);
        shadowOf(chat.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(jpeg));
        // Returning RESULT_OK with content URI ".../7" makes the chat read the registered 1200×900
        // JPEG and start the crop screen for result.
        shadowOf(chat).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo));
        ShadowActivity.IntentForResult crop = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MessageImageActivity.class.getName(), crop.intent.getComponent().getClassName());

        MessageImageActivity cropper = Robolectric.buildActivity(MessageImageActivity.class, crop.intent).setup().get();
        idle(100);
        // Confirming the crop must finish the cropper with RESULT_OK; its result intent is handed
        // back to the chat by hand, as the system would.
        cropper.findViewById(R.id.btn_user_login_cut_image_ok).performClick();
        assertTrue(cropper.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(chat).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        // The crop result's data URI is a file path, which is the local copy the refusal test
        // looks for.
        return shadowOf(cropper).getResultIntent().getData().getPath();
    }

    static byte[] jpeg(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Each pixel is a gradient: red grows with x, green with y, blue is fixed at 0x40.
                // For example, at x=600 of width 1200, red is 600*255/1200 = 127 by integer
                // division.
                image.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8 | 0x40);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
