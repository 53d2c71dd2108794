package org.talvefen.example;

import org.apache.ibatis.annotations.Mapper;
import org.talvefen.core.datascope.mapper.UserDataScopeBaseMapper;

/**
 * A mapper that the default exclusion list skips ("DeptMapper").
 */
@Mapper
public interface NoteDeptMapper extends UserDataScopeBaseMapper<Note> {
}
