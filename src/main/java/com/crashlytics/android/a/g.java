/*
 * Builds an f from a JSON object by reading six optional string fields, and null input yields
 * null.
 */
package com.crashlytics.android.a;

import java.io.IOException;

import org.json.JSONObject;

public class g {
    g() {
    }

    public f a(JSONObject json) throws IOException {
        if (json == null) {
            return null;
        }
        // A missing key yields null rather than an empty string.
        String url = json.optString("url", null);
        String versionString = json.optString("version_string", null);
        String buildVersion = json.optString("build_version", null);
        String displayVersion = json.optString("display_version", null);
        String identifier = json.optString("identifier", null);
        String instanceIdentifier = json.optString("instance_identifier", null);
        // display_version comes before build_version in this argument list, the reverse of the
        // order in which they were read.
        return new f(url, versionString, displayVersion, buildVersion, identifier, instanceIdentifier);
    }
}
