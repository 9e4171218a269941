/*
 * Holds four build strings read from Java properties: a from version_code, b from version_name, c
 * from build_id and d from package_name.
 */
package com.crashlytics.android.a;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class d {
    public final String a;
    public final String b;
    public final String c;
    public final String d;

    d(String versionCode, String versionName, String buildId, String packageName) {
        this.a = versionCode;
        this.b = versionName;
        this.c = buildId;
        this.d = packageName;
    }

    /**
     * Any key absent from the properties leaves its field null.
     */
    public static d a(Properties properties) {
        return new d(properties.getProperty("version_code"), properties.getProperty("version_name"), properties.getProperty("build_id"), properties.getProperty("package_name"));
    }

    /**
     * Parses the stream in properties key=value format, and read errors propagate as IOException.
     */
    public static d a(InputStream in) throws IOException {
        Properties properties = new Properties();
        properties.load(in);
        return a(properties);
    }
}
