/*
 * Builds a data-scope query around an existing SQL statement: sqlCondition wraps the original SQL
 * as a subquery aliased scope and appends a where clause. Depending on the scope rule, that clause
 * limits rows to the current user, the user's departments, or department subtrees matched by id
 * prefix. The rule comes from the menu-auth request header, then the user's own scope type, then
 * the model's scope type. A dept-id header naming one of the user's departments overrides all of
 * them, and users holding an admin or administrator role get null. The private helpers parse a
 * SELECT statement's column list, FROM position and table name, and can append creator columns to
 * the column list.
 */
package org.talvefen.core.datascope.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;
import org.apache.ibatis.plugin.Invocation;
import org.talvefen.core.datascope.enums.UserDataScopeEnum;
import org.talvefen.core.datascope.model.UserDataScopeModel;
import org.talvefen.core.datascope.props.UserDataScopeProperties;
import org.talvefen.core.secure.BladeUser;
import org.talvefen.core.tool.utils.CollectionUtil;
import org.talvefen.core.tool.utils.Func;
import org.talvefen.core.tool.utils.StringUtil;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 登陆用户数据权限
 */
@AllArgsConstructor
public class BladeUserDataScopeHandler implements UserDataScopeHandler {

    /**
     * Set from the constructor argument; the configuration passes the scope-model handler bean
     * here.
     */
    private final ScopeModelHandler scopeModelHandler;

