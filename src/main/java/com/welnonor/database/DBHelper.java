/*
 * Owns the SQLite schema. A single lazily created DBHelper opens the database file, and the first
 * open creates the cart and hotsearch tables that the other classes query.
 */
package com.welnonor.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welnonor.application.ApplicationBean;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "wkxd.db";

	private static final int DB_VERSION = 1;

	private static DBHelper dbHelper;

	/**
	 * Private, so instances come only from getDBHelper; the application object from
	 * ApplicationBean serves as the Context.
	 */
	private DBHelper() {
		super(ApplicationBean.getAppInstance(), DB_NAME, null, DB_VERSION);
	}

	public static DBHelper getDBHelper() {
		if (dbHelper == null) {
			dbHelper = new DBHelper();
		}
		return dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order matters because CartDao reads cart fields by position, such as pcount at
		// index 13, so adding a column before one shifts those reads.
		db.execSQL("create table cart(autoId INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "categoryId INTEGER,categoryName varchar(20),cheapFlag varchar(10),"
				+ "hotFlag varchar(10),id INTEGER,imageUrl varchar(100),"
				+ "memo varchar(10),name varchar(10),price varchar(5),"
				+ "qty INTEGER,spec varchar(10),status varchar(10),pcount INTEGER,selected INTEGER,parentCategoryId INTEGER);");
		// autoId grows with each insert, so ordering by it puts the newest search keys first.
		db.execSQL("create table hotsearch(autoId INTEGER PRIMARY KEY AUTOINCREMENT," +
				"searchKey varchar(20));");
		
	}

	/**
	 * Runs when DB_VERSION is raised. Drops both tables, discarding cart contents and search
	 * history, and creates them anew.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists cart;");	
		db.execSQL("drop table if exists hotsearch;");	
		onCreate(db);
	}

}
