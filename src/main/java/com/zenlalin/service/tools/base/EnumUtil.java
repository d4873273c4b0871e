package com.zenlalin.service.tools.base;

import java.util.EnumSet;

import org.apache.commons.lang3.EnumUtils;

/**
 * 增强枚举工具类
 *
 */
public class EnumUtil
{
	private EnumUtil()
	{
		throw new IllegalStateException("Utility class");
	}

	/**
	 * 由String转换成Enum实例
	 *
	 * @param enumType 要转成的枚举类名
	 * @param name     枚举名字
	 * @return 枚举
	 */
	public static <T extends Enum<T>> T fromString(Class<T> enumType, String name)
	{
		// The name must match a constant exactly, case included. An unknown name throws
		// IllegalArgumentException, and a null name throws NullPointerException.
		return Enum.valueOf(enumType, name);
	}

	/**
	 * 创建位向量，根据给定的枚举值生成long类型的位向量
	 *
	 * @param enumClass 生成的位向量的枚举
	 * @param values       要输出的值
	 * @return 代表所提供枚举集合的长整型。
	 */
	@SuppressWarnings("all")
	public static <E extends Enum<E>> long generateBits(final Class<E> enumClass, final Iterable<? extends E> values)
	{
		// Bit i stands for ordinal i, so ordinals 0 and 2 give 5. Enums with more than 64
		// constants are rejected.
		return EnumUtils.generateBitVector(enumClass, values);
	}

	/**
	 * 创建位向量，根据给定的枚举值生成long类型的位向量
	 *
	 * @param enumClass 生成的位向量的枚举
	 * @param values       要输出的值
	 * @return 代表所提供枚举集合的长整型。
	 */
	@SuppressWarnings("all")
	public static <E extends Enum<E>> long generateBits(final Class<E> enumClass, final E... values)
	{
		return EnumUtils.generateBitVector(enumClass, values);
	}

	/**
	 * 将位向量转成{@code Enum}元素的类型集合
	 *
	 * @param enumClass 生成的枚举
	 * @param bits         要转换的整型数据
	 * @return 同EnumSet中的相同类型
	 */
	@SuppressWarnings("all")
	public static <E extends Enum<E>> EnumSet<E> processBits(Class<E> enumClass, long bits)
	{
		// The inverse of generateBits: 5 yields the constants with ordinals 0 and 2.
		return EnumUtils.processBitVector(enumClass, bits);
	}

	/**
	 * 拿到enum的name
	 *
	 * @param enumObj 枚举
	 * @return 枚举名字
	 */
	public static String toString(Enum enumObj)
	{
		// Uses name(), so an overridden toString on the enum is ignored. A null argument throws.
		return enumObj.name();
	}
}
