/*
 * Marks a field or method as a table's primary key, with an optional column name, a default value
 * and an auto-increment flag, kept at runtime for reflection.
 */
package com.sd.sddemo.util.db.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface PrimaryKey {

	/**
	 * 主键名称默认与字段名称一致
	 * @return
	 */
	String name() default "";
	/**
	 * 默认值 主键不能null
	 *默认为""空字符串
	 * @return
	 */
	String defaultValue() default "";
	/**
	 * 是否自增长
	 * @return
	 */
	boolean  autoIncrement() default false;
}
