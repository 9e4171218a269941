package cn.com.garmetra.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import apiserver.ApiServer;
import apiserver.Store;
import cn.com.garmetra.R;
import cn.com.garmetra.lib.base.hybrid.plugin.HBBusinessPlugin;
import cn.com.garmetra.lib.base.hybrid.widget.HybridWebView;
import cn.com.garmetra.lib.base.util.NavRouter;
import cn.com.garmetra.module.common.ui.activity.ImageBrowserActivity;
import cn.com.garmetra.module.common.ui.activity.RedirectActivity;
import cn.com.garmetra.module.common.ui.activity.VideoTagActivity;
import cn.com.garmetra.module.common.ui.fragment.VideoTagFragment;

import com.sn.lib.share.ShareActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The image viewer, the video tag page and sharing from a web page. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest extends WebTestBase {

    private void openLink(String link) {
        // setup() runs RedirectActivity through create, start and resume so that it handles the
        // link; the screen it asks for is collected afterwards.
        Robolectric.buildActivity(RedirectActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
    }

    @Test
    public void imageBrowserLinkShowsTheImagesFromIndex() throws Exception {
        goHome();
        String urls = "[\"" + Store.fileUrl(Store.IMG_BUCKET, "seed/cover_1.png") + "\",\""
                + Store.fileUrl(Store.IMG_BUCKET, "seed/cover_2.png") + "\"]";
        // The JSON array holds quotes, brackets and the URLs' own reserved characters, so it is
        // URL-encoded to arrive as one query value.
        openLink("biubiu://garmetra.com.cn/imageBrowser.pg?index=1&urls=" + URLEncoder.encode(urls, "UTF-8"));
        Activity viewer = started();
        assertTrue(viewer instanceof ImageBrowserActivity);
        TextView count = viewer.findViewById(R.id.tv_common_show_image_count);
        // index 1 selects the second of two images, so the count label is expected to be the
        // format filled with 2 and 2.
        assertEquals(String.format(viewer.getString(R.string.image_browse_progress), 2, 2), count.getText().toString());

        openLink("biubiu://garmetra.com.cn/imageBrowser.pg?index=0&urls=" + URLEncoder.encode("[]", "UTF-8"));
        // An empty url list must start no viewer within 300 ms.
        assertNull(nextStarted(300));
    }

    @Test
    public void videoTagPageShowsHowManyUseTheTag() {
        goHome();
        NavRouter.goVideoTag("home", "舞蹈", "2");
        Activity page = started();
        assertTrue(page instanceof VideoTagActivity);
        VideoTagFragment fragment = (VideoTagFragment) ((VideoTagActivity) page).getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof VideoTagFragment).findFirst().get();
        HybridWebView web = fragment.getView().findViewById(cn.com.garmetra.lib.base.R.id.web_view);

        // Tag id 2 is the one passed to goVideoTag above and the one the expected count is
        // computed for below.
        AtomicReference<String> answer = call(web, "hb.core.fetch",
                "{\"url\":\"v1/video/listbytagid\",\"method\":\"GET\",\"data\":{\"tagId\":\"2\",\"cursor\":\"0\"}}");
        waitFor(() -> answer.get() != null);
        Set<String> owners = new HashSet<>();
        // The expected count is the number of distinct owners among the store's non-private videos
        // with tag 2. For example, three such videos from two users give 2.
        ApiServer.store().videos(v -> "2".equals(v.tagId) && !v.privacy).forEach(v -> owners.add(v.ownerUid));
        String users = String.format(page.getString(R.string.video_tag_number), String.valueOf(owners.size()));
        // The label changes only after the reply arrives, so the test waits for its text.
        waitFor(() -> findText(page.getWindow().getDecorView(), users) != null);
        assertNotNull(findText(page.getWindow().getDecorView(), "舞蹈"));
        View tagPage = page.findViewById(R.id.fl_video_tag);
        // A non-zero height equal to the parent's shows that the tag page has been laid out and
        // fills its container.
        assertTrue(tagPage.getHeight() > 0 && tagPage.getHeight() == ((View) tagPage.getParent()).getHeight());
    }

    /**
     * The page's share call (HBBusinessPlugin.Share; this tree registers it under an empty name,
     * so it is sent to the plugin's handler directly) opens the app's share panel; a music page
     * opens the music share screen instead.
     */
    @Test
    public void webPageShareOpensTheSharePanel() {
        goHome();
        Activity page = openWebPage();
        HBBusinessPlugin plugin = new HBBusinessPlugin(webView(page), hybridFragment(page));
        plugin.new Share().handler("{\"title\":\"我的主页\",\"url\":\"http://wap.example/u/10001\","
                + "\"pic\":\"http://img.example/a.png\",\"introduction\":\"来看看\",\"type\":\"profile\"}", null);
        // nextStarted removes the intent it returns, so the second share below reads only its own
        // intent.
        Intent share = nextStarted(2000);
        assertNotNull(share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("http://wap.example/u/10001", share.getStringExtra("share_doc_url"));
        assertEquals("http://img.example/a.png", share.getStringExtra("share_image_url"));
        assertEquals("来看看", share.getStringExtra("share_description"));

        plugin.new Share().handler("{\"title\":\"夏日\",\"url\":\"http://wap.example/m/40004\",\"type\":\"musicDetails\","
                + "\"musicId\":\"40004\",\"isOwner\":true}", null);
        Intent music = nextStarted(2000);
        assertNotNull(music);
        assertEquals("40004", music.getStringExtra("share_music_id"));
        assertTrue(music.getBooleanExtra("share_is_owner", false));
    }
}
