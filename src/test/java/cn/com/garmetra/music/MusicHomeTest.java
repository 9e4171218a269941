/*
 * Opens the music library screen for a signed-in user and reads the first-page data that the
 * fragment has queued for its web page under a bridge event name. It checks the public, collected
 * and own song lists in that data against the server store. It then downloads a collected song
 * through the page's bridge. A second test shows that opening the library while signed out starts
 * the login screen instead.
 */
package cn.com.garmetra.music;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;

import apiserver.ApiServer;
import cn.com.garmetra.lib.base.util.NavRouter;
import cn.com.garmetra.module.music.ui.activity.MusicHomeActivity;
import cn.com.garmetra.module.music.ui.fragment.MusicHomeFragment;
import cn.com.garmetra.module.user.ui.activity.LoginActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The music library, its first page handed to the page, and a chosen song downloaded. */
@RunWith(RobolectricTestRunner.class)
public class MusicHomeTest extends MusicTestBase {

    @Test
    public void musicHomeHandsFirstPageToPageAndDownloadsChosenSong() {
        grantPermissionsAndGoHome(startLauncher());
        login("13800000002");
        NavRouter.goMusicHome("record", "1", "hot", "");
        MusicHomeFragment page = fragment(openStarted(MusicHomeActivity.class), MusicHomeFragment.class);
        @SuppressWarnings("unchecked")
        Map<String, String> pending = (Map<String, String>) field(MusicHomeFragment.class, page, "pendingData");
        // The first page arrives asynchronously, so the test polls until an entry for
        // hb.core.onFirstAjax exists.
        waitFor(() -> pending.containsKey("hb.core.onFirstAjax"));
        JsonObject data = JsonParser.parseString(pending.get("hb.core.onFirstAjax")).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonObject("data");
        // Only songs whose privacy flag is off belong in the public list, so the expected count
        // comes from the store with that same filter.
        assertEquals(ApiServer.store().musics(m -> !m.privacy).size(), data.getAsJsonArray("musics").size());
        assertEquals("夏日微风", data.getAsJsonArray("collectMusics").get(0).getAsJsonObject()
                .get("musicName").getAsString());
        assertEquals("Night Drive", data.getAsJsonArray("myMusics").get(0).getAsJsonObject()
                .get("musicName").getAsString());

        // The URL of the first collected song is downloaded through the bridge, just as the page's
        // script would request it.
        String musicUrl = data.getAsJsonArray("collectMusics").get(0).getAsJsonObject().get("musicUrl").getAsString();
        String answer = callBridge(page, "hb.core.downloadFile",
                "{\"fileUrl\":\"" + musicUrl + "\",\"fileName\":\"summer.mp3\"}");
        // The reply's data.savedFilePath names the written file: its name must equal the requested
        // fileName, and it must hold bytes.
        File saved = new File(JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data")
                .get("savedFilePath").getAsString());
        assertEquals("summer.mp3", saved.getName());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void musicHomeWhenLoggedOutOpensLoginInstead() {
        grantPermissionsAndGoHome(startLauncher());
        logout();
        // With no user signed in, the router's music-home start is expected to become a start of
        // LoginActivity, which nextStarted asserts by class name.
        NavRouter.goMusicHome("record", "1", "hot", "");
        nextStarted(LoginActivity.class);
    }
}
