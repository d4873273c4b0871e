package com.ktgame.sj.utils;

/**
 * Stand-in for the SJSDK host's helpers.
 */
public class Util {
    public static boolean contain(String[] values, String value) {
        for (String v : values) {
            if (v.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
