/*
 * Carries one query's data-scope settings from the interceptor to the handler: table and alias,
 * ordering, scope column (default create_dept), scope type (default OWN), resource field and
 * value.
 */
package org.talvefen.core.datascope.model;

import java.io.Serializable;

import lombok.Data;
import org.talvefen.core.datascope.enums.UserDataScopeEnum;

/**
 * 数据ScopeModel
 *
 */
@Data
public class UserDataScopeModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 表名
	 */
	private String table;
	/**
	 * 别名
	 */
	private String alias;

	/**
	 * 排序
	 */
	private String orderBy;

	/**
	 * 数据权限字段名称
	 */
	private String scopeColumn = "create_dept";

	/**
	 * 类型
	 */
	private Integer scopeType = UserDataScopeEnum.OWN.getType();

	/**
	 * 资源字段
	 */
	private String scopeField;

	/**
	 * 值
	 */
	private String scopeValue;

}
