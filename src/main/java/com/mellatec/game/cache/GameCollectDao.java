/*
 * Stores favourite games in the game_collect table, where the autoincrement id records the order
 * in which games were added. saveCollected inserts a game, or updates its row when isCollected
 * finds its game id, and removeCollected deletes a game by its game id. getCollectedGames pages
 * newest first by looking up, through getCollectedId, the row id of the last item already shown.
 * Reads and writes go through the base class's database handles, built from the shared
 * SqliteDbManager.
 */
package com.mellatec.game.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.mellatec.game.model.GameItemBean;

import java.util.ArrayList;
import java.util.List;

public class GameCollectDao extends BaseDao<GameCollectDao> {

	/**
	 * Shared instance, created on the first getInstance call and never replaced.
	 */
	private static GameCollectDao	instance	= null;

	public GameCollectDao(SqliteDbManager dbManager) {
		super(dbManager);
	}

	/**
	 * Not synchronized, and only the manager passed on the first call is kept; later arguments are
	 * ignored.
	 */
	public static GameCollectDao getInstance(SqliteDbManager dbManager) {
		if (instance == null) {
			instance = new GameCollectDao(dbManager);
		}
		return instance;
	}

	/**
	 * 分页获取
	 * 以id为基准,获取之前的limit条数据
	 * 
	 * lastLoadItem 为空或未收藏时, 获取全部数据 (按id降序)
	 * 否则获取 id 小于该记录 id 的 limit 条数据
	 * 
	 * @param lastLoadItem
	 * @param limit
	 * @return
	 */
	public List<GameItemBean> getCollectedGames(GameItemBean lastLoadItem, int limit) {
		// 0 means there is no anchor: a null item, a game not in the table, or a lookup that
		// failed.
		int lastId = getCollectedId(lastLoadItem);

		String sql = "";
		// Keyset paging: with an anchor id of 15 and a limit of 10, rows with ids 14 down to 5
		// come back, newest first. Without an anchor the limit is not applied and every row is
		// returned.
		if (lastId != 0) {
			sql += "SELECT * FROM " + CollectTable.TABLE_NAME + " WHERE id < " + lastId + " ORDER BY id DESC limit " + limit;
		} else {
			sql += "SELECT * FROM " + CollectTable.TABLE_NAME + " ORDER BY id DESC";
		}
		
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().rawQuery(sql, null);
			// An empty table or a caught error yields null rather than an empty list.
			if (cursor != null && cursor.getCount() > 0) {
				List<GameItemBean> list = new ArrayList<GameItemBean>();
				while (cursor.moveToNext()) {
					GameItemBean bean = new GameItemBean();
					bean.gameId = cursor.getString(cursor.getColumnIndex(CollectTable.GAME_ID));
					bean.gameName = cursor.getString(cursor.getColumnIndex(CollectTable.GAME_NAME));
					bean.icon = cursor.getString(cursor.getColumnIndex(CollectTable.GAME_ICON));
					list.add(bean);
				}

				cursor.close();
				return list;
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError ex) {
			// On out of memory the partly built list is dropped and the method falls through to
			// return null.
			System.gc();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

	/**
	 * 获取记录ID
	 * 
	 * @param bean
	 * @return 记录ID, 未找到时为0
	 */
	private int getCollectedId(GameItemBean bean) {
		// Stays 0 when bean is null, when no row has its game id, or when the query throws.
		int id = 0;
		String sql = "";
		Cursor cursor = null;
		if (bean != null) {
			sql = "SELECT * FROM " + CollectTable.TABLE_NAME + " WHERE " + CollectTable.GAME_ID + "=?";
			try {
				// String.valueOf binds a null gameId as the text "null" instead of binding a null
				// value.
				cursor = getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(bean.gameId) });
				if (cursor != null && cursor.getCount() > 0) {
					// Only the first match is read; game_id has no unique constraint, and
					// saveCollected prevents duplicates by updating existing rows.
					if (cursor.moveToNext()) {
						id = cursor.getInt(cursor.getColumnIndex(CollectTable.ID));
					}
					cursor.close();
				}

			} catch (Exception e) {
			} catch (OutOfMemoryError ex) {
				System.gc();
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
		}
		return id;
	}

	/**
	 * add collected games
	 * 
	 * @param bean
	 * @return
	 */
	public synchronized int saveCollected(GameItemBean bean) {
		// Returns 0 for a null bean, -1 when there is no writable database or a write throws, and
		// 1 after an insert or update.
		if (bean == null) {
			return 0;
		}
		try {
			if (getWritableDatabase() == null) {
				return -1;
			}
			System.currentTimeMillis();
			ContentValues values = new ContentValues();
			values.put(CollectTable.GAME_ID, bean.gameId);
			values.put(CollectTable.GAME_ICON, bean.icon);
			values.put(CollectTable.GAME_NAME, bean.gameName);
			// Updating in place keeps the row's id, so a re-saved favourite keeps its position in
			// the id order used for paging.
			if (isCollected(bean.gameId)) {
				String where = CollectTable.GAME_ID + " = ?";
				getWritableDatabase().update(CollectTable.TABLE_NAME, values, where, new String[] { String.valueOf(bean.gameId) });
			} else {
				getWritableDatabase().insert(CollectTable.TABLE_NAME, null, values);
			}
			return 1;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * 是否已收藏
	 * 
	 * @param gameId
	 * @return
	 */
	public synchronized boolean isCollected(String gameId) {
		String sql = "";
		Cursor cursor = null;
		try {
			sql = "SELECT " + CollectTable.GAME_ID + " FROM " + CollectTable.TABLE_NAME + " WHERE " + CollectTable.GAME_ID + "=?";
			// True when any row has this game id; an exception is printed and gives false.
			cursor = getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(gameId) });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.close();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
	
	/**
	 * remove
	 * @param gameId
	 */
	public synchronized void removeCollected(String gameId) {
		try {
			if (getWritableDatabase() == null) {
				return;
			}
			
			String where = CollectTable.GAME_ID + " = ?";
			// Deleting a game that is not stored changes nothing; errors are printed and
			// swallowed.
			getWritableDatabase().delete(CollectTable.TABLE_NAME, where, new String[] { String.valueOf(gameId) });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * game collected
	 */
	public static class CollectTable {
		public static final String	TABLE_NAME	= "game_collect";
		
		/**
		 * The autoincrement id is the paging key used by getCollectedGames.
		 */
		public static final String	ID				= "id";
		public static final String	GAME_ID			= "game_id";
		public static final String	GAME_NAME		= "game_name";
		public static final String	GAME_ICON		= "game_icon";

		// 创建表SQL语句
		public static final String	CREATE_SQL	= "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + GAME_ID + " TEXT," + GAME_NAME
				+ " TEXT," + GAME_ICON + " TEXT )";
	}
}
