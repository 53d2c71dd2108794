package org.talvefen.core.datascope.mapper;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Constants;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.talvefen.core.datascope.annotation.UserDataAuth;

/**
 * 用户数据层
 *
 */
public interface UserDataScopeBaseMapper<T> extends BaseMapper<T> {

	/**
	 * <p>
	 * 根据 columnMap 条件，查询全部记录
	 * </p>
	 *
	 * @param columnMap 表字段 map 条件
	 * @return 返回全部记录
	 */
	@UserDataAuth
	List<T> selectByMap(@Param(Constants.COLUMN_MAP) Map<String, Object> columnMap);

	/**
	 * <p>
	 * 根据 entity 条件，查询全部记录
	 * </p>
	 *
	 * @param queryWrapper 实体对象封装操作类（可以为 null）
	 * @return 返回全部记录
	 */
	@UserDataAuth
	List<T> selectList(@Param(Constants.WRAPPER) Wrapper<T> queryWrapper);

	/**
	 * <p>
	 * 根据 Wrapper 条件，查询全部记录
	 * </p>
	 *
	 * @param queryWrapper 实体对象封装操作类（可以为 null）
	 * @return 返回全部记录
	 */
	@UserDataAuth
	List<Map<String, Object>> selectMaps(@Param(Constants.WRAPPER) Wrapper<T> queryWrapper);

	/**
	 * <p>
	 * 根据 Wrapper 条件，查询全部记录
	 * 注意： 只返回第一个字段的值
	 * </p>
	 *
	 * @param queryWrapper 实体对象封装操作类（可以为 null）
	 * @return 返回全部记录
	 */
	@UserDataAuth
	List<Object> selectObjs(@Param(Constants.WRAPPER) Wrapper<T> queryWrapper);

	/**
	 * <p>
	 * 根据 entity 条件，查询全部记录（并翻页）
	 * </p>
	 *
	 * @param page         分页查询条件
	 * @param queryWrapper 实体对象封装操作类（可以为 null）
	 * @return 返回全部记录
	 */
	@UserDataAuth
	<E extends IPage<T>> E selectPage(E page, @Param(Constants.WRAPPER) Wrapper<T> queryWrapper);

	/**
	 * <p>
	 * 根据 Wrapper 条件，查询全部记录（并翻页）
	 * </p>
	 *
	 * @param page         分页查询条件
	 * @param queryWrapper 实体对象封装操作类
	 * @return 返回全部记录
	 */
	@UserDataAuth
	<E extends IPage<Map<String, Object>>> E selectMapsPage(E page, @Param(Constants.WRAPPER) Wrapper<T> queryWrapper);

}
