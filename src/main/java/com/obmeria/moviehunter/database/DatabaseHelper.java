/*
 * Describes the app's SQLite database, "moviehunter.db" at version 1, containing the demo and
 * search tables. The library's DatabaseHelper uses this definition to create the database and to
 * return a writable database. getInstance makes one shared instance on first use, using
 * double-checked locking on a volatile field.
 */
package com.obmeria.moviehunter.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.taldatec.common.database.DatabaseDefinition;
import com.obmeria.moviehunter.database.table.DemoTable;
import com.obmeria.moviehunter.database.table.SearchTable;

public class DatabaseHelper implements DatabaseDefinition {

    private volatile static DatabaseHelper instance;



    public static final Uri CONTENT_URI = Uri.parse("content://com.obmeria.moviehunter.database");
    private Context context;
    private com.taldatec.common.database.DatabaseHelper helper;


    private DatabaseHelper(Context context) {
        this.context = context;
        helper = new com.taldatec.common.database.DatabaseHelper(context, this, null);
    }

    /**
     * Stores the application context, not the context it is given, so the shared instance does not
     * hold on to an activity.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(context.getApplicationContext());
                }
            }
        }

        return instance;
    }




    @Override
    public String getName() {
        return "moviehunter.db";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Does nothing if the database is null or closed. When it runs, both tables are created in
        // order.
        if (db != null && db.isOpen()) {
            db.execSQL(DemoTable.INSTANCE.createTableSql());
            db.execSQL(SearchTable.INSTANCE.createTableSql());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public void drop(SQLiteDatabase db) {
        // Drops both tables with the drop SQL from BaseTable. Like onCreate, it is skipped when
        // the database is null or closed.
        if (db != null && db.isOpen()) {
            db.execSQL(DemoTable.INSTANCE.getDropSql());
            db.execSQL(SearchTable.INSTANCE.getDropSql());
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }

}
