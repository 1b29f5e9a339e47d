/*
 * Wraps a SQLite database that holds two tables, history and bookmarks, each with _id, url, title
 * and a date in milliseconds. Callers must call open before any insert, delete or query and close
 * afterwards, because every method uses the shared database field that open sets. Queries return
 * raw cursors ordered newest first by _id, and the caller owns and closes them.
 */
package com.cynorel.android.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PageStore {
	private PageDbHelper helper;
	private SQLiteDatabase database;

	public PageStore(Context context) {
		helper = new PageDbHelper(context);
	}

	public void open() {
		database = helper.getWritableDatabase();
	}

	public void close() {
		database.close();
	}

	public long addHistory(PageItem pageItem) {
		return insert(pageItem, "history_table");
	}

	public long addBookmark(PageItem pageItem) {
		return insert(pageItem, "bokmarks_table");
	}

	/**
	 * The date is stored as epoch milliseconds, which is what the adapters read back with getLong.
	 */
	private long insert(PageItem pageItem, String tableName) {
		ContentValues values = new ContentValues();
		values.put("url", pageItem.getUrl());
		values.put("title", pageItem.getTitle());
		values.put("date", pageItem.getDate().getTime());

		return database.insert(tableName, null, values);
	}

	public int deleteHistory(int _id) {
		return database.delete("history_table", "_id = " + _id, null);
	}

	public int clearHistory() {
		// A null WHERE clause removes every history row.
		return database.delete("history_table", null, null);
	}

	public int deleteBookmark(int _id) {
		return database.delete("bokmarks_table", "_id = " + _id, null);
	}

	public Cursor getHistoryCursor() {
		return database.query("history_table", new String[] { "_id", "url",
				"title", "date" }, null, null, null, null, "_id DESC");
	}

	/**
	 * Searches history for the whole filter and for each sufficiently long word, returning at most
	 * 20 rows, or null for a null or empty filter. Apostrophes are removed before the text is
	 * placed inside quoted LIKE patterns.
	 */
	public Cursor searchHistory(String filter) {

		if (filter == null || filter.length() == 0) {
			return null;
		}
		filter = filter.replace("'", "");
		String[] terms = filter.trim().split(" ");
		String queryWhere = "title LIKE '%" + filter + "%'  OR url LIKE '%"
				+ filter + "%' ";

		for (int i = 0; i < terms.length; i++) {
			// A word must be longer than min(2, filter length / 3). For "foo bar" (length 7) the
			// bound is min(2, 2) = 2, so both three-letter words add clauses. For "ab" the bound
			// is 0, so "ab" is added again.
			if (terms[i].length() > Math.min(2, filter.length() / 3)) {
				queryWhere += " OR title LIKE '%" + terms[i]
						+ "%'  OR url LIKE '%" + terms[i] + "%' ";
			}
		}

		return database
				.query("history_table", new String[] { "_id", "url", "title",
						"date" }, queryWhere, null, null, null, "_id DESC",
						"20");
	}

	public Cursor getBookmarkCursor() {
		return database.query("bokmarks_table", new String[] { "_id", "url",
				"title", "date" }, null, null, null, null, "_id DESC");
	}

	private class PageDbHelper extends SQLiteOpenHelper {

		public PageDbHelper(Context context) {
			super(context, "brownload", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Because url is UNIQUE with REPLACE, revisiting a URL deletes the old row and inserts
			// a new one with a higher _id, so it moves to the top of the newest-first history.
			db.execSQL("CREATE TABLE history_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT,title TEXT,date INTEGER, UNIQUE(url) ON CONFLICT REPLACE);");
			db.execSQL("CREATE TABLE bokmarks_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT,title TEXT,date INTEGER);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}

}
