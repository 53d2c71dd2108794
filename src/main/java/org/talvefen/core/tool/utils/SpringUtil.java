/*
 * Gives static code access to beans by keeping the container that calls setApplicationContext.
 */
package org.talvefen.core.tool.utils;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Spring 工具类，由自动配置注册并取得容器
 */
public class SpringUtil implements ApplicationContextAware {
	/**
	 * Shared by all callers and empty until the container calls setApplicationContext.
	 */
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// An instance callback writes the static field, so every later static getBean sees this
		// context.
		SpringUtil.context = applicationContext;
	}

	/**
	 * 按名称取 bean，没有时抛出异常
	 */
	public static Object getBean(String name) {
		// A call made before the context is set throws NullPointerException.
		return context.getBean(name);
	}
}
