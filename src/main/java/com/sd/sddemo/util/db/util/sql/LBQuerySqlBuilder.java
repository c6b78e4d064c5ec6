/*
 * Builds a SELECT listing every column field of the entity class, followed by the caller's WHERE
 * text. The optional clauses set through setOptions are appended as raw text.
 */
package com.sd.sddemo.util.db.util.sql;

/**
 * SELECT [DISTINCT] 列... FROM 表 [WHERE ...] [GROUP BY ...] [HAVING ...] [ORDER BY ...] [LIMIT ...]
 */
public class LBQuerySqlBuilder extends LBSqlBuilder {

	private boolean distinct;
	private String groupBy, having, orderBy, limit;

	/**
	 * The options stay in effect until the next call, and a null or empty string leaves that
	 * clause out. For example, setOptions(false, null, null, "id DESC", "10") appends ORDER BY id
	 * DESC LIMIT 10.
	 */
	public LBQuerySqlBuilder setOptions(boolean distinct, String groupBy, String having, String orderBy, String limit) {
		this.distinct = distinct;
		this.groupBy = groupBy;
		this.having = having;
		this.orderBy = orderBy;
		this.limit = limit;
		return this;
	}

	@Override
	public String buildSql() {
		// This query binds no values of its own, so getBindArgs is empty after buildSql.
		bindArgs.clear();
		StringBuilder sql = new StringBuilder("SELECT ");
		if (distinct) {
			sql.append("DISTINCT ");
		}
		StringBuilder columns = new StringBuilder();
		for (java.lang.reflect.Field field : getColumnFields(entityClass)) {
			if (columns.length() > 0) {
				columns.append(',');
			}
			columns.append(quote(getColumnName(field)));
		}
		sql.append(columns).append(" FROM ").append(quote(getTableName(entityClass))).append(whereClause());
		append(sql, " GROUP BY ", groupBy);
		append(sql, " HAVING ", having);
		append(sql, " ORDER BY ", orderBy);
		append(sql, " LIMIT ", limit);
		return sql.toString();
	}

	private static void append(StringBuilder sql, String keyword, String part) {
		if (part != null && part.length() > 0) {
			sql.append(keyword).append(part);
		}
	}
}
