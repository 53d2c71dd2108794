/*
 * Maps the integer data-scope codes 0 to 5 to named range types, each with a display description;
 * of() looks a constant up by its code.
 */
package org.talvefen.core.datascope.enums;

/**
 * 登陆用户数据权限（数据范围类型枚举）
 * 0：只看自己
 * 1：本部门
 * 2：本部门及下属
 * 3：从属机构（多机构）
 * 4：从属机构（多机构）及下属
 * 5：个人及下属机构
 */
public enum UserDataScopeEnum {
    //只看自己
    OWN(0, "只看自己"),
    //本部门
    OWN_DEPT(1, "本部门"),
    //本部门及下属
    OWN_DEPT_CHILD(2, "本部门级下属"),
    //从属机构（多机构）
    AFFILIATED_DEPT(3, "从属机构"),
    //从属机构（多机构）及下属
    AFFILIATED_DEPT_CHILD(4, "从属机构及下属"),
    //个人及下属机构
    OWN_CHILD_DEPT(5, "个人及下属机构");

    private final int type;

    private final String description;

    /**
     * 转换
     *
     * @param dataScopeType 数据范围类型
     * @return 数据范围类型枚举
     */
    public static UserDataScopeEnum of(Integer dataScopeType) {
        // A null code maps to null instead of failing on unboxing.
        if (dataScopeType == null) {
            return null;
        }
        for (UserDataScopeEnum scopeTypeEnum : UserDataScopeEnum.values()) {
            // Compared by unboxing the argument; a code outside 0 to 5, for example 7, matches
            // nothing and falls through to null, which callers must handle.
            if (scopeTypeEnum.type == dataScopeType) {
                return scopeTypeEnum;
            }
        }
        return null;
    }

    public int getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }


    UserDataScopeEnum(final int type, final String description) {
        this.type = type;
        this.description = description;
    }
}
