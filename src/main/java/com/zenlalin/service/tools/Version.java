/*
 * Holds the library version string as a constant; instantiation throws.
 */
package com.zenlalin.service.tools;

/**
 * 版本
 */
public class Version
{
	/**
	 * 版本号
	 */
	public static final String VERSION = "2018.1.0";

	private Version()
	{
		throw new IllegalStateException("private class");
	}
}
