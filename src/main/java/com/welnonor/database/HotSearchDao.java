/*
 * Keeps a capped history of search keys in the hotsearch table. saveSearchKey removes duplicates
 * and trims the table before inserting, getSearchKeyList reads the history back newest first, and
 * deleteByAutoId empties it. Each method opens and closes its own databases and prints errors
 * rather than throwing them.
 */
package com.welnonor.database;

import android.database.Cursor;

import com.welnonor.model.SearchKeyModel;

import java.util.ArrayList;

public class HotSearchDao extends BaseDao {

	/**
	 * Keeps recent search keys. An existing copy of the key is removed so re-adding it moves it to
	 * the newest position; then, at 20 or more rows, the first row returned is deleted before
	 * inserting.
	 */
	public void saveSearchKey(SearchKeyModel bean) {
		Cursor cursor = null;
		try {
			// The key is bound as a parameter, and the delete removes every earlier row with the
			// same text.
			this.getWritableDatabase().execSQL("delete from hotsearch where searchKey=?", new Object[] { String.valueOf(bean.getSearchKey()) });
			String sql = "select * from hotsearch ";
			cursor = this.getReadableDatabase().rawQuery(sql, null);
			// The count is checked after the duplicate delete, so a re-added key isn't counted
			// twice. Only one row is dropped, so a table holding 20 rows still holds 20 after the
			// insert.
			if (cursor.getCount() >= 20) {
				cursor.moveToFirst();
				this.getWritableDatabase().execSQL("delete from hotsearch where autoId="+cursor.getInt(0));
			}
			
			this.getWritableDatabase().execSQL("insert into hotsearch(searchKey) values(?);", new Object[] { String.valueOf(bean.getSearchKey()) });
			
			if (this.getWritableDatabase() != null)
				this.getWritableDatabase().close();
		} catch (Exception e) {
			System.out.println("添加失败" + e);
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (this.getReadableDatabase() != null)
				this.getReadableDatabase().close();
		}
	}

	
	/**
	 * Returns keys newest first, since autoId rises with each insert; an empty table gives an
	 * empty list.
	 */
	public ArrayList<SearchKeyModel> getSearchKeyList() {
		ArrayList<SearchKeyModel> list = new ArrayList<SearchKeyModel>();
		Cursor cursor = null;
		try {
			String sql = "select * from hotsearch order by autoId desc";
			cursor = this.getReadableDatabase().rawQuery(sql, null);
			while (cursor.moveToNext()) {
				SearchKeyModel temp = new SearchKeyModel();
				temp.setAutoId(cursor.getInt(0));
				temp.setSearchKey(cursor.getString(1));

				list.add(temp);
			}

		} catch (Exception e) {
			System.out.println(e + ">>>>>>>>>>>" + e.getMessage());
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (this.getReadableDatabase() != null)
				this.getReadableDatabase().close();
		}
		return list;
	}

	/**
	 * Takes no id and deletes every hotsearch row.
	 */
	public void deleteByAutoId() {
		String sql = "delete from hotsearch ";
		try {
			this.getWritableDatabase().execSQL(sql);
		} catch (Exception e) {
			System.out.println(e);
		} finally {
			if (this.getReadableDatabase() != null)
				this.getReadableDatabase().close();
		}
	}

}
