package cn.com.garmetra.web;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.garmetra.module.common.ui.activity.CommonHBActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 61: the web page containers open their page. */
@RunWith(RobolectricTestRunner.class)
public class HybridPageTest extends WebTestBase {

    @Test
    public void commonHybridOpensItsPageWithTheBridge() {
        goHome();
        Activity page = openWebPage();
        assertTrue(page instanceof CommonHBActivity);
        assertEquals("biubiu_profile/index", hybridFragment(page).getNewsId());
        assertTrue(registered(webView(page)).keySet().containsAll(java.util.Arrays.asList(
                "hb.core.fetch", "hb.core.navigateTo", "hb.core.setStorage", "hb.core.login", "hb.core.showWVModal")));
    }
}
