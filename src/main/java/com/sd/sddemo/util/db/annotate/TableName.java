/*
 * Runtime annotation on a class giving its table name, which is an empty string when none is set.
 */
package com.sd.sddemo.util.db.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface TableName {

	/**
	 *  设定表名称默认为类的字节名称
	 * @return
	 */
	String name() default "";
}
