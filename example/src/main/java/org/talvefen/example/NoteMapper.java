/*
 * MyBatis mapper for note rows, built on the scoped base mapper; its one extra query is narrowed
 * by its annotation to id and title, newest id first.
 */
package org.talvefen.example;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;
import org.talvefen.core.datascope.annotation.UserDataAuth;
import org.talvefen.core.datascope.mapper.UserDataScopeBaseMapper;

@Mapper
public interface NoteMapper extends UserDataScopeBaseMapper<Note> {

	/**
	 * The test expects each row to hold just these two columns, in descending id order.
	 */
	@UserDataAuth(field = "id, title", orderBy = "id desc")
	@Select("select * from note")
	List<Map<String, Object>> selectTitles();
}
