/*
 * Builds UPDATE table SET col=?,... followed by whereClause(); bindArgs is cleared first, then
 * each column field adds one placeholder and its value in the same order.
 */
package com.sd.sddemo.util.db.util.sql;

import java.lang.reflect.Field;

/**
 * UPDATE 表 SET 列=?... WHERE 调用者的条件
 */
public class LBUpdateSqlBuilder extends LBSqlBuilder {

	@Override
	public String buildSql() {
		bindArgs.clear();
		StringBuilder set = new StringBuilder();
		for (Field field : getColumnFields(entityClass)) {
			if (set.length() > 0) {
				set.append(',');
			}
			set.append(quote(getColumnName(field))).append("=?");
			bindArgs.add(getValue(field));
		}
		return "UPDATE " + quote(getTableName(entityClass)) + " SET " + set + whereClause();
	}
}
