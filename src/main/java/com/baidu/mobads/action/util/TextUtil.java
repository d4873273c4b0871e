/*
 * Offers one static check for a missing or zero-length string.
 */
package com.baidu.mobads.action.util;

public class TextUtil
{
    /**
     * null 或空字符串返回 true.
     */
    public static boolean isEmpty(String text)
    {
        return text == null || text.length() == 0;
    }
}