    /**
     * 获取数据权限的 SQL 片段
     *
     * @param invocation
     * @param dataScope  数据权限对象
     * @param bladeUser  当前登陆信息
     * @return
     */
    @Override
    public String sqlCondition(Invocation invocation, UserDataScopeModel dataScope, BladeUser bladeUser, String originalSql, UserDataScopeProperties dataScopeProperties) {
        // Column list of the outer select; when the model has no scope field, "*" is used and
        // every subquery column is returned.
        String scopeField = Func.toStr(dataScope.getScopeField(), "*");

        ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        // Outside a web request there are no request attributes, so both headers fall back to
        // empty strings and only the user and model scopes apply.
        HttpServletRequest request = requestAttributes != null ? requestAttributes.getRequest() : null;
        String onlyDeptId = request != null ? request.getHeader("dept-id") : "";
        String menuAuth = request != null ? request.getHeader("menu-auth") : "";    //菜单权限

        //优先取菜单权限，如没有则取登陆人的默认权限
        String userDataScopeType = StringUtil.isNotBlank(menuAuth) ? menuAuth : bladeUser.getDataScopeType();

        //权限优先级：dept-id > menuAuth > bladeUser权限 > databaseScopeModel权限
        Integer scopeRule = StringUtil.isNotBlank(userDataScopeType) ? new Integer(userDataScopeType) : Objects.requireNonNull(dataScope).getScopeType();

        //获取当前用户的数据权限范围类型
        UserDataScopeEnum scopeTypeEnum = UserDataScopeEnum.of(scopeRule);
        // Values for the second placeholder of the where template; the final format joins them
        // into one string.
        List<Long> ids = new ArrayList<>();

        String whereSql = "where scope.{} like concat({},'%')";

        //管理员角色
        Set<String> roleNames = StringUtil.commaDelimitedListToSet(bladeUser.getRoleName());
        // Role names are split from one delimited string, so only an exact admin or administrator
        // entry matches; the method then returns null instead of a wrapped query.
        if (roleNames.contains("administrator")) {
            return null;
        } else if (roleNames.contains("admin")) {
            return null;
        } else {

            //手动设置了部门，且为登陆人的本部门或从属机构
            Long headerDeptId = StringUtil.isNotBlank(onlyDeptId) ? Func.toLong(onlyDeptId) : null;
            // The header department counts only if it appears in the ids parsed from the user's
            // dept id or dept ids; for example, header 7 with 7 in either list gives where
            // scope.<column> = 7.
            if (headerDeptId != null && (Func.toLongList(bladeUser.getDeptId()).contains(headerDeptId)
                    || Func.toLongList(bladeUser.getDeptIds()).contains(headerDeptId))) {
                whereSql = "where scope.{} = {}";
                ids.add(headerDeptId);
            }
            //查看自己的数据权限
            else if (UserDataScopeEnum.OWN == scopeTypeEnum) {
                whereSql = "where scope.{} = {}";
                ids.add(bladeUser.getUserId());
                // The OWN rule filters on the creator, so the model's scope column is overwritten
                // with create_user before the final format reads it; this changes the passed
                // model.
                dataScope.setScopeColumn("create_user");
            }
            // 查看本部门的数据权限
            else if (UserDataScopeEnum.OWN_DEPT == scopeTypeEnum) {
                whereSql = "where scope.{} in ({})";
                ids.addAll(Func.toLongList(bladeUser.getDeptId()));
            }
            // 查看本部门及下级的数据权限
            else if (UserDataScopeEnum.OWN_DEPT_CHILD == scopeTypeEnum) {
                List<Long> deptIds = Func.toLongList(bladeUser.getDeptId());
                ids.addAll(deptIds);
                whereSql = "where scope.{} in ({})";
                for (Long deptId : deptIds) {
                    // Each department adds a prefix match on the scope column; for example, dept
                    // 12 adds or scope.col like concat(12,'%'), which matches any value beginning
                    // with 12. The in-list placeholders are still filled by the final format.
                    whereSql += " or scope." + dataScope.getScopeColumn() + " like concat(" + deptId + ",'%')";
                }
            }
            // 查看从属机构数据权限(多机构)
            else if (UserDataScopeEnum.AFFILIATED_DEPT == scopeTypeEnum) {
                whereSql = "where scope.{} in ({})";
                ids.addAll(Func.toLongList(bladeUser.getDeptIds()));
            } else {
                //未知的权限类型不看任何数据
                whereSql = "where 1=2";
                //查看从属机构及下级的数据权限
                if (UserDataScopeEnum.AFFILIATED_DEPT_CHILD == scopeTypeEnum) {
                    // An empty affiliated list becomes "0" so the loop still emits one condition;
                    // the change is written back to the user object.
                    bladeUser.setDeptIds(StringUtil.isEmpty(bladeUser.getDeptIds()) ? "0" : bladeUser.getDeptIds());
                    List<Long> deptIds = Func.toLongList(bladeUser.getDeptIds());
                    for (Long deptId : deptIds) {
                        // This rule matches on create_dept directly rather than on the model's
                        // scope column.
                        whereSql += " or scope.create_dept like concat(" + deptId + ",'%')";
                    }
                }
                //查看个人及子机构的数据权限
                else if (UserDataScopeEnum.OWN_CHILD_DEPT == scopeTypeEnum) {
                    // A missing user id or dept id defaults to 0 and is written back to the user
                    // before the ids are inlined.
                    bladeUser.setUserId(StringUtil.isEmpty(bladeUser.getUserId()) ? 0L : bladeUser.getUserId());
                    bladeUser.setDeptId(StringUtil.isEmpty(bladeUser.getDeptId()) ? "0" : bladeUser.getDeptId());
                    // Replaces the 1=2 base with rows created by the user itself.
                    whereSql = "where scope.create_user = " + bladeUser.getUserId();
                    for (Long deptId : Func.toLongList(bladeUser.getDeptId())) {
                        // Each department adds rows from departments whose id starts with it,
                        // excluding the department itself; for example, dept 5 matches 51 but not
                        // 5.
                        whereSql += " or (scope.create_dept like concat(" + deptId + ",'%')";
                        whereSql += " and scope.create_dept != " + deptId + ")";
                    }
                }
                //条件已直接拼接，只剩排序字段需要填充
                whereSql = StringUtil.isNoneBlank(dataScope.getOrderBy()) ? whereSql + " order by scope.{}" : whereSql;
                // Conditions are already inlined, so only columns, subquery and sort column are
                // filled; a null or unknown scope type keeps where 1=2 and returns no rows.
                return StringUtil.format(" select {} from ({}) scope " + whereSql, scopeField, originalSql, dataScope.getOrderBy());
            }
            //部门ids为空则添加0
            if (!CollectionUtil.isNotEmpty(ids)) {
                // An empty id list gets 0 so the in or = clause stays valid SQL; a user with no
                // departments gets in (0).
                ids.add(0L);

            }
            //拼接排序代码
            whereSql = StringUtil.isNoneBlank(dataScope.getOrderBy()) ? whereSql + " order by scope.{}" : whereSql;
        }

        // Fills placeholders left to right: columns, wrapped SQL, scope column, joined ids, then
        // the sort column when an order by was appended; for example, select * from (orig) scope
        // where scope.create_dept in (3).
        return StringUtil.format(" select {} from ({}) scope " + whereSql, scopeField, originalSql, dataScope.getScopeColumn(), StringUtil.join(ids), dataScope.getOrderBy());
    }

