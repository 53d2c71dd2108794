/*
 * Spring's StringUtils with short helpers for blanks, case, joining and {} templates.
 */
package org.talvefen.core.tool.utils;

import java.util.Arrays;
import java.util.Collection;

import org.slf4j.helpers.MessageFormatter;
import org.springframework.util.StringUtils;

/**
 * 字符串工具类
 */
public class StringUtil extends StringUtils {

	/**
	 * Null, "" and whitespace-only text all count as blank.
	 */
	public static boolean isBlank(CharSequence cs) {
		return !hasText(cs);
	}

	public static boolean isNotBlank(CharSequence cs) {
		return hasText(cs);
	}

	/**
	 * All arguments must be non-blank; with no arguments allMatch answers true.
	 */
	public static boolean isNoneBlank(CharSequence... css) {
		return Arrays.stream(css).allMatch(StringUtil::isNotBlank);
	}

	/**
	 * Only the first character changes, so "UserId" becomes "userId".
	 */
	public static String firstCharToLower(String str) {
		return uncapitalize(str);
	}

	/**
	 * Null on either side gives false; both sides are lower-cased before the search.
	 */
	public static boolean containsIgnoreCase(String str, String searchStr) {
		return str != null && searchStr != null && str.toLowerCase().contains(searchStr.toLowerCase());
	}

	/**
	 * 以逗号连接，如 "1,2,3"
	 */
	public static String join(Collection<?> coll) {
		// Each element's toString is used, so [1, 2, 3] gives "1,2,3".
		return collectionToCommaDelimitedString(coll);
	}

	/**
	 * 依次用参数替换模板中的 {}
	 */
	public static String format(String template, Object... args) {
		// For format("a{}b{}", 1, 2) the result is "a1b2".
		return MessageFormatter.arrayFormat(template, args).getMessage();
	}
}
