/*
 * Wraps the system clipboard, reached through the application context, to write one plain-text
 * clip and to read back the first item's text. Each method first asks the Robust PatchProxy
 * whether a hot patch handles the call; if so, it returns the patch's result instead of running
 * its own body.
 */
package cn.com.garmetra.lib.base.hybrid.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import cn.com.garmetra.lib.base.app.AppContext;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * 剪切板储存文本的工具类
 */
public class ClipboardUtils {
    public static ChangeQuickRedirect quickRedirect;

    /**
     * 复制内容
     *
     * @param key key
     * @param str 内容
     */
    public static void copyToClipboard(String key, String str) {
        if (PatchProxy.proxy(new Object[]{key, str}, null, quickRedirect, true,336,new Class[]{String.class,String.class},Void.TYPE).isSupported) {
            return;
        }
        // A null label or null text leaves the clipboard unchanged and reports no error.
        if (key == null || str == null) {
            return;
        }
        ClipboardManager clipboardManager = (ClipboardManager) AppContext.getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The key becomes the clip's label, and the new clip replaces whatever was on the
        // clipboard.
        ClipData clipData = ClipData.newPlainText(key, str);
        clipboardManager.setPrimaryClip(clipData);
    }

    /**
     * 获得剪切板的内容
     *
     * @return 剪切板文本，读取失败时返回空字符串
     */
    public static String getClipboardText() {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], null, quickRedirect, true,337,new Class[0],String.class);
        if (patchProxyResult.isSupported) {
            return (String) patchProxyResult.result;
        }
        String result = "";
        try {
            ClipboardManager clipboardManager = (ClipboardManager) AppContext.getContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = clipboardManager.getPrimaryClip();
            // Only the first item is read. A missing clip, an empty item list or an item without
            // text throws into the catch, so the method returns the empty string.
            result = clipData.getItemAt(0).getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
