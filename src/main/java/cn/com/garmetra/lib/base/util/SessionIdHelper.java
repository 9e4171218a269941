/*
 * Creates one process-wide session id on first request and lets callers replace it.
 */
package cn.com.garmetra.lib.base.util;

import android.text.TextUtils;

import com.sn.lib.utils.HashUtils;

import java.util.Random;
import java.util.UUID;

public class SessionIdHelper {

    private static String sessionId = "";

    public static String getSessionId() {
        if (TextUtils.isEmpty(sessionId)) {
            // The seed joins a random UUID, the current time in milliseconds and a random number
            // from 100 to 999. The id is the first 10 characters of the seed's hash. If the hash
            // is empty or shorter than 10, nothing is stored and an empty string is returned, so
            // the next call tries again.
            String str = UUID.randomUUID().toString() + String.valueOf(System.currentTimeMillis()) + (new Random().nextInt(900) + 100);
            String result = HashUtils.hash(str);
            if (!TextUtils.isEmpty(result) && result.length() >= 10) {
                setSessionId(result.substring(0, 10));
            }
        }
        return sessionId;
    }

    public static void setSessionId(String id) {
        sessionId = id;
    }
}
