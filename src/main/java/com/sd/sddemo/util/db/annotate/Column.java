/*
 * Read at runtime by LBSqlBuilder.getColumnName, which treats the default empty name as if the
 * annotation were absent.
 */
package com.sd.sddemo.util.db.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段对应的列名称，默认与字段名称一致
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

	String name() default "";
}
