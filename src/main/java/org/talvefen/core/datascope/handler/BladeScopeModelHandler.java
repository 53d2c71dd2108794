/*
 * Default scope model handler, built around a JdbcTemplate passed to its constructor.
 */
package org.talvefen.core.datascope.handler;

import lombok.AllArgsConstructor;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 默认的数据权限模型处理器
 */
@AllArgsConstructor
public class BladeScopeModelHandler implements ScopeModelHandler {

    private final JdbcTemplate jdbcTemplate;
}
