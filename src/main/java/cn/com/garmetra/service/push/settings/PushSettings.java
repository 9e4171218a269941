/*
 * Stores the push token under one key in a named preferences file via BasePreferences; reading a
 * token that was never set returns an empty string.
 */
package cn.com.garmetra.service.push.settings;

import android.content.Context;

import com.common.lib.base.BasePreferences;

public class PushSettings extends BasePreferences {

    private static final String KEY_PUSH_TOKEN = "KEY_PUSH_TOKEN";

    public PushSettings(Context context, String prefsName) {
        super(context, prefsName);
    }

    public void setPushToken(String pushToken) {
        putString(KEY_PUSH_TOKEN, pushToken);
    }

    public String getPushToken() {
        return getString(KEY_PUSH_TOKEN, "");
    }

}
