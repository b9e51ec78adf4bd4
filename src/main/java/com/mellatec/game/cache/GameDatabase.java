/*
 * Provides the app's single database, ulikegame.db at version 2, holding the game list, recent
 * play and collect tables. On create, upgrade and downgrade it drops the game list table and then
 * creates any table that is missing.
 */
package com.mellatec.game.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mellatec.game.cache.GameCollectDao.CollectTable;
import com.mellatec.game.cache.GameListDao.GameListTable;
import com.mellatec.game.cache.RecentPlayDao.RecentPlayTable;

public class GameDatabase extends SqliteDbManager {
	private static GameDatabase instance = null;

	private GameDatabase(Context context) {
		super(context);
	}

	/**
	 * get instance
	 * 
	 * @return
	 */
	public static GameDatabase getInstance(Context context) {
		if (instance == null) {
			synchronized (GameDatabase.class) {
				if (instance == null) {
					// Keeps the application context, so the singleton holds no reference to the
					// caller's context.
					instance = new GameDatabase(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	@Override
	protected void onCreateDatabase(SQLiteDatabase database) {
		// On a new file the DROP changes nothing, because of IF EXISTS.
		dropTables(database);
		createTables(database);
	}

	@Override
	protected void onUpgradeDatabase(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		dropTables(database);
		createTables(database);
	}
	
	private void createTables(SQLiteDatabase db){
		// All three statements share one try, so a failure in one skips those after it.
		try {
			db.execSQL(GameListTable.CREATE_SQL);
			db.execSQL(RecentPlayTable.CREATE_SQL);
			db.execSQL(CollectTable.CREATE_SQL);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Only game_list is dropped; the recent and collect tables keep their rows across version
	 * changes, because CREATE TABLE IF NOT EXISTS leaves them untouched.
	 */
	private void dropTables(SQLiteDatabase db){
		//delete tables
		try {
			db.execSQL("DROP TABLE IF EXISTS '" + GameListTable.TABLE_NAME + "'");
		} catch (Exception ext) {
			ext.printStackTrace();
		}
	}

	@Override
	protected void onDowngradeDatabase(SQLiteDatabase database, int oldVersion,
			int newVersion) {

		dropTables(database);
		createTables(database);
	}

	@Override
	protected String getDatabaseName() {
		return "ulikegame.db";
	}

	
	@Override
	protected int getVersion() {
		// Changing this number makes the next open run onUpgrade or onDowngrade.
		return 2;
	}
}
