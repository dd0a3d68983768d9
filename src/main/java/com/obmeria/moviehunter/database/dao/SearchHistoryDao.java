/*
 * Maps HistoryItem objects to rows of the search table and back. BaseDao calls getContentValues
 * when writing and readRecord when reading, and gets the database from DatabaseHelper and the
 * table from SearchTable. _id is never written, so the database assigns it.
 */
package com.obmeria.moviehunter.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taldatec.common.database.DatabaseDefinition;
import com.taldatec.common.database.dao.BaseDao;
import com.taldatec.common.schema.Table;
import com.obmeria.moviehunter.database.DatabaseHelper;
import com.obmeria.moviehunter.database.table.SearchTable;
import com.obmeria.moviehunter.search.suggest.HistoryItem;

public class SearchHistoryDao extends BaseDao {



    public SearchHistoryDao(Context context) {
        super(context);
    }



    /**
     * The keys are SearchTable's column names. The item's getText() result is stored under "key".
     */
    public ContentValues toContentValues(HistoryItem record) {
        ContentValues values = new ContentValues();
        values.put("key", record.getText());
        values.put("timestamp", record.timestamp);
        values.put("hit_count", record.count);
        return values;
    }

    @Override
    public ContentValues getContentValues(Object record) {
        return toContentValues((HistoryItem) record);
    }

    @Override
    public Object readRecord(Cursor cursor) {
        return toSearchRecord(cursor);
    }


    /**
     * Reads columns by position, so the cursor must return SearchTable.COLUMNS in that order: 0 is
     * _id, 1 is key, 2 is timestamp and 3 is hit_count. The key is read into the name field.
     */
    public HistoryItem toSearchRecord(Cursor cursor) {
        HistoryItem record = new HistoryItem();

        record.name = cursor.getString(1);
        record.timestamp = cursor.getLong(2);
        record.count = cursor.getInt(3);

        return record;
    }

    @Override
    public String getTag() {
        return "SearchHistoryDao";
    }

    @Override
    public DatabaseDefinition getDatabaseDefinition() {
        return DatabaseHelper.getInstance(getContext());
    }

    @Override
    public Table getTable() {
        return SearchTable.INSTANCE;
    }
}
