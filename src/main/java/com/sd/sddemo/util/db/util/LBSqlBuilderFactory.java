/*
 * Hands out a new SQL builder for one of four statement kinds, picked by the int codes 0 to 3,
 * from one lazily created factory instance.
 */
package com.sd.sddemo.util.db.util;

import com.sd.sddemo.util.db.util.sql.LBDeleteSqlBuilder;
import com.sd.sddemo.util.db.util.sql.LBInsertSqlBuilder;
import com.sd.sddemo.util.db.util.sql.LBQuerySqlBuilder;
import com.sd.sddemo.util.db.util.sql.LBSqlBuilder;
import com.sd.sddemo.util.db.util.sql.LBUpdateSqlBuilder;

public class LBSqlBuilderFactory {
	private static LBSqlBuilderFactory instance;
	
	public static final int INSERT = 0;
	
	public static final int SELECT = 1;
	
	public static final int DELETE = 2;
	
	public static final int UPDATE = 3;
	
	public static LBSqlBuilderFactory getInstance(){
		if(instance == null){
			instance = new LBSqlBuilderFactory();
		}
		return instance;
	}
	
	/**
	 * Each call builds a fresh builder, so builders are never shared; any other code, e.g. 4,
	 * falls to default and returns null.
	 */
	public synchronized LBSqlBuilder getSqlBuilder(int sqltype){
		LBSqlBuilder sql = null;
		switch (sqltype) {
			case INSERT:
				sql = new LBInsertSqlBuilder();
				break;
			case SELECT:
				sql = new LBQuerySqlBuilder();
				break;
				
			case DELETE:
				sql = new LBDeleteSqlBuilder();
				break;
				
			case UPDATE:
				sql = new LBUpdateSqlBuilder();
				break;
				
			default:
				break;
		}
		return sql;
	}
}
