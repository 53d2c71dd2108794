/*
 * Rewrites the SQL of SELECT statements to add a data-scope condition for the current user just
 * before MyBatis prepares them. Each call passes gates in order: scoping is enabled, a user is
 * logged in, the statement is a non-callable SELECT, its mapper method carries UserDataAuth, and
 * the mapper's short name matches no exclusion entry; failing any gate leaves the SQL unchanged.
 * The handler builds new SQL from the original text, a model holding the annotation's field and
 * ordering, the user and the properties, and a non-blank result replaces the bound SQL.
 */
package org.talvefen.core.datascope.interceptor;

import com.baomidou.mybatisplus.core.toolkit.PluginUtils;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import lombok.AllArgsConstructor;
import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.mapping.StatementType;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talvefen.core.datascope.annotation.UserDataAuth;
import org.talvefen.core.datascope.handler.UserDataScopeHandler;
import org.talvefen.core.datascope.model.UserDataScopeModel;
import org.talvefen.core.datascope.props.UserDataScopeProperties;
import org.talvefen.core.mp.intercept.QueryInterceptor;
import org.talvefen.core.secure.BladeUser;
import org.talvefen.core.secure.utils.AuthUtil;
import org.talvefen.core.tool.utils.ClassUtil;
import org.talvefen.core.tool.utils.SpringUtil;
import org.talvefen.core.tool.utils.StringUtil;

/**
 * 查询拦截器
 *
 */
@AllArgsConstructor
@Intercepts(@Signature(type = StatementHandler.class, method = "prepare", args = {Connection.class, Integer.class}))
public class UserDataScopeInterceptor implements QueryInterceptor {
	private static final Logger log = LoggerFactory.getLogger(UserDataScopeInterceptor.class);
	// Cache from mapped statement id to its annotation, shared by every thread that runs
	// statements through this interceptor.
	private final ConcurrentMap<String, UserDataAuth> dataAuthMap = new ConcurrentHashMap<>(8);
	private final UserDataScopeHandler dataScopeHandler;
	private final UserDataScopeProperties dataScopeProperties;

	@Override
	public Object intercept(Invocation invocation) throws Throwable {
		if (!dataScopeProperties.getEnabled()) {
			return invocation.proceed();
		}
		BladeUser bladeUser = AuthUtil.getUser();
		if (bladeUser == null) {
			return invocation.proceed();
		}
		// realTarget unwraps plugin proxies so the meta object reads the fields of the actual
		// handler.
		StatementHandler statementHandler = PluginUtils.realTarget(invocation.getTarget());
		MetaObject metaObject = SystemMetaObject.forObject(statementHandler);
		// The "delegate" path reaches the handler wrapped by the routing handler, which holds the
		// mapped statement and bound SQL.
		MappedStatement mappedStatement = (MappedStatement) metaObject.getValue("delegate.mappedStatement");
		// Writes and stored-procedure calls are never scoped.
		if (SqlCommandType.SELECT != mappedStatement.getSqlCommandType()
			|| StatementType.CALLABLE == mappedStatement.getStatementType()) {
			return invocation.proceed();
		}
		BoundSql boundSql = (BoundSql) metaObject.getValue("delegate.boundSql");
		// 原始sql
		String originalSql = boundSql.getSql();

		// 查找注解
		UserDataAuth dataAuth = findDataAuthAnnotation(mappedStatement);

		// mapper 是否需要跳过
		String mapperId = mappedStatement.getId();
		// Example: id "com.x.UserMapper.selectList" gives className "com.x.UserMapper" and
		// mapperName "UserMapper".
		String className = mapperId.substring(0, mapperId.lastIndexOf("."));
		String mapperName = ClassUtil.getShortName(className);
		// Matching is by substring, so the entry "DeptMapper" also skips "UserDeptMapper".
		boolean mapperSkip =
			dataScopeProperties.getMapperExcludeDefault().stream().anyMatch(mapperName::contains) ||
				dataScopeProperties.getMapperExclude().stream().anyMatch(mapperName::contains);


		// 数据权限sql过滤
		if (dataAuth == null || mapperSkip) {
			return invocation.proceed();
		}

		UserDataScopeModel dataScope = new UserDataScopeModel();
		if (dataAuth != null) {
			dataScope.setScopeField(dataAuth.field());
			dataScope.setOrderBy(dataAuth.orderBy());
		}
		// Whatever non-blank string comes back becomes the entire statement text, not an appended
		// fragment.
		String sqlCondition = dataScopeHandler.sqlCondition(invocation, dataScope, bladeUser, originalSql, dataScopeProperties);
		if (!StringUtil.isBlank(sqlCondition)) {
			// Done before proceed so prepare builds the JDBC statement from the rewritten SQL.
			metaObject.setValue("delegate.boundSql.sql", sqlCondition);
		}
		return invocation.proceed();
	}

	private UserDataAuth findDataAuthAnnotation(MappedStatement mappedStatement) {
		String id = mappedStatement.getId();
		// computeIfAbsent stores no null result, so for unannotated ids the lookup runs again on
		// every query.
		return dataAuthMap.computeIfAbsent(id, key -> {
			String className = key.substring(0, key.lastIndexOf("."));
			Object mapper = null;
			//借助IOC容器能否获取得到Mapper这个类，如果是代理模式会导致默认失败的问题，继续通过接口查找
			try {
				// Bean name is the short class name with its first letter lowered, e.g.
				// "UserMapper" to "userMapper"; if that lookup throws, the fully qualified class
				// name is tried.
				String mapperBean = StringUtil.firstCharToLower(ClassUtil.getShortName(className));
				mapper = SpringUtil.getBean(mapperBean);
			} catch (Exception e) {
				mapper = SpringUtil.getBean(className);
			}

			String methodName = key.substring(key.lastIndexOf(".") + 1);
			// Interfaces are searched because the bean is a proxy and the annotation sits on
			// mapper interface methods; the first method with the same name and the annotation
			// wins, whatever its parameters.
			Class<?>[] interfaces = ClassUtil.getAllInterfaces(mapper);
			for (Class<?> mapperInterface : interfaces) {
				for (Method method : mapperInterface.getMethods()) {
					if (methodName.equals(method.getName()) && method.isAnnotationPresent(UserDataAuth.class)) {
						return method.getAnnotation(UserDataAuth.class);
					}
				}
			}
			return null;
		});
	}

}
