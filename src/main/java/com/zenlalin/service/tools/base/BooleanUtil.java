package com.zenlalin.service.tools.base;

import org.apache.commons.lang3.BooleanUtils;

/**
 * 增强Boolean工具类
 *
 */
public final class BooleanUtil
{
	private BooleanUtil()
	{
		throw new IllegalStateException("Utility class");
	}

	/**
	 * 全真
	 *
	 * @param array 数据
	 * @return 真假判别
	 */
	public static boolean and(boolean... array)
	{
		// BooleanUtils rejects a null or empty array with an exception instead of returning a
		// value.
		return BooleanUtils.and(array);
	}

	/**
	 * 取反
	 *
	 * @param bool 数据
	 * @return 取反数据
	 */
	public static Boolean negate(final Boolean bool)
	{
		// A null input returns null, not false.
		return BooleanUtils.negate(bool);
	}

	/**
	 * 取反
	 *
	 * @param bool 数据
	 * @return 取反数据
	 */
	public static boolean negate(boolean bool)
	{
		return !bool;
	}

	/**
	 * 或真
	 *
	 * @param array 数据
	 * @return 真假判别
	 */
	public static boolean or(boolean... array)
	{
		return BooleanUtils.or(array);
	}

	/**
	 * 将多种字符串解析成对应的true或false
	 * <pre>
	 *   BooleanUtil.parseGeneralString(null)          = null
	 *   BooleanUtil.parseGeneralString("true")        = true
	 *   BooleanUtil.parseGeneralString("on")          = true
	 *   BooleanUtil.parseGeneralString("yes")         = true
	 *   BooleanUtil.parseGeneralString("t")           = true
	 *   BooleanUtil.parseGeneralString("false")       = false
	 *   BooleanUtil.parseGeneralString("off")         = false
	 *   BooleanUtil.parseGeneralString("no")          = false
	 *   BooleanUtil.parseGeneralString("f")           = false
	 *   BooleanUtil.parseGeneralString("blue")        = null
	 * </pre>
	 * <p>
	 * 'on', 'yes'和't'(不分大小写)将返回true,
	 * 'off', 'no'和'f'(不分大小写)将返回false.
	 * 而其他字符串则返回null.
	 */
	public static Boolean parseGeneralString(final String str)
	{
		// Unlike toBoolean, this also accepts the words on, yes, off and no, not only true and
		// false.
		return BooleanUtils.toBooleanObject(str);
	}

	/**
	 * 将多种字符串解析成对应的true或false
	 * <pre>
	 *   BooleanUtil.parseGeneralString(null, Boolean.TRUE)          = Boolean.TRUE
	 *   BooleanUtil.parseGeneralString(null, Boolean.FALSE)         = Boolean.FALSE
	 *   BooleanUtil.parseGeneralString("true", Boolean.TRUE)        = Boolean.TRUE
	 *   BooleanUtil.parseGeneralString("on", Boolean.TRUE)          = Boolean.TRUE
	 *   BooleanUtil.parseGeneralString("yes", Boolean.TRUE)         = Boolean.TRUE
	 *   BooleanUtil.parseGeneralString("t", Boolean.TRUE)           = Boolean.TRUE
	 *   BooleanUtil.parseGeneralString("false", Boolean.TRUE)       = Boolean.FALSE
	 *   BooleanUtil.parseGeneralString("off", Boolean.TRUE)         = Boolean.FALSE
	 *   BooleanUtil.parseGeneralString("no", Boolean.TRUE)          = Boolean.FALSE
	 *   BooleanUtil.parseGeneralString("f", Boolean.TRUE)           = Boolean.FALSE
	 *   BooleanUtil.parseGeneralString("blue", Boolean.TRUE)        = Boolean.TRUE
	 * </pre>
	 * <p>
	 * 'on', 'yes'和't'(不分大小写)将返回true,
	 * 'off', 'no'和'f'(不分大小写)将返回false.
	 * 而其他字符串则返回defaultBool.
	 */
	public static Boolean parseGeneralString(final String str, final Boolean defaultBool)
	{
		// A null input and an unrecognised string both produce defaultBool, because
		// toBooleanObject returns null for each.
		return BooleanUtils.toBooleanDefaultIfNull(BooleanUtils.toBooleanObject(str), defaultBool);
	}

	/**
	 * 字符串转布尔值转换
	 *
	 * @param str 字符串
	 * @return 转换后的值 非"true"(不分大小写)返回false
	 */
	public static boolean toBoolean(String str)
	{
		// Only "true", ignoring case, gives true; null and every other string give false.
		return Boolean.parseBoolean(str);
	}

	/**
	 * 字符串转布尔值转换
	 *
	 * @param str 字符串
	 * @return 转换后的值 str为null时返回null
	 */
	public static Boolean toBooleanObject(String str)
	{
		// Only a null input gives null. "yes" gives FALSE here, not TRUE.
		return str != null ? Boolean.valueOf(str) : null;
	}

	/**
	 * 字符串转布尔值转换
	 *
	 * @param str 字符串
	 * @return 转换后的值 str为null时返回 default
	 */
	public static Boolean toBooleanObject(String str, Boolean defaultValue)
	{
		// The default is used only for null. Any other non-"true" string gives FALSE, not the
		// default.
		return str != null ? Boolean.valueOf(str) : defaultValue;
	}
}
