package org.talvefen.core.datascope.handler;

import org.apache.ibatis.plugin.Invocation;
import org.talvefen.core.datascope.model.UserDataScopeModel;
import org.talvefen.core.datascope.props.UserDataScopeProperties;
import org.talvefen.core.secure.BladeUser;

/**
 * 登陆用户数据权限
 */
public interface UserDataScopeHandler {
    /**
     * 获取数据权限的SQL片段
     *
     * @param invocation
     * @param dataScope  数据权限对象
     * @param bladeUser  当前登陆信息
     * @return
     */
    String sqlCondition(Invocation invocation, UserDataScopeModel dataScope, BladeUser bladeUser, String originalSql, UserDataScopeProperties dataScopeProperties);


    /**
     * 判断表是否需要跳过拦截
     * @param tableName
     * @param dataScopeProperties
     * @return
     */
    boolean isTableExclude(String tableName, UserDataScopeProperties dataScopeProperties);
}
