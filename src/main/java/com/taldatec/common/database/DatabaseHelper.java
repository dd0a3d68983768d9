/*
 * Opens a SQLite database whose name, version and schema come from a DatabaseDefinition, and hands
 * creation and upgrades to it. When the version goes down, or an upgrade throws, it falls back to
 * dropping and recreating the definition's tables.
 */
package com.taldatec.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.util.Log;

import com.taldatec.common.util.AppConfig;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	private static final String TAG = "DatabaseHelper";
	
	private DatabaseDefinition definition;
	
	public DatabaseHelper(Context context, DatabaseDefinition definition, SQLiteDatabase.CursorFactory factory) {
		super(context, definition.getName(), factory, definition.getVersion());
		this.definition = definition;
		// In debug builds, building the helper on the main thread fails at once with an exception;
		// release builds allow it.
		if (AppConfig.debug && Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalThreadStateException("Please try init MarketDatabaseHelper in non-UI thread.");
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (AppConfig.debug) {
			Log.d(TAG, "onCreate current version: " + db.getVersion());
		}
		if (definition != null) {
			definition.onCreate(db);
		}
	}
	
	@Override 
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (AppConfig.debug) {
			Log.d(TAG, "onDowngrade oldVersion: " + oldVersion + " newVersion:" + newVersion);
		}
		// A downgrade discards existing data: the definition drops its tables and builds them
		// again at the new version.
		if (definition != null) {
			definition.drop(db);
			definition.onCreate(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (AppConfig.debug) {
			Log.d(TAG, "onUpgrade oldVersion: " + oldVersion + " newVersion:" + newVersion);
		}
		// A lower target version is sent down the downgrade path.
		if (oldVersion > newVersion) {
			onDowngrade(db, oldVersion, newVersion);
		} else {
			boolean unhandledException = false;
			try {
				definition.onUpgrade(db, oldVersion, newVersion);
			} catch (Throwable t) {
				t.printStackTrace();
				unhandledException = true;
			}
			// recover of unhandled exception
			if (unhandledException) {
				// The helper runs upgrades inside a transaction. Ending it without marking it
				// successful rolls back whatever the failed upgrade wrote, and the fresh
				// transaction then holds the drop and recreate.
				db.endTransaction();
				db.beginTransaction();
				if (AppConfig.debug) {
					Log.d(TAG, "onUpgrade -- unhandled exception try recreate all table");
				}
				if (definition != null) {
					definition.drop(db);
					definition.onCreate(db);
				}
			}
		}
	}

}
