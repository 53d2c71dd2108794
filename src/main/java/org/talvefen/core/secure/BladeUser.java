/*
 * The signed-in user as a request carries it, serializable, with Lombok accessors for each field.
 */
package org.talvefen.core.secure;

import java.io.Serializable;

import lombok.Data;

/**
 * 登陆用户信息
 */
@Data
public class BladeUser implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 用户id
	 */
	private Long userId;
	/**
	 * 部门id
	 */
	private String deptId;
	/**
	 * 从属部门id，逗号分隔
	 */
	private String deptIds;
	/**
	 * 角色名
	 */
	private String roleName;
	/**
	 * 数据权限类型
	 */
	private String dataScopeType;
}
