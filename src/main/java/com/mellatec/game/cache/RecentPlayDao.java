/*
 * Keeps a bounded history of played games in game_recently_play, ordered by a millisecond play
 * time stamp. addRecent refreshes the time of a game that isRecent finds. Otherwise it evicts the
 * entry with the oldest time when the table is full, then inserts the new game. getRecentGames
 * lists the entries newest first. addRecent, isRecent and removeRecent are synchronized on the
 * instance, so one add's check, eviction and write are not interleaved with another.
 */
package com.mellatec.game.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.mellatec.game.model.GameItemBean;

import java.util.ArrayList;
import java.util.List;

public class RecentPlayDao extends BaseDao<RecentPlayDao> {

	private static RecentPlayDao	instance	= null;
	
	/**
	 * Cap on stored rows; it is checked only when a new game is inserted.
	 */
	private final int maxRecords = 20;

	public RecentPlayDao(SqliteDbManager dbManager) {
		super(dbManager);
	}

	/**
	 * Not synchronized, and only the manager passed on the first call is kept.
	 */
	public static RecentPlayDao getInstance(SqliteDbManager dbManager) {
		if (instance == null) {
			instance = new RecentPlayDao(dbManager);
		}
		return instance;
	}

	/**
	 * 获取最近玩的游戏
	 * @return
	 */
	public List<GameItemBean> getRecentGames() {
		// 按时间降序查询
		String sql = "SELECT * FROM " + RecentPlayTable.TABLE_NAME + " ORDER BY " + RecentPlayTable.PLAY_TIME + " DESC";
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().rawQuery(sql, null);
			// An empty table or a caught error yields null, not an empty list.
			if (cursor != null && cursor.getCount() > 0) {
				List<GameItemBean> list = new ArrayList<GameItemBean>();
				while (cursor.moveToNext()) {
					GameItemBean bean = new GameItemBean();
					bean.gameId = cursor.getString(cursor.getColumnIndex(RecentPlayTable.GAME_ID));
					bean.gameName = cursor.getString(cursor.getColumnIndex(RecentPlayTable.GAME_NAME));
					bean.icon = cursor.getString(cursor.getColumnIndex(RecentPlayTable.GAME_ICON));
					list.add(bean);
				}

				cursor.close();
				return list;
			}
		} catch (Exception ex) {
		} catch (OutOfMemoryError e) {
			System.gc();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}
	
	/**
	 * add recent games
	 * 
	 * @param bean
	 * @return
	 */
	public synchronized int addRecent(GameItemBean bean) {
		// Returns 0 for a null bean, -1 when there is no writable database or a step throws, and 1
		// on success.
		if (bean == null) {
			return 0;
		}

		Cursor cursor = null;
		try {
			if (getWritableDatabase() == null) {
				return -1;
			}
			// Epoch milliseconds are the sort key, so playing a game again moves it to the top.
			long now = System.currentTimeMillis();
			ContentValues values = new ContentValues();
			values.put(RecentPlayTable.GAME_ID, bean.gameId);
			values.put(RecentPlayTable.GAME_ICON, bean.icon);
			values.put(RecentPlayTable.GAME_NAME, bean.gameName);
			values.put(RecentPlayTable.PLAY_TIME, now);

			// 已经存在记录
			if (isRecent(bean.gameId)) {
				String where = RecentPlayTable.GAME_ID + " = ?";
				// An update leaves the row count unchanged, so no eviction is needed.
				getWritableDatabase().update(RecentPlayTable.TABLE_NAME, values, where, new String[] { String.valueOf(bean.gameId) });
			} else {
				// 判断当前记录数
				String sql = "SELECT * FROM " + RecentPlayTable.TABLE_NAME + " ORDER BY " + RecentPlayTable.PLAY_TIME + " DESC";
				cursor = getReadableDatabase().rawQuery(sql, null);
				// With 20 rows sorted newest first, moveToLast lands on the oldest; removing it
				// before the insert keeps the count at 20.
				if (cursor.getCount() >= maxRecords) {
					//放到第一个，删除最后一个
					cursor.moveToLast();
					// 删除之前的
					removeRecent(cursor.getString(cursor.getColumnIndex(RecentPlayTable.GAME_ID)));
				}
				// Closed before the insert; the finally block covers an exception thrown before
				// this line.
				cursor.close();

				getWritableDatabase().insert(RecentPlayTable.TABLE_NAME, null, values);
			}
			return 1;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return -1;
	}
	
	
	/**
	 * 是否已经存在记录
	 * 
	 * @param gameId
	 * @return
	 */
	public synchronized boolean isRecent(String gameId) {
		String sql = "SELECT " + RecentPlayTable.GAME_ID + " FROM " + RecentPlayTable.TABLE_NAME + " WHERE " + RecentPlayTable.GAME_ID + "=?";
		// There is no try here, so a query failure propagates; inside addRecent it reaches the
		// catch and gives -1.
		Cursor cursor = getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(gameId) });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		
		if(cursor != null) {
			cursor.close();
		}
		return false;
	}
	
	/**
	 * remove recent games
	 * @param gameId
	 */
	public synchronized void removeRecent(String gameId) {
		try {
			if (getWritableDatabase() == null) {
				return;
			}
			String where = RecentPlayTable.GAME_ID + " = ?";
			// Errors are swallowed without logging.
			getWritableDatabase().delete(RecentPlayTable.TABLE_NAME, where, new String[] { String.valueOf(gameId) });
		} catch (Exception ex) {
		}
	}

	
	/**
	 * recently played games
	 */
	public static class RecentPlayTable {
		public static final String	TABLE_NAME	= "game_recently_play";

	    /**
	     * No unique constraint; one row per game is kept by addRecent checking isRecent before it
	     * inserts.
	     */
	    public static final String GAME_ID		= "game_id";
        public static final String GAME_NAME	= "game_name";
        public static final String GAME_ICON	= "game_icon";
        public static final String PLAY_TIME	= "game_play_time";


        // 创建表SQL语句
        public static final String	CREATE_SQL	= "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
        		+ GAME_ID				+ " TEXT,"
        		+ GAME_NAME				+ " TEXT,"
        		+ GAME_ICON				+ " TEXT,"
        		+ PLAY_TIME				+ " INTEGER "
        		+ ")";
    }
}
