/*
 * Wires three beans in a chain: a ScopeModelHandler built over the injected JdbcTemplate, a
 * UserDataScopeHandler that wraps that model handler, and a UserDataScopeInterceptor that takes
 * the scope handler plus the UserDataScopeProperties bound by this class. Each bean is skipped
 * when the application already defines a bean of its type. The second and third beans also require
 * a bean of the type they depend on, so replacing one link with a custom bean keeps the rest of
 * the chain.
 */
package org.talvefen.core.datascope.config;

import lombok.RequiredArgsConstructor;
import org.talvefen.core.datascope.handler.BladeScopeModelHandler;
import org.talvefen.core.datascope.handler.BladeUserDataScopeHandler;
import org.talvefen.core.datascope.handler.ScopeModelHandler;
import org.talvefen.core.datascope.handler.UserDataScopeHandler;
import org.talvefen.core.datascope.interceptor.UserDataScopeInterceptor;
import org.talvefen.core.datascope.props.UserDataScopeProperties;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 登陆用户数据权限
 */
@Configuration
@EnableConfigurationProperties(UserDataScopeProperties.class)
@RequiredArgsConstructor
public class UserDataScopeConfiguration {
    /**
     * Filled through the Lombok-generated constructor and passed only to the default scope-model
     * handler.
     */
    private final JdbcTemplate jdbcTemplate;

    @Bean
    @ConditionalOnMissingBean(ScopeModelHandler.class)
    public ScopeModelHandler scopeModelHandler() {
        // Runs only when no other ScopeModelHandler is registered, so an application bean takes
        // precedence over this database-backed default.
        return new BladeScopeModelHandler(jdbcTemplate);
    }

    /**
     * 数据权限处理器
     */
    @Bean
    @ConditionalOnBean(ScopeModelHandler.class)
    @ConditionalOnMissingBean(UserDataScopeHandler.class)
    public UserDataScopeHandler userDataScopeHandler(ScopeModelHandler scopeModelHandler) {
        return new BladeUserDataScopeHandler(scopeModelHandler);
    }

    /**
     * 数据权限拦截器
     */
    @Bean
    @ConditionalOnBean(UserDataScopeHandler.class)
    @ConditionalOnMissingBean(UserDataScopeInterceptor.class)
    public UserDataScopeInterceptor userInterceptor(UserDataScopeHandler dataScopeHandler, UserDataScopeProperties dataScopeProperties) {
        // The properties argument is the instance bound by the EnableConfigurationProperties
        // declaration on this class.
        return new UserDataScopeInterceptor(dataScopeHandler,dataScopeProperties);
    }

}
