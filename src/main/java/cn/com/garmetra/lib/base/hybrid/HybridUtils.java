/*
 * Helpers for the hybrid layer: one wraps a result in a JSON response envelope, and two read
 * string extras from an Intent into page or dialog parameter beans.
 */
package cn.com.garmetra.lib.base.hybrid;

import android.content.Intent;

import cn.com.garmetra.lib.base.hybrid.bean.HybridDialogParams;
import cn.com.garmetra.lib.base.hybrid.bean.HybridPageParams;

import com.sn.lib.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * hybrid相关方法
 */
public class HybridUtils {

    /**
     * 构造返回值
     */
    public static String buildResponse(Object data) {
        // The capacity of 3 matches the three entries put below.
        Map<String, Object> map = new HashMap<>(3);
        // The error code is always "0" here, so this builder only produces success responses.
        map.put("errCode", "0");
        map.put("timestamp", System.currentTimeMillis());
        map.put("data", data);
        // The data object is serialized along with the map, so it must be something GsonUtils can
        // turn into JSON.
        return GsonUtils.toJson(map);
    }

    public static HybridPageParams parsePageParams(Intent intent) {
        HybridPageParams params = new HybridPageParams();
        // The "pageId" extra is stored as the news id; an absent extra makes getStringExtra return
        // null, so that field stays null.
        params.setNewsId(intent.getStringExtra("pageId"));
        params.setLink(intent.getStringExtra("link"));
        params.setMessage(intent.getStringExtra("message"));
        return params;
    }

    public static HybridDialogParams parseDialogParams(Intent intent) {
        HybridDialogParams params = new HybridDialogParams();
        // Each field comes from the extra with the same name; any extra that is missing leaves its
        // field null.
        params.setPath(intent.getStringExtra("path"));
        params.setPreFetchUrl(intent.getStringExtra("preFetchUrl"));
        params.setPkgName(intent.getStringExtra("pkgName"));
        params.setOnlinePath(intent.getStringExtra("onlinePath"));
        params.setDisplay(intent.getStringExtra("display"));
        params.setMessage(intent.getStringExtra("message"));
        return params;
    }
}
