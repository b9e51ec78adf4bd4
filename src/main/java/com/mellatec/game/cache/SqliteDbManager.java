/*
 * Base class for one SQLite database. Subclasses supply its name, its version, and the create,
 * upgrade and downgrade steps; a private SQLiteOpenHelper forwards its callbacks to them. The file
 * is opened lazily on the first readDatabase or writeDatabase call, which is when those steps run.
 */
package com.mellatec.game.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class SqliteDbManager {
	
	private OpenHelper helper;

	public SqliteDbManager(Context context){
		// getDatabaseName and getVersion run from this constructor before subclass fields are set,
		// so they must not depend on instance state.
		helper = new OpenHelper(context, getDatabaseName(), getVersion());
	}
	
	
	/**
	 * get readable database, management system database
	 * @return return sqlite database
	 */
	public SQLiteDatabase readDatabase() {
		// Unlike writeDatabase, a failure to open propagates to the caller.
		return helper.getReadableDatabase();
	}

	/**
	 * get writeable database, management system database
	 * @return return sqlite database, or null if it cannot be opened
	 */
	public synchronized SQLiteDatabase writeDatabase() {
		SQLiteDatabase db = null;
		try {
			// Exceptions are swallowed here, so callers must check for a null result.
			db = helper.getWritableDatabase();
		} catch (Exception ex) {
		}
		
		return db;
	}
	
	protected abstract void onCreateDatabase(SQLiteDatabase database);

	protected abstract void onUpgradeDatabase(SQLiteDatabase database, int oldVersion,
			int newVersion);
	
	protected abstract void onDowngradeDatabase(SQLiteDatabase database, int oldVersion,
			int newVersion);
	
	protected abstract String getDatabaseName();

	protected abstract int getVersion();

	/**
	 * An inner class, so the helper's callbacks reach the enclosing manager's abstract hooks.
	 */
	private class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name, int version) {
			// A null cursor factory makes queries return the default cursor type.
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			SqliteDbManager.this.onCreateDatabase(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			SqliteDbManager.this.onUpgradeDatabase(db, oldVersion, newVersion);
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			SqliteDbManager.this.onDowngradeDatabase(db, oldVersion, newVersion);
		}
	}
}
