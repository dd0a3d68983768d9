/*
 * Defines the "demo" table: its column names, the key column used for lookups, and the SQL that
 * creates it.
 */
package com.obmeria.moviehunter.database.table;

import com.taldatec.common.schema.BaseTable;

public class DemoTable extends BaseTable {

    public static DemoTable INSTANCE = new DemoTable();

    /**
     * _id is the autoincrement primary key. Any code that reads columns by position depends on
     * this order.
     */
    public static final String[] COLUMNS = new String[]{
            "_id",
            "key",
            "type",
            "name"
    };


    private DemoTable() {
        super("demo");
    }

    @Override
    public String getKeyColumn() {
        return "key";
    }

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    public String createTableSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("create table ").append("demo").append(" (");
        sql.append("_id").append(" integer primary key autoincrement, ");
        // unique means the table holds at most one row per key.
        sql.append("key").append(" text unique, ");
        sql.append("type").append(" integer, ");
        sql.append("name").append(" text");
        sql.append(");");

        return sql.toString();
    }

}
