package com.sn.lib.location.util.weather;

import android.content.res.Resources;

import com.sn.lib.location.util.tqt.CityLookup;

/**
 * 经纬度转天气城市 code
 */
public class CityCodeResolver {

    /**
     * 在城市表(assets 中的 idx 文件)里找离经纬度最近的国内城市;address 不为空时,
     * 在最近的几个候选中优先选名称出现在 address 里的。
     * 城市表不存在或读取出错时 CityLookup 得到空表,返回 null。
     *
     * @return 城市 code,找不到时为 null
     */
    public static String resolve(Resources res, double latitude, double longitude, String address) {
        if (res == null) {
            return null;
        }
        // 0,0 表示没有定位结果,不去匹配
        if (latitude == 0 && longitude == 0) {
            return null;
        }
        try {
            return CityLookup.lookup(res, latitude, longitude, address);
        } catch (RuntimeException e) {
            // 城市表中格式不对的行会让加载抛出运行时异常
            e.printStackTrace();
            return null;
        }
    }
}
