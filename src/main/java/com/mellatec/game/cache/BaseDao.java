/*
 * Base for data access classes: subclasses get readable or writable SQLite databases from the
 * SqliteDbManager given at construction.
 */
package com.mellatec.game.cache;

import android.database.sqlite.SQLiteDatabase;

public class BaseDao<T> {
	
	protected SqliteDbManager	dbHelper	= null;

	public BaseDao(SqliteDbManager dbManager) {
		dbHelper = dbManager;
	}

	/**
	 * Synchronized locks only this DAO instance, so separate DAOs sharing one manager are not
	 * serialized against each other.
	 */
	protected synchronized SQLiteDatabase getReadableDatabase() {
		return dbHelper.readDatabase();
	}

	protected synchronized SQLiteDatabase getWritableDatabase() {
		return dbHelper.writeDatabase();
	}
}
