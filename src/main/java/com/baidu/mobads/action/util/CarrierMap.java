/*
 * Maps a five-digit IMSI prefix to a carrier number. The map is filled once in the constructor, so
 * get returns null for any prefix not listed, and iteration follows the order of the puts.
 */
package com.baidu.mobads.action.util;

import java.util.LinkedHashMap;

/**
 * IMSI 前缀（MCC+MNC）到运营商编号：1 中国移动，2 中国联通，3 中国电信.
 */
public class CarrierMap extends LinkedHashMap<String, Integer>
{
    public CarrierMap()
    {
        put("46000", 1);
        put("46002", 1);
        put("46004", 1);
        put("46007", 1);
        put("46008", 1);
        put("46020", 1);
        put("46001", 2);
        put("46006", 2);
        put("46009", 2);
        put("46003", 3);
        put("46005", 3);
        put("46011", 3);
    }
}
