package com.baidu.mobads.action.util;

import java.util.LinkedHashMap;

/**
 * IMSI 前缀（MCC+MNC）到运营商编号：1 中国移动，2 中国联通，3 中国电信.
 */
public class CarrierMap extends LinkedHashMap<String, Integer>
{
    public static final int CHINA_MOBILE = 1;
    public static final int CHINA_UNICOM = 2;
    public static final int CHINA_TELECOM = 3;

    public CarrierMap()
    {
        put("46000", CHINA_MOBILE);
        put("46002", CHINA_MOBILE);
        put("46004", CHINA_MOBILE);
        put("46007", CHINA_MOBILE);
        put("46008", CHINA_MOBILE);
        put("46020", CHINA_MOBILE);
        put("46001", CHINA_UNICOM);
        put("46006", CHINA_UNICOM);
        put("46009", CHINA_UNICOM);
        put("46003", CHINA_TELECOM);
        put("46005", CHINA_TELECOM);
        put("46011", CHINA_TELECOM);
    }
}
