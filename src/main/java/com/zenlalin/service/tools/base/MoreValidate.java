package com.zenlalin.service.tools.base;

import com.zenlalin.service.tools.lang.Nullable;

/**
 * 验证工具类。
 *
 */
public final class MoreValidate
{
	/**
	 * Each check returns its argument, so it can be used inline in an assignment.
	 */
	private MoreValidate()
	{
		throw new IllegalStateException("Utility class");
	}

	/**
	 * 校验变量必须{@code >=0}
	 *
	 * @param varName        变量名字
	 * @param referenceValue 变量值
	 * @return 如果符合{@code >=0}，返回变量自身
	 */
	public static double nonNegative(final @Nullable String varName, final double referenceValue)
	{
		// The negated form makes NaN fail as well, since NaN >= 0 is false.
		if (!(referenceValue >= 0))
		{
			// A null varName still produces a message, which then starts with "null".
			throw new IllegalArgumentException(varName + " (" + referenceValue + ") must be >= 0");
		}

		return referenceValue;
	}

	/**
	 * 校验变量必须{@code >=0}
	 *
	 * @param varName        变量名字
	 * @param referenceValue 变量值
	 * @return 如果符合{@code >=0}，返回变量自身
	 */
	public static int nonNegative(final @Nullable String varName, final int referenceValue)
	{
		if (!(referenceValue >= 0))
		{
			throw new IllegalArgumentException(varName + " (" + referenceValue + ") must be >= 0");
		}

		return referenceValue;
	}

	/**
	 * 校验变量必须{@code >=0}
	 *
	 * @param varName        变量名字
	 * @param referenceValue 变量值
	 * @return 如果符合{@code >=0}，返回变量自身
	 */
	public static long nonNegative(final @Nullable String varName, final long referenceValue)
	{
		if (!(referenceValue >= 0))
		{
			throw new IllegalArgumentException(varName + " (" + referenceValue + ") must be >= 0");
		}

		return referenceValue;
	}

	/**
	 * 校验变量必须{@code >=0}
	 *
	 * @param varName        变量名字
	 * @param referenceValue 变量值
	 * @return 如果符合{@code >=0}，返回变量自身
	 */
	public static Integer nonNegative(final @Nullable String varName, final Integer referenceValue)
	{
		// A null Integer throws NullPointerException while unboxing, before this message is built.
		// The same applies to the Long overloads.
		if (!(referenceValue >= 0))
		{
			throw new IllegalArgumentException(varName + " (" + referenceValue + ") must be >= 0");
		}

		return referenceValue;
	}

	/**
	 * 校验变量必须{@code >=0}
	 *
	 * @param varName        变量名字
	 * @param referenceValue 变量值
	 * @return 如果符合{@code >=0}，返回变量自身
	 */
	public static Long nonNegative(final @Nullable String varName, final Long referenceValue)
	{
		if (!(referenceValue >= 0))
		{
			throw new IllegalArgumentException(varName + " (" + referenceValue + ") must be >= 0");
		}

		return referenceValue;
	}

	/**
	 * 校验变量必须{@code >0.0}
	 *
	 * @param varName        变量名字
	 * @param referenceValue 变量值
	 * @return 如果符合{@code >0.0}，返回变量自身
	 */
	public static double positive(final @Nullable String varName, final double referenceValue)
	{
		// 0.0, -0.0 and NaN are all rejected, because none of them compares greater than 0.
		if (!(referenceValue > 0))
		{
			throw new IllegalArgumentException(varName + " (" + referenceValue + ") must be > 0");
		}

		return referenceValue;
	}

	/**
	 * 校验变量必须{@code >0}
	 *
	 * @param varName        变量名字
	 * @param referenceValue 变量值
	 * @return 如果符合{@code >0}，返回变量自身
	 */
	public static int positive(final @Nullable String varName, final int referenceValue)
	{
		if (!(referenceValue > 0))
		{
			throw new IllegalArgumentException(varName + " (" + referenceValue + ") must be > 0");
		}

		return referenceValue;
	}

	/**
	 * 校验变量必须{@code >0}
	 *
	 * @param varName        变量名字
	 * @param referenceValue 变量值
	 * @return 如果符合{@code >0}，返回变量自身
	 */
	public static long positive(final @Nullable String varName, final long referenceValue)
	{
		if (!(referenceValue > 0))
		{
			throw new IllegalArgumentException(varName + " (" + referenceValue + ") must be > 0");
		}

		return referenceValue;
	}

	/**
	 * 校验变量必须{@code >0}
	 *
	 * @param varName        变量名字
	 * @param referenceValue 变量值
	 * @return 如果符合{@code >0}，返回变量自身
	 */
	public static Integer positive(final @Nullable String varName, final Integer referenceValue)
	{
		// A null argument throws NullPointerException on unboxing, not IllegalArgumentException.
		if (!(referenceValue > 0))
		{
			throw new IllegalArgumentException(varName + " (" + referenceValue + ") must be > 0");
		}

		return referenceValue;
	}

	/**
	 * 校验变量必须{@code >0}
	 *
	 * @param varName        变量名字
	 * @param referenceValue 变量值
	 * @return 如果符合{@code >0}，返回变量自身
	 */
	public static Long positive(final @Nullable String varName, final Long referenceValue)
	{
		if (!(referenceValue > 0))
		{
			throw new IllegalArgumentException(varName + " (" + referenceValue + ") must be > 0");
		}

		return referenceValue;
	}
}
