package cn.com.garmetra.web;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.garmetra.module.common.ui.activity.CommonHBActivity;

import com.sina.sngrape.router.Navigator;

import static org.junit.Assert.assertTrue;

/** Job 61: the web page containers open their page. */
@RunWith(RobolectricTestRunner.class)
public class HybridPageTest extends WebTestBase {

    @Test
    public void commonHybridOpensItsPage() {
        goHome();
        Activity page = open(Navigator.getInstance().build("/common/hybrid.pg")
                .withString("link", "http://wap-front.dev.example/marauder/biubiu_profile/index/")
                .withString("pageId", "biubiu_profile/index"));
        assertTrue(page instanceof CommonHBActivity);
        System.out.println("HANDLERS " + registered(webView(page)).keySet());
        System.out.println("HYBRID getNewsId " + hybridFragment(page).getNewsId() + " link " + hybridFragment(page).getLink());
    }
}
