/*
 * Maps four carrier codes, CMCC, CUCC, CTCC and CTTT, to Chinese display names in a public static
 * HashMap.
 */
package com.sina.snbaselib;

import java.util.HashMap;

public  class CarrierNames {

    private static String lastCarrier;

    public static final HashMap<String, String> CARRIER_NAMES = new HashMap<String, String>() {{
        put("CMCC", "中国移动");
        put("CUCC", "中国联通");
        put("CTCC", "中国电信");
        put("CTTT", "中国铁通");
    }};
}
