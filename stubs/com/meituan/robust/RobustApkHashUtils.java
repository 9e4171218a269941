// Stand-in for Meituan Robust's build-hash reader (the Robust SDK is not on Maven Central): the
// hash is the text of the asset "robust.apkhash" that a Robust build would add; empty without it.
package com.meituan.robust;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RobustApkHashUtils {

    public static String readRobustApkHash(Context context) {
        try (InputStream in = context.getAssets().open("robust.apkhash")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8").trim();
        } catch (IOException e) {
            return "";
        }
    }
}
