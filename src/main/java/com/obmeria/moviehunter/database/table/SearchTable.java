/*
 * Defines the "search" table that stores search history, with one row per key, the time it was
 * used and a hit count.
 */
package com.obmeria.moviehunter.database.table;

import com.taldatec.common.schema.BaseTable;

public class SearchTable extends BaseTable {



    public static SearchTable INSTANCE = new SearchTable();

    /**
     * SearchHistoryDao reads columns by position, so reordering this array breaks toSearchRecord.
     */
    public static final String[] COLUMNS = new String[] {
            "_id",
            "key",
            "timestamp",
            "hit_count"
    };



    private SearchTable() {
        super("search");
    }



    @Override
    public String getKeyColumn() {
        return "key";
    }

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    /**
     * Produces "create table search (_id integer primary key autoincrement, key text unique,
     * timestamp integer, hit_count integer );". The unique key allows only one row per search
     * text.
     */
    public String createTableSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("create table ").append("search").append(" (");
        sql.append("_id").append(" integer primary key autoincrement, ");
        sql.append("key").append(" text unique, ");
        sql.append("timestamp").append(" integer, ");
        sql.append("hit_count").append(" integer ");
        sql.append(");");

        return sql.toString();
    }



}
