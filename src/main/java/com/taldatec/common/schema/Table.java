/*
 * Describes a table by its name, creation SQL, key column and columns.
 */
package com.taldatec.common.schema;

public interface Table {
	
	public String getName();
	
	public String createTableSql();

	public String getKeyColumn();
	
	public String[] getColumns();

}
