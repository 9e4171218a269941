/*
 * Holds one static map, shared across the process, from body beauty type to a float value.
 */
package cn.com.garmetra.module.record.bean;

import java.util.HashMap;
import java.util.Map;

public class RecordParams {

    // body beauty type map
    public static Map<BeautyBodyType, Float> sBodyTypeMap = new HashMap<>();
}
