package com.sina.hybridlib.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * Parses an expiry time into seconds since the epoch. Accepts seconds, milliseconds (13 or
     * more digits) or "yyyy-MM-dd HH:mm:ss" / "yyyy-MM-dd" in local time. Returns 0 when the value
     * is empty or cannot be parsed, which callers treat as no expiry.
     */
    public static int parseExpireTime(String expireTime) {
        if (TextUtils.isEmpty(expireTime)) {
            return 0;
        }
        String value = expireTime.trim();
        try {
            long number = Long.parseLong(value);
            if (value.length() >= 13) {
                number = number / 1000;
            }
            return number > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) number;
        } catch (NumberFormatException ignored) {
            // not a number, try the date formats
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
                format.setLenient(false);
                Date date = format.parse(value);
                if (date != null) {
                    return (int) (date.getTime() / 1000);
                }
            } catch (Exception ignored) {
                // try the next pattern
            }
        }
        return 0;
    }
}
