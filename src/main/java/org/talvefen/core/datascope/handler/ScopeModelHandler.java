package org.talvefen.core.datascope.handler;

/**
 * 数据权限模型处理器
 */
public interface ScopeModelHandler {
}
