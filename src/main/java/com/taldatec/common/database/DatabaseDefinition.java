/*
 * The contract a database schema implements, so generic code can open, create, upgrade and reset
 * it, and DAOs can reach its writable database.
 */
package com.taldatec.common.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Schema of one database: DatabaseHelper opens it and hands creation and upgrade to it.
 */
public interface DatabaseDefinition {

    String getName();

    int getVersion();

    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Drops every table; DatabaseHelper calls onCreate afterwards.
     */
    void drop(SQLiteDatabase db);

    SQLiteDatabase getWritableDatabase();

}
