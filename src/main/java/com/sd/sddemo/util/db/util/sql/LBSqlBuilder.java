/*
 * Base for the SQL builders. Chained setters hold the entity class, an optional entity and WHERE
 * text, and table and column names are derived by reflection. Callers run buildSql, which refills
 * bindArgs in placeholder order, and then read the values with getBindArgs.
 */
package com.sd.sddemo.util.db.util.sql;

import com.sd.sddemo.util.db.annotate.Column;
import com.sd.sddemo.util.db.annotate.TableName;
import com.sd.sddemo.util.db.annotate.Transient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 由实体类生成SQL语句：表名取@TableName，列为非static、非@Transient的字段(@Column可改名)。
 * 实体的值只作为参数(?)传入，getBindArgs按顺序给出；where子句由调用者给出，原样拼接。
 */
public abstract class LBSqlBuilder {

	protected Class<?> entityClass;
	protected Object entity;
	protected String where;
	/**
	 * Filled only by a subclass's buildSql, so it holds the previous build's values until the next
	 * build.
	 */
	protected List<Object> bindArgs = new ArrayList<Object>();

	public LBSqlBuilder setEntityClass(Class<?> entityClass) {
		this.entityClass = entityClass;
		return this;
	}

	public LBSqlBuilder setEntity(Object entity) {
		this.entity = entity;
		// The entity must not be null, and its runtime class replaces any class set earlier.
		this.entityClass = entity.getClass();
		return this;
	}

	public LBSqlBuilder setWhere(String where) {
		this.where = where;
		return this;
	}

	/**
	 * 生成SQL，同时重新填充参数
	 */
	public abstract String buildSql();

	public Object[] getBindArgs() {
		return bindArgs.toArray();
	}

	protected String whereClause() {
		// A null or blank condition gives no WHERE at all, so the statement applies to every row.
		return where == null || where.trim().length() == 0 ? "" : " WHERE " + where;
	}

	public static String getTableName(Class<?> clazz) {
		TableName table = clazz.getAnnotation(TableName.class);
		// An empty @TableName name falls back to the simple class name. For example, an
		// unannotated class User maps to table User.
		return table != null && table.name().length() > 0 ? table.name() : clazz.getSimpleName();
	}

	public static List<Field> getColumnFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			int mod = field.getModifiers();
			// Static fields and compiler-made synthetic fields are skipped, such as an inner
			// class's reference to its outer instance.
			if (Modifier.isStatic(mod) || field.isSynthetic() || field.isAnnotationPresent(Transient.class)) {
				continue;
			}
			// This lets getValue read private fields.
			field.setAccessible(true);
			fields.add(field);
		}
		return fields;
	}

	public static String getColumnName(Field field) {
		Column column = field.getAnnotation(Column.class);
		return column != null && column.name().length() > 0 ? column.name() : field.getName();
	}

	/**
	 * 列名加双引号，key、type、lock、data等名称也可用
	 */
	protected static String quote(String name) {
		return "\"" + name + "\"";
	}

	/**
	 * 字段值转为SQLite可存的值：boolean存为1/0
	 */
	protected Object getValue(Field field) {
		try {
			Object value = field.get(entity);
			// Booleans are stored as 1L or 0L, and every other value, null included, passes
			// through unchanged.
			if (value instanceof Boolean) {
				return ((Boolean) value) ? 1L : 0L;
			}
			return value;
		} catch (IllegalAccessException e) {
			// The checked exception is rethrown unchecked, so buildSql declares no throws clause.
			throw new IllegalStateException(e);
		}
	}
}
