/*
 * Takes a signed-in user from the launcher to a sound's detail page and asks the page's bridge for
 * the sound's videos. It then opens the share panel as the page does, with the owner flag set, and
 * deletes the sound from there. Each step is checked against the in-process API server's store:
 * the video count, the visible delete button, the confirmation dialog, the store's deleted flag,
 * the detail screen closing and the success toast.
 */
package cn.com.garmetra.music;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;
import cn.com.garmetra.lib.base.util.NavRouter;
import cn.com.garmetra.module.music.R;
import cn.com.garmetra.module.music.ui.activity.MusicDetailActivity;
import cn.com.garmetra.module.music.ui.activity.MusicShareActivity;
import cn.com.garmetra.module.music.ui.fragment.MusicDetailsFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A sound's page with its videos, its share panel, and the owner deleting it. */
@RunWith(RobolectricTestRunner.class)
public class MusicDetailShareTest extends MusicTestBase {

    @Test
    public void detailListsVideosAndOwnerDeletesSoundFromSharePanel() {
        grantPermissionsAndGoHome(startLauncher());
        login("13800000001");
        // The router only asks the system to start the screen; openStarted pulls that intent from
        // the application's started-activity list and builds the activity from it.
        NavRouter.goMusicDetail("40004", "play", "1", "10001");
        MusicDetailActivity detail = openStarted(MusicDetailActivity.class);
        MusicDetailsFragment page = fragment(detail, MusicDetailsFragment.class);
        page.onPageReady();

        String answer = callBridge(page, "hb.core.fetch",
                "{\"url\":\"v1/video/listbymusicid\",\"data\":{\"musicId\":\"40004\"}}");
        // The reply nests its payload under three "data" levels before the videos array; the
        // expected 2 is the number of videos the server store holds for sound 40004.
        JsonArray videos = JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data")
                .getAsJsonObject("data").getAsJsonObject("data").getAsJsonArray("videos");
        assertEquals(2, videos.size());

        // The page's share call, with the owner flag it got from the server.
        page.handleOpenDetail("夏日微风", "http://wap-front.dev.example/music/40004", "", "小鹿", "musicDetails",
                "40004", true);
        MusicShareActivity share = openStarted(MusicShareActivity.class);
        // The delete control is shown only because the share call above passed true as the owner
        // flag.
        View delete = share.findViewById(R.id.rl_music_share_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // The click closes the share screen at once, and the confirmation dialog comes afterwards,
        // hence the idle before reading the latest dialog.
        delete.performClick();
        assertTrue(share.isFinishing());
        idle(100);

        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(com.sn.lib.dialog.R.id.btn_dialog_confirm).performClick();
        // Deletion completes asynchronously: the store marks the sound deleted, then the detail
        // screen finishes, and only then is the toast compared.
        waitFor(() -> ApiServer.store().music("40004").deleted);
        waitFor(detail::isFinishing);
        assertEquals(detail.getString(R.string.music_delete_success), latestToast());
    }
}
