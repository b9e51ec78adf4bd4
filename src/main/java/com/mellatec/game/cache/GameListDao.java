/*
 * Caches the full game list in the game_list table. saveAll writes a list inside one transaction,
 * getAllGames rebuilds a bean from every row, and clearAll empties the table. The table has no
 * key, so new data written without calling clearAll first sits alongside the old rows. The rating
 * is stored as text and parsed back to a double when read.
 */
package com.mellatec.game.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.mellatec.game.model.GameItemBean;

import java.util.ArrayList;
import java.util.List;

public class GameListDao extends BaseDao<GameListDao> {

	private static GameListDao	instance	= null;

	public GameListDao(SqliteDbManager dbManager) {
		super(dbManager);
	}

	/**
	 * Not synchronized, and only the manager passed on the first call is kept.
	 */
	public static GameListDao getInstance(SqliteDbManager dbManager) {
		if (instance == null) {
			instance = new GameListDao(dbManager);
		}
		return instance;
	}

	/**
	 * 获取所有游戏列表
	 * @return 游戏列表数据
	 */
	public List<GameItemBean> getAllGames() {
		// 表名
		String table = GameListTable.TABLE_NAME;
		// 查询所有
		String sql = "SELECT * FROM " + table;
		Cursor cursor = null;
		try {
			// The query has no ORDER BY, so it does not fix the order of rows.
			cursor = getReadableDatabase().rawQuery(sql, null);
			// An empty table or a caught error yields null, not an empty list.
			if (cursor != null && cursor.getCount() > 0) {
				List<GameItemBean> list = new ArrayList<GameItemBean>();
				while (cursor.moveToNext()) {
					GameItemBean bean = new GameItemBean();
					bean.gameId = cursor.getString(cursor.getColumnIndex(GameListTable.GAME_ID));
					bean.gameName = cursor.getString(cursor.getColumnIndex(GameListTable.GAME_NAME));
					bean.desc = cursor.getString(cursor.getColumnIndex(GameListTable.GAME_DESC));
					bean.featureImage = cursor.getString(cursor.getColumnIndex(GameListTable.GAME_FEATURE_IMAGE));
					bean.icon = cursor.getString(cursor.getColumnIndex(GameListTable.GAME_ICON));
					bean.mainImage = cursor.getString(cursor.getColumnIndex(GameListTable.GAME_MAIN_IMAGE));
					bean.sourceUrl = cursor.getString(cursor.getColumnIndex(GameListTable.GAME_SOURCE_URL));
					bean.maxPlayNum = cursor.getInt(cursor.getColumnIndex(GameListTable.MAX_PLAY_NUM));
					bean.minPlayNum = cursor.getInt(cursor.getColumnIndex(GameListTable.MIN_PLAY_NUM));
					bean.styleColor = cursor.getString(cursor.getColumnIndex(GameListTable.STYLE_COLOR));
					try {
						// A rating saved as "4.5" parses back to 4.5; a null or malformed value
						// leaves the bean's default rating, and the row is still kept.
						bean.rating = Double.parseDouble(cursor.getString(cursor.getColumnIndex(GameListTable.GAME_RATING)));
					} catch (Exception e) {
						// ignore
					}
					list.add(bean);
				}

				cursor.close();
				return list;
			}
		} catch (Exception ex) {
		} catch (OutOfMemoryError e) {
			// On out of memory the partial list is discarded and null is returned.
			System.gc();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

	/**
	 * 批量保存
	 * 
	 * @param lists
	 * @return
	 */
	public int saveAll(List<GameItemBean> lists) {
		// Returns 0 for a null list, -1 when there is no writable database or a step throws, and
		// otherwise the list size. An empty list commits an empty transaction and returns 0.
		if (lists == null) {
			return 0;
		}
		try {
			if (getWritableDatabase() == null) {
				return -1;
			}
			// One transaction makes the batch all or nothing and avoids a commit for each row.
			getWritableDatabase().beginTransaction();

			for (GameItemBean bean : lists) {
				ContentValues values = new ContentValues();
				values.put(GameListTable.GAME_ID, bean.gameId);
				values.put(GameListTable.GAME_DESC, bean.desc);
				values.put(GameListTable.GAME_FEATURE_IMAGE, bean.featureImage);
				values.put(GameListTable.GAME_ICON, bean.icon);
				values.put(GameListTable.GAME_MAIN_IMAGE, bean.mainImage);
				values.put(GameListTable.GAME_NAME, bean.gameName);
				values.put(GameListTable.GAME_RATING, String.valueOf(bean.rating));
				values.put(GameListTable.GAME_SOURCE_URL, bean.sourceUrl);
				values.put(GameListTable.MAX_PLAY_NUM, bean.maxPlayNum);
				values.put(GameListTable.MIN_PLAY_NUM, bean.minPlayNum);
				values.put(GameListTable.STYLE_COLOR, bean.styleColor);
				// Rows are appended; existing rows with the same game id stay in place.
				getWritableDatabase().insert(GameListTable.TABLE_NAME, null, values);
			}

			// endTransaction in finally commits only if this line ran; otherwise it rolls back
			// every insert in the batch.
			getWritableDatabase().setTransactionSuccessful();
			return lists.size();
		} catch (Exception ex) {
		} finally {
			// The inTransaction check skips endTransaction when beginTransaction itself never
			// succeeded.
			if (getWritableDatabase() != null && getWritableDatabase().inTransaction())
				getWritableDatabase().endTransaction();
		}

		return -1;
	}

	/**
	 * 清空所有数据
	 */
	public void clearAll() {
		try {
			if (getWritableDatabase() == null) {
				return;
			}
			// A null where clause deletes every row.
			getWritableDatabase().delete(GameListTable.TABLE_NAME, null, null);
		} catch (Exception ex) {
		}
	}
	
	/**
	 * 游戏列表
	 */
	public static class GameListTable {
		public static final String	TABLE_NAME	= "game_list";

		public static final String	GAME_ID				= "game_id";
		public static final String	GAME_NAME			= "game_name";
		public static final String	GAME_FEATURE_IMAGE	= "game_feature_image";
		public static final String	GAME_MAIN_IMAGE		= "game_main_image";
		public static final String	GAME_ICON			= "game_icon";
		public static final String	GAME_RATING			= "game_rating";
		public static final String	GAME_DESC			= "game_desc";
		public static final String GAME_SOURCE_URL 		= "game_source_url";
		
		/**
		 * Column text must match the existing table; because onUpgrade rebuilds game_list,
		 * changing a name here also needs a version bump.
		 */
		public static final String MAX_PLAY_NUM = "game_paly_num_max";
		public static final String MIN_PLAY_NUM = "game_paly_num_min";
		public static final String STYLE_COLOR = "game_style_color";

		// 创建表SQL
		public static final String	CREATE_SQL	= "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + GAME_ID + " TEXT," + GAME_NAME + " TEXT," + GAME_FEATURE_IMAGE + " TEXT,"
				+ GAME_MAIN_IMAGE + " TEXT," + GAME_ICON + " TEXT," + GAME_RATING + " TEXT," + GAME_DESC + " TEXT,"
				+  MAX_PLAY_NUM + " INTEGER," + MIN_PLAY_NUM + " INTEGER," + STYLE_COLOR + " TEXT," + GAME_SOURCE_URL + " TEXT )";
	}
}
