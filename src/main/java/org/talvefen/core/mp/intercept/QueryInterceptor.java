package org.talvefen.core.mp.intercept;

import org.apache.ibatis.plugin.Interceptor;

/**
 * 查询拦截器，作为 MyBatis 插件注册
 */
public interface QueryInterceptor extends Interceptor {
}
