/*
 * Tests the search page, reached through NavRouter after the app starts. Each test first clears
 * the search history through ISearchService. search types into the input, taps the right title
 * view and waits. One test checks which fragment is shown and what history is kept, reads results
 * through the result page's bridge requests, and then clears the history through a confirm dialog.
 * The other checks that an empty query is refused when the config has no search hint.
 */
package cn.com.garmetra.search;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import cn.com.garmetra.lib.base.service.ISearchService;
import cn.com.garmetra.lib.base.util.NavRouter;
import cn.com.garmetra.module.search.R;
import cn.com.garmetra.module.search.ui.activity.SearchActivity;
import cn.com.garmetra.module.search.ui.fragment.SearchHistoryFragment;
import cn.com.garmetra.module.search.ui.fragment.SearchResultFragment;
import cn.com.garmetra.music.MusicTestBase;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sina.sngrape.router.Navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Search with its history, results through the result page's requests, empty query refused. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends MusicTestBase {

    private SearchActivity openSearch() {
        grantPermissionsAndGoHome(startLauncher());
        // The history is cleared before the page opens, so the checks see only this test's
        // searches.
        Navigator.getInstance().getService(ISearchService.class).clearSearchHistory();
        NavRouter.goSearch("0", "play", "play");
        return openStarted(SearchActivity.class);
    }

    private static void search(SearchActivity page, String text) {
        ((EditText) page.findViewById(R.id.et_search_input)).setText(text);
        // The right title view acts as the search action.
        page.getRightTitleView().performClick();
        idle(600);
    }

    @Test
    public void searchKeepsHistoryShowsResultsAndClearsHistory() {
        SearchActivity page = openSearch();
        search(page, "小");
        search(page, "小鹿");
        SearchHistoryFragment history = fragment(page, SearchHistoryFragment.class);
        SearchResultFragment result = fragment(page, SearchResultFragment.class);
        assertTrue(history.isHidden());
        assertFalse(result.isHidden());
        List<String> saved = Navigator.getInstance().getService(ISearchService.class).getSearchHistory();
        // After searching "小" and then "小鹿", the kept history is expected to hold only "小鹿".
        assertEquals(Arrays.asList("小鹿"), saved);

        // The bridge's answer wraps the payload in three nested "data" objects.
        JsonObject general = JsonParser.parseString(callBridge(result, "hb.core.fetch",
                "{\"url\":\"v1/search/general\",\"data\":{\"keyword\":\"小鹿\"}}")).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonObject("data").getAsJsonObject("data");
        assertEquals("小鹿", general.getAsJsonArray("userList").get(0).getAsJsonObject().get("nickname").getAsString());
        JsonObject videos = JsonParser.parseString(callBridge(result, "hb.core.fetch",
                "{\"url\":\"v1/video/search\",\"data\":{\"keyword\":\"跳舞\"}}")).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonObject("data").getAsJsonObject("data");
        assertEquals("20010", videos.getAsJsonArray("videos").get(0).getAsJsonObject().get("bid").getAsString());

        // The history fragment is hidden while results show, so it is shown at once with commitNow
        // before its clear button is used.
        page.getSupportFragmentManager().beginTransaction().show(history).commitNow();
        history.getView().findViewById(R.id.tv_search_history_clear).performClick();
        // Clearing asks for confirmation first; the latest dialog is that prompt.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(com.sn.lib.dialog.R.id.btn_dialog_confirm).performClick();
        // A cleared history reads back as null, not as an empty list.
        assertEquals(null, Navigator.getInstance().getService(ISearchService.class).getSearchHistory());
    }

    @Test
    public void emptyQueryIsRefusedAndNotKept() {
        // With a hint from the config centre an empty query searches the hint; this one has none.
        apiserver.ApiServer.store().setConfigItem("search_param", new JsonObject());
        // The empty config item is set before the page opens.
        SearchActivity page = openSearch();
        search(page, "");
        assertEquals(page.getString(R.string.search_content_empty), latestToast());
        // The history stays shown because no result page replaced it.
        assertFalse(fragment(page, SearchHistoryFragment.class).isHidden());
        assertEquals(null, Navigator.getInstance().getService(ISearchService.class).getSearchHistory());
    }
}
