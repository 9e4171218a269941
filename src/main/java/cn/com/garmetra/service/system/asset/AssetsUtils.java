/*
 * Loads a text file from the app's assets through the application context and turns it into an
 * object of the requested class with Gson. readAsset joins the file's lines into one string, and
 * parseAsset hands that string to the parser. Any failure is reported and null is returned.
 */
package cn.com.garmetra.service.system.asset;

import android.content.Context;
import android.content.res.AssetManager;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.util.ExceptionUtil;
import cn.com.garmetra.service.system.R;

import com.sn.lib.utils.GsonUtils;
import com.sn.lib.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 读取resource/asset 目录下资源
 */

public class AssetsUtils {
    /**
     * Returns null when parsing throws. A missing or unreadable asset still reaches the parser, as
     * the possibly empty text that readAsset returns.
     */
    public static <T> T parseAsset(String assetName, Class<T> clazz) {
        try {
            return GsonUtils.fromJson(readAsset(assetName, AppContext.getContext()), clazz);
        } catch (Exception e) {
            // The failure is sent under a tag read from the app's string resources, with the
            // exception's line and method.
            Map<String, Object> extra = new HashMap<>(4);
            extra.put("TAG", "AssetsUtils");
            extra.put("exception", e);
            extra.put("classLine", ExceptionUtil.getLineNumber(e));
            extra.put("methodName", ExceptionUtil.getMethodName(e));
            LogUtils.report(AppContext.getInstance().getResources().getString(R.string.system_default_error_local_tag), extra);
        }
        return null;
    }

    private static String readAsset(String file_name, Context ctx) {
        StringBuilder buf = new StringBuilder();
        AssetManager mgr = ctx.getAssets();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(mgr.open(file_name)))) {

            String str;
            // readLine drops line terminators, so the lines are joined with no separator. JSON
            // still parses, but text that depends on newlines loses them.
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }
        } catch (IOException e) {
            // A read error is only printed, and whatever text was read before it, possibly none,
            // is still returned.
            e.printStackTrace();
        }
        return buf.toString();
    }

}
