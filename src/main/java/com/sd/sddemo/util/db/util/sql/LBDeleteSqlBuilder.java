/*
 * Builds a DELETE for the entity class's table. It uses either the caller's WHERE text or a
 * condition generated from every column value of the set entity.
 */
package com.sd.sddemo.util.db.util.sql;

import java.lang.reflect.Field;

/**
 * DELETE FROM 表 WHERE 条件；给出实体而没有条件时，删除各列都与实体相同的行
 */
public class LBDeleteSqlBuilder extends LBSqlBuilder {

	private String entityWhere;

	@Override
	public String buildSql() {
		bindArgs.clear();
		// The identity check spots a condition this builder generated on an earlier call. It is
		// dropped so it is rebuilt from the entity's current values, while a caller's own
		// condition is kept.
		if (where != null && where == entityWhere) {
			where = null;
		}
		if (entity != null && where == null) {
			StringBuilder match = new StringBuilder();
			for (Field field : getColumnFields(entityClass)) {
				if (match.length() > 0) {
					match.append(" AND ");
				}
				Object value = getValue(field);
				// A null becomes IS NULL because =? with a null argument never matches. For
				// example, id=3 and name=null give "id"=? AND "name" IS NULL with args [3].
				if (value == null) {
					match.append(quote(getColumnName(field))).append(" IS NULL");
				} else {
					match.append(quote(getColumnName(field))).append("=?");
					bindArgs.add(value);
				}
			}
			where = match.toString();
			entityWhere = where;
		}
		return "DELETE FROM " + quote(getTableName(entityClass)) + whereClause();
	}
}
