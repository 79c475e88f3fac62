package com.weldera.bhu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens one database file and creates its table with the given CREATE statement. On a version
 * change the named table is dropped and created again.
 */
public class DBHelper extends SQLiteOpenHelper {
	private final String table;
	private final String createSql;

	public DBHelper(Context context, String dbName, CursorFactory factory, int version,
			String table, String createSql) {
		super(context, dbName, factory, version);
		this.table = table;
		this.createSql = createSql;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists \"" + table.replace("\"", "\"\"") + "\"");
		onCreate(db);
	}
}