    /**
     * 给指定的字段添加附加字段
     *
     * @param originalSql
     * @param dataScope
     */
    private Map<String, String> addRequiredField(String originalSql, UserDataScopeModel dataScope) {
        // Returns tableName, originalField and originalSql; the statement is rewritten only when
        // its select list is neither * nor alias.*.
        Map<String, String> resultMap = new HashMap<>();
        //原始字段，查询数据库表名, 原始sql字段最后索引
        Map<String, Object> fieldMap = getSelectFieldBySqlStr(originalSql, dataScope.getTable());
        String originalField = (String) fieldMap.get("originalField");
        int endIndex = (Integer) fieldMap.get("endIndex");
        resultMap.put("tableName", (String) fieldMap.get("tableName"));     //表名也先set进去，不需要再二次解析
        resultMap.put("originalField", originalField);     //原始字段也先set进去，不需要再二次解析
        // Presence is a substring test on the upper-cased list, so a column such as
        // create_user_name already counts as create_user; with alias t, the list "id,name" becomes
        // "id,name,t.create_user,t.create_dept".
        if (!"*".equalsIgnoreCase(originalField) && !StringUtil.containsIgnoreCase(originalField, dataScope.getAlias() + ".*")) {
            String upperCaseFieldStr = originalField.toUpperCase();
            if (StringUtil.isNotBlank(dataScope.getAlias())) {
                if (!upperCaseFieldStr.contains("create_user".toUpperCase())) {
                    originalField += "," + dataScope.getAlias() + "." + "create_user";
                }
                if (!upperCaseFieldStr.contains("create_dept".toUpperCase())) {
                    originalField += "," + dataScope.getAlias() + "." + "create_dept";
                }
            } else {
                if (!upperCaseFieldStr.contains("create_user".toUpperCase())) {
                    originalField += "," + "create_user";
                }
                if (!upperCaseFieldStr.contains("create_dept".toUpperCase())) {
                    originalField += "," + "create_dept";
                }
            }
            // Rebuilds the statement from the extended list plus everything from the FROM keyword
            // on, using endIndex from getSelectFieldBySqlStr.
            originalSql = "SELECT " + originalField + " " + originalSql.substring(endIndex);
        }
        resultMap.put("originalSql", originalSql);
        return resultMap;
    }


    /**
     * 原始sql字段，生成的sql字段拼接，原始sql字段结束索引
     *
     * @param originalSql
     * @return
     */
    private Map<String, Object> getSelectFieldBySqlStr(String originalSql, String tableName) {
        Map<String, Object> resultMap = new HashMap<>();
        String upperCaseStr = originalSql.toUpperCase();
        // startIndex lands just past SELECT, and endIndex on the F of the first " FROM "; for
        // "SELECT a FROM t" these are 6 and 9, giving " a " before the trim.
        int startIndex = upperCaseStr.indexOf("SELECT ");
        startIndex += "SELECT".length();
        int endIndex = upperCaseStr.indexOf(" FROM ");
        endIndex += 1;

        String originalField = originalSql.substring(startIndex, endIndex);
        //给指定的字段添加附加字段之前，如果原sql字段仍然包含select，则只考虑最后一个from的查询
        if (StringUtil.containsIgnoreCase(originalField, "select ")) {  //有子查询
            // The list holds a subquery, so the search moves past this FROM and continues from the
            // next one.
            endIndex += "FROM".length();
            endIndex = getSelectFromIndex(upperCaseStr, endIndex);
            originalField = originalSql.substring(startIndex, endIndex);
        }
        originalField = originalField.trim();
        resultMap.put("originalField", originalField);
        resultMap.put("endIndex", endIndex);

        //获取数据库表名
        if (StringUtil.isEmpty(tableName)) {
            // The table name starts after "FROM " at endIndex + 5 and runs to the next space or
            // the string end; for "SELECT a FROM t", endIndex 9 gives start 14 and table t.
            int tableEndIndex = getTableEndIndex(originalSql, endIndex + 5);         //from xx
            if (tableEndIndex == -1) {
                tableEndIndex = originalSql.length();
            }
            tableName = originalSql.substring(endIndex + 5, tableEndIndex);
            tableName = tableName.trim();
        }
        resultMap.put("tableName", tableName);
        return resultMap;
    }

    /**
     * 获取数据库结束索引
     *
     * @param originalSql
     * @param tableStartIndex
     * @return
     */
    private int getTableEndIndex(String originalSql, int tableStartIndex) {
        int tableEndIndex = originalSql.indexOf(" ", tableStartIndex);
        // A space right at the start position is skipped by recursing one character on, so the
        // name is not cut to nothing; -1 means no space follows.
        if (tableEndIndex == tableStartIndex) {
            tableEndIndex = getTableEndIndex(originalSql, tableStartIndex + 1);
        }
        return tableEndIndex;
    }

    /**
     * 如果原sql字段仍然包含select，则跳过下一个from
     *
     * @param upperOriginalSql 转成大写的原sql
     * @param fromIndex        开始位置
     * @return
     */
    private int getSelectFromIndex(String upperOriginalSql, int fromIndex) {
        String originalField = "";
        // endIndex lands on the F of the next " FROM " after fromIndex; when the skipped text
        // holds another select, it is moved past the FROM keyword.
        int endIndex = upperOriginalSql.indexOf(" FROM ", fromIndex);
        endIndex = endIndex + 1;
        originalField = upperOriginalSql.substring(fromIndex, endIndex);
        if (StringUtil.containsIgnoreCase(originalField, "select ")) {
            endIndex += "FROM".length();
            getSelectFromIndex(upperOriginalSql, endIndex);
        }

        return endIndex;
    }


    /**
     * 判断表是否需要跳过拦截
     *
     * @param tableName
     * @param dataScopeProperties
     * @return
     */
    @Override
    public boolean isTableExclude(String tableName, UserDataScopeProperties dataScopeProperties) {
        // Reports every table as excluded, whatever the name or properties.
        return true;
    }

}
