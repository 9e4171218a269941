package cn.com.garmetra.system;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import cn.com.garmetra.chat.ChatTestBase;

import static org.junit.Assert.assertTrue;

/**
 * The statistics SDK records the app's session events and uploads them to its log
 * collector (the beacon host, served by the API replacement) while the message channel is up
 * (the served MQTT broker of the message tests).
 */
@RunWith(RobolectricTestRunner.class)
public class EventTrackingTest extends ChatTestBase {

    /** Names (ek) of the events the collector has received, in order. */
    private static List<String> collectedEvents() {
        List<String> names = new ArrayList<>();
        for (String log : ApiServer.beaconLogs()) {
            try {
                JSONArray events = new JSONObject(log).getJSONArray("_ep");
                for (int i = 0; i < events.length(); i++) {
                    names.add(events.getJSONObject(i).optString("ek"));
                }
            } catch (Exception e) {
                throw new AssertionError(log, e);
            }
        }
        return names;
    }

    @Test
    public void leavingTheAppEndsTheTrackedSessionAndTheCollectorGetsIt() throws Exception {
        Activity home = startSignedInWithChannel("13800000001");
        ApiServer.beaconLogs().clear();

        SystemTestBase.backgroundAndReturn(home);

        // The session of the start (sent once the channel is up), then its end when the person left.
        waitFor(() -> collectedEvents().contains("_SessionEnd"));
        List<String> events = collectedEvents();
        assertTrue(events.toString(), events.indexOf("_SessionStart") >= 0
                && events.indexOf("_SessionStart") < events.indexOf("_SessionEnd"));
        JSONObject upload = new JSONObject(ApiServer.beaconLogs().get(0));
        assertTrue(upload.getJSONObject("_cp").has("device_id"));

        // Back in the app, the channel is opened again and the new session's start goes out.
        int sent = events.size();
        waitFor(() -> collectedEvents().subList(sent, collectedEvents().size()).contains("_SessionStart"));
    }
}
