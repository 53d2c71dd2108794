/*
 * Spring's collection helpers, plus the negated emptiness check.
 */
package org.talvefen.core.tool.utils;

import java.util.Collection;

import org.springframework.util.CollectionUtils;

/**
 * 集合工具类
 */
public class CollectionUtil extends CollectionUtils {

	/**
	 * True only for a non-null collection with elements, because isEmpty counts null as empty.
	 */
	public static boolean isNotEmpty(Collection<?> collection) {
		return !isEmpty(collection);
	}
}
