package cn.com.garmetra.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;
import cn.com.garmetra.R;
import cn.com.garmetra.lib.base.util.NavRouter;
import cn.com.garmetra.module.search.ui.activity.SearchActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The config centre's items reach their switches at start and again on return to the foreground. */
@RunWith(RobolectricTestRunner.class)
public class ConfigCenterTest extends SystemTestBase {

    private static void serveSearchHint(String hint) {
        JsonObject data = new JsonObject();
        data.addProperty("searchHint", hint);
        ApiServer.store().setConfigItem("search_param", data);
    }

    private static String storedHint() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("search_sp", Context.MODE_PRIVATE)
                .getString("search_hint_sp", null);
    }

    /**
     * The first start in a process fetches every item; a return to the foreground fetches them
     * again, with the module versions the app knows.
     */
    @Test
    public void searchHintFromServerReachesTheSearchPageAfterReturningToForeground() throws Exception {
        Activity home = grantPermissionsAndGoHome(startLauncher());
        String hint = "搜搜舞蹈挑战 " + System.nanoTime();
        serveSearchHint(hint);
        backgroundAndReturn(home);
        waitFor(() -> hint.equals(storedHint()));
        NavRouter.goSearch("0", "play", "play");
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        assertEquals(hint, String.valueOf(((EditText) search.findViewById(R.id.et_search_input)).getHint()));
    }
}
