/*
 * Callback contract running insert, update or delete against a BaseDBHelper.
 */
package com.zennovel.db;

public interface DBCallback {
	
	public Object execInsert(BaseDBHelper dbHelper);
	public Object execUpdate(BaseDBHelper dbHelper);
	public Object execDel(BaseDBHelper dbHelper);

}
