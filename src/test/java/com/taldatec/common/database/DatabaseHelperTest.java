/*
 * Tests DatabaseHelper's create and upgrade paths through a one-table words database. Definition
 * builds its own DatabaseHelper for test.db at a given version and can throw from onUpgrade;
 * WordDao stores plain strings in the key column and reads them back from column 1. Each test
 * writes at version 1, closes the writable database so the next helper reopens the file, then
 * opens version 2 to see what survived.
 */
package com.taldatec.common.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taldatec.common.database.dao.BaseDao;
import com.taldatec.common.schema.BaseTable;
import com.taldatec.common.schema.Table;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseHelperTest {

    static final BaseTable TABLE = new BaseTable("words") {
        // key is unique, so inserting the same word twice is rejected.
        @Override public String createTableSql() { return "create table words (_id integer primary key autoincrement, key text unique)"; }
        @Override public String getKeyColumn() { return "key"; }
        @Override public String[] getColumns() { return new String[]{"_id", "key"}; }
    };

    static class Definition implements DatabaseDefinition {
        final int version;
        final boolean failUpgrade;
        DatabaseHelper helper;

        Definition(int version, boolean failUpgrade) {
            this.version = version;
            this.failUpgrade = failUpgrade;
            helper = new DatabaseHelper(RuntimeEnvironment.getApplication(), this, null);
        }
        @Override public String getName() { return "test.db"; }
        @Override public int getVersion() { return version; }
        @Override public void onCreate(SQLiteDatabase db) { db.execSQL(TABLE.createTableSql()); }
        @Override public void onUpgrade(SQLiteDatabase db, int o, int n) {
            // Throwing here lets the second test see how the helper recovers from a failed
            // upgrade.
            if (failUpgrade) throw new IllegalStateException("upgrade");
        }
        @Override public void drop(SQLiteDatabase db) { db.execSQL(TABLE.getDropSql()); }
        @Override public SQLiteDatabase getWritableDatabase() { return helper.getWritableDatabase(); }
    }

    static class WordDao extends BaseDao {
        final DatabaseDefinition definition;
        WordDao(DatabaseDefinition definition) {
            super(RuntimeEnvironment.getApplication());
            this.definition = definition;
        }
        @Override public ContentValues getContentValues(Object record) {
            ContentValues values = new ContentValues();
            values.put("key", (String) record);
            return values;
        }
        /**
         * Column 1 is key, following the _id, key order of getColumns.
         */
        @Override public Object readRecord(Cursor cursor) { return cursor.getString(1); }
        @Override public String getTag() { return "WordDao"; }
        @Override public DatabaseDefinition getDatabaseDefinition() { return definition; }
        @Override public Table getTable() { return TABLE; }
    }

    private static List<String> load(BaseDao dao) {
        final List<String> words = new ArrayList<>();
        dao.loadAll(new BaseDao.QueryCallback<String>() {
            @Override public void onItem(String item) { words.add(item); }
        });
        // The list is read right after loadAll returns, so it holds what the callback added by
        // then.
        return words;
    }

    @Test
    public void createdTableKeepsRowsAcrossAnUpgrade() {
        WordDao dao = new WordDao(new Definition(1, false));
        dao.insert("a");
        // The second insert of "a" returns false because of the unique key.
        assertEquals(false, dao.insert("a"));
        // Closing lets the next Definition open test.db afresh at a new version, which runs
        // onUpgrade.
        dao.getDatabaseDefinition().getWritableDatabase().close();

        // onUpgrade does nothing here, so version 2 keeps the row: [a].
        assertEquals("[a]", load(new WordDao(new Definition(2, false))).toString());
    }

    @Test
    public void failedUpgradeRebuildsEmptyTables() {
        WordDao dao = new WordDao(new Definition(1, false));
        dao.insert("a");
        dao.getDatabaseDefinition().getWritableDatabase().close();

        WordDao upgraded = new WordDao(new Definition(2, true));
        // After the thrown upgrade the table is empty rather than missing, and a later insert
        // still works, so the tables were built again.
        assertEquals("[]", load(upgraded).toString());
        upgraded.insert("b");
        assertEquals("[b]", load(upgraded).toString());
    }
}
