package com.welnonor.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the DAOs: both databases come from the one shared DBHelper.
 */
public class BaseDao {

	protected SQLiteDatabase getReadableDatabase() {
		return DBHelper.getDBHelper().getReadableDatabase();
	}

	protected SQLiteDatabase getWritableDatabase() {
		return DBHelper.getDBHelper().getWritableDatabase();
	}

}
