package org.talvefen.core.tool.utils;

import org.springframework.util.ClassUtils;

/**
 * 类工具类
 */
public class ClassUtil extends ClassUtils {
}
