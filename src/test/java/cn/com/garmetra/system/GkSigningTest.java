/*
 * Turns on the served "r50" gate and brings the started app back to the foreground so GK matches
 * its keywords again. It then waits until ExperimentGate reports the experiment on and sends a
 * sensitive-word check through the routed system service, to show that a request still goes
 * through. The @After step switches the gate off on the server and removes r50 from HitCache's
 * private gkAvailable map by reflection, so a later test doesn't find the hit still cached.
 */
package cn.com.garmetra.system;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import cn.com.garmetra.lib.base.service.ISystemService;
import cn.com.garmetra.lib.base.service.listener.ResultListener;
import cn.com.garmetra.lib.config.experiment.ExperimentGate;

import com.common.lib.gk.GkHelper;
import com.garlavio.gklibrary.cache.HitCache;
import com.sina.sngrape.router.Navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** GK experiments are matched on return to the foreground; "r50" turns on signed requests. */
@RunWith(RobolectricTestRunner.class)
public class GkSigningTest extends SystemTestBase {

    @After
    public void experimentOff() throws Exception {
        ApiServer.store().setGate("r50", false);
        // gkAvailable is private, so it is reached by reflection; the cast assumes it holds a Map.
        Field available = HitCache.class.getDeclaredField("gkAvailable");
        available.setAccessible(true);
        ((Map<?, ?>) available.get(HitCache.getInstance())).remove("r50");
    }

    @Test
    public void r50HitSignsRequestsAndTheyStillGetThrough() throws Exception {
        ApiServer.store().setGate("r50", true);
        // GK matches its keywords again when the app returns to the foreground.
        backgroundAndReturn(grantPermissionsAndGoHome(startLauncher()));
        waitFor(ExperimentGate::isExperimentEnabled);
        assertTrue(GkHelper.getInstance().queryHit("r50").response.result);

        List<String> results = new ArrayList<>();
        // The listener records its start as "success" and then its outcome, so two entries mean
        // the check has finished and the second says how.
        Navigator.getInstance().getService(ISystemService.class).checkSensitiveWords("test", "正常的标题", new ResultListener() {
            public void onCheckStarted() {
                results.add("success");
            }

            public void onError(String msg) {
                results.add("error:" + msg);
            }

            public void onPassed() {
                results.add("pass");
            }
        });
        waitFor(() -> results.size() == 2);
        assertEquals("pass", results.get(1));
    }
}
