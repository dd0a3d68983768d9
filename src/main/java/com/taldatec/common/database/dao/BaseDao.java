/*
 * A base for single-table data access. Subclasses supply the database, the table, the log tag and
 * the mapping from records to ContentValues and from cursor rows to records. The base class runs
 * the queries and logs any failure under getTag() instead of throwing, so callers see only an
 * empty or partial load, or false.
 */
package com.taldatec.common.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taldatec.common.database.DatabaseDefinition;
import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.schema.Table;

/**
 * Reads and writes the rows of one table. Runs on the caller's thread, which should not be the
 * main thread.
 */
public abstract class BaseDao {

    private final Context context;

    public BaseDao(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract ContentValues getContentValues(Object record);

    public abstract Object readRecord(Cursor cursor);

    public abstract String getTag();

    public abstract DatabaseDefinition getDatabaseDefinition();

    public abstract Table getTable();

    /**
     * Reads every row, in the table's column order, and passes each record to the callback.
     */
    @SuppressWarnings("unchecked")
    public <T> void loadAll(QueryCallback<T> callback) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabaseDefinition().getWritableDatabase();
            // No selection and no ORDER BY, so rows come in whatever order SQLite returns them.
            cursor = db.query(getTable().getName(), getTable().getColumns(), null, null, null, null, null);
            while (cursor.moveToNext()) {
                // Any exception, including one thrown by the callback, ends the loop and is only
                // logged, so the callback may have seen only part of the rows.
                callback.onItem((T) readRecord(cursor));
            }
        } catch (Exception e) {
            LogUtil.logException(getTag(), "loadAll", e);
        } finally {
            if (cursor != null) {
                // Closed in finally, so a failed read does not leak the cursor.
                cursor.close();
            }
        }
    }

    public void deleteAll() {
        try {
            // A null where-clause deletes every row but keeps the table.
            getDatabaseDefinition().getWritableDatabase().delete(getTable().getName(), null, null);
        } catch (Exception e) {
            LogUtil.logException(getTag(), "deleteAll", e);
        }
    }

    /**
     * Returns false when the row could not be written.
     */
    public boolean insert(Object record) {
        try {
            // SQLiteDatabase.insert returns -1 on a failed write instead of throwing, hence the
            // comparison.
            return getDatabaseDefinition().getWritableDatabase()
                    .insert(getTable().getName(), null, getContentValues(record)) != -1;
        } catch (Exception e) {
            LogUtil.logException(getTag(), "insert", e);
            return false;
        }
    }

    /**
     * Receives one record per row, on the thread that called loadAll, while the cursor is still
     * open.
     */
    public interface QueryCallback<T> {
        void onItem(T item);
    }

}
