/*
 * Builds an INSERT naming every column field of the entity class, with one ? per column. The
 * values go into bindArgs in the same order, so getBindArgs lines up with the placeholders. For
 * example, fields id and name give ("id","name") VALUES (?,?).
 */
package com.sd.sddemo.util.db.util.sql;

import java.lang.reflect.Field;

/**
 * INSERT INTO 表 (列...) VALUES (?...)
 */
public class LBInsertSqlBuilder extends LBSqlBuilder {

	@Override
	public String buildSql() {
		bindArgs.clear();
		StringBuilder columns = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (Field field : getColumnFields(entityClass)) {
			if (columns.length() > 0) {
				columns.append(',');
				values.append(',');
			}
			columns.append(quote(getColumnName(field)));
			values.append('?');
			bindArgs.add(getValue(field));
		}
		return "INSERT INTO " + quote(getTableName(entityClass)) + " (" + columns + ") VALUES (" + values + ")";
	}
}
