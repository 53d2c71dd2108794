/*
 * Null-tolerant conversions from strings and objects to text and longs.
 */
package org.talvefen.core.tool.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * 常用转换工具类
 */
public class Func {

	/**
	 * Null gives defaultValue; anything else gives its toString.
	 */
	public static String toStr(Object obj, String defaultValue) {
		return Objects.toString(obj, defaultValue);
	}

	/**
	 * Surrounding spaces are trimmed, so " 42" gives 42; text that is not a number throws
	 * NumberFormatException.
	 */
	public static long toLong(String value) {
		return Long.parseLong(value.trim());
	}

	/**
	 * 逗号分隔的字符串转 Long 集合，空白项跳过
	 */
	public static List<Long> toLongList(String str) {
		// For "1, ,2" the blank middle item is dropped and the result is [1, 2].
		return Arrays.stream(StringUtil.commaDelimitedListToStringArray(str))
			.filter(StringUtil::isNotBlank).map(Func::toLong).collect(Collectors.toList());
	}
}
