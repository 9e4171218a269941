/*
 * Signs request parameters. buildQueryString turns a map into a query string: it drops empty
 * values, sorts the keys and UTF-8 URL-encodes the values. signWithNative then passes that string
 * and the key to the native library, and signParams chains the two steps.
 */
package cn.com.garmetra.httpsign;

import android.text.TextUtils;
import android.util.Log;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class HttpSigner {

    /**
     * Example: {b=2, a="x y", c=""} becomes "a=x+y&b=2" because c is dropped, the keys are sorted
     * and the space is encoded as '+'; that string is then signed with key.
     */
    public static String signParams(Map<String, String> params, String key) throws HttpSignException {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{params, key}, null, patchRedirect, true, 27, new Class[]{Map.class, String.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        String content = buildQueryString(params);
        return signWithNative(content, key);
    }

    public static String signWithNative(String content, String key)
            throws HttpSignException {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{content, key}, null, patchRedirect, true, 28, new Class[]{String.class, String.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        String encodeStr = NativeHttpSign.sign(content, key);
        // A null result from native code is turned into an empty string, so callers never get
        // null.
        return encodeStr == null ? "" : encodeStr;
    }


    public static String buildQueryString(Map<String, String> params) throws HttpSignException {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{params}, null, patchRedirect, true, 29, new Class[]{Map.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // A null map gives an empty string, and signParams still signs that empty content.
        if (params == null) {
            return "";
        }

        List<String> keys = new ArrayList<>();
        //过滤掉value为空的参数
        for (String key : params.keySet()) {
            String value = params.get(key);
            // TextUtils.isEmpty treats null and "" the same, so both are skipped; keys themselves
            // are never encoded.
            if (TextUtils.isEmpty(value)) {
                continue;
            }

            keys.add(key);
        }


        StringBuilder query = new StringBuilder();
        // Sorting makes the string independent of the map's iteration order, so the same params
        // always give the same content to sign.
        Collections.sort(keys, new KeyComparator());
        for (String key : keys) {
            String value = params.get(key);
            try {
                // URLEncoder uses form encoding, so spaces become '+' and reserved characters
                // become %XX in the signed content.
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // The parameter is skipped if UTF-8 is unsupported, which cannot happen because
                // every Java platform must support UTF-8.
                continue;
            }
            query.append(key).append("=").append(value);
            query.append("&");
        }
        int len = query.length();
        // Removes the trailing '&'; the length check covers a map with no non-empty values, where
        // nothing was appended.
        if (len != 0) {
            // trim the trailing &
            query.delete(len - 1, len);
        }
        Log.e("TAG",query.toString());
        return query.toString();
    }

    /**
     * Orders keys with String.compareTo, which compares UTF-16 units and is case-sensitive, so "B"
     * sorts before "a".
     */
    private static class KeyComparator implements Comparator {
        public static ChangeQuickRedirect patchRedirect;

        @Override
        public int compare(Object o1, Object o2) {
            return compareKeys((String) o1, (String) o2);
        }

        public int compareKeys(String lhs, String rhs) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{lhs, rhs}, this, patchRedirect, false, 31, new Class[]{String.class, String.class}, Integer.TYPE);
            if (result.isSupported) {
                return (Integer) result.result;
            }
            return lhs.compareTo(rhs);
        }
    }

    public static ChangeQuickRedirect patchRedirect;
}
