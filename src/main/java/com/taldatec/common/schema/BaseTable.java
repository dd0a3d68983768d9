/*
 * Holds a table's name and builds its drop statement; subclasses supply the creation SQL, key
 * column and columns.
 */
package com.taldatec.common.schema;

public abstract class BaseTable implements Table {
	
	protected String name;

	public BaseTable(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return this.name;
	}
	
	public String getDropSql() {
		StringBuilder sql = new StringBuilder();
		// A table named "apps" yields "drop table if exists apps"; the name is not quoted.
		sql.append("drop table if exists ").append(getName());
		return sql.toString();
	}

}
