/*
 * Opens the app's web page containers and checks what they show. The common hybrid container must
 * load the profile index page and register the hb.core bridge handlers on its web view; the
 * settings agreement item must open the inner browser at the agreement URL with the agreement
 * title on screen.
 */
package cn.com.garmetra.web;

import android.app.Activity;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.garmetra.R;
import cn.com.garmetra.module.common.ui.activity.CommonHBActivity;
import cn.com.garmetra.module.common.ui.activity.InnerBrowserActivity;
import cn.com.garmetra.module.common.ui.activity.RedirectActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The web page containers open their page (the modal web dialog is in OfflinePackageTest). */
@RunWith(RobolectricTestRunner.class)
public class HybridPageTest extends WebTestBase {

    @Test
    public void commonHybridOpensItsPageWithTheBridge() {
        goHome();
        Activity page = openWebPage();
        assertTrue(page instanceof CommonHBActivity);
        // getNewsId carries the page id the container loaded, here the profile index page.
        assertEquals("biubiu_profile/index", hybridFragment(page).getNewsId());
        // containsAll only requires these handlers to be present; any others registered do not
        // fail the test.
        assertTrue(registered(webView(page)).keySet().containsAll(java.util.Arrays.asList(
                "hb.core.fetch", "hb.core.navigateTo", "hb.core.setStorage", "hb.core.login", "hb.core.showWVModal")));
    }

    @Test
    public void settingsAgreementOpensTheInnerBrowser() {
        goHome();
        Robolectric.buildActivity(RedirectActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("biubiu://garmetra.com.cn/setting.pg"))).setup();
        Activity settings = started();
        settings.findViewById(R.id.ll_setting_user_agent).performClick();
        Activity browser = started();
        assertTrue(browser instanceof InnerBrowserActivity);
        assertEquals("http://static.example/wap/project/client-common-page/agreement/index.html",
                browser.getIntent().getStringExtra("url"));
        // The agreement title string must appear somewhere in the browser's view tree.
        assertNotNull(findText(browser.getWindow().getDecorView(), browser.getString(R.string.user_setting_user_agent)));
    }
}
