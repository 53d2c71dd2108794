/*
 * Declares a method-level annotation, kept at runtime for reflection, that carries a sort column
 * and a selected-column list for data-scope queries.
 */
package org.talvefen.core.datascope.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface UserDataAuth {
    String orderBy() default "";//排序字段，默认不排序

    String field() default "*";//显示字段，默认全部
}
