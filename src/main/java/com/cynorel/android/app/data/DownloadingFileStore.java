/*
 * Persists DownloadingFile records in their own SQLite database, with one row per download keyed
 * by an auto-increment id. Each public method opens the database, runs a single query, insert,
 * update or delete, and closes it again, so no connection stays open between calls. The nested
 * helper creates the table, and on a version change it drops and recreates it, discarding stored
 * rows.
 */
package com.cynorel.android.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DownloadingFileStore {
	private DownloadDbHelper helper;

	private SQLiteDatabase database;
	private static int version = 1;

	public DownloadingFileStore(Context context) {
		super();
		// Downloads use the database file "downloading_file_db", kept separate from the page
		// database.
		helper = new DownloadDbHelper(context, "downloading_file_db");
	}

	/**
	 * Returns rows newest first by id. Columns are looked up by name, so the order of columns in
	 * the table does not matter. If reading fails partway, the error is printed and the rows read
	 * so far are returned.
	 */
	public synchronized List<DownloadingFile> getAll() {
		database = helper.getWritableDatabase();

		Cursor cursor = database.query("downloading_file", null, null, null,
				null, null, "id DESC");
		List<DownloadingFile> arrayList = new ArrayList<DownloadingFile>();
		try {

			while (cursor.moveToNext()) {
				DownloadingFile file = new DownloadingFile(cursor.getInt(cursor
						.getColumnIndex("id")), cursor.getString(cursor
						.getColumnIndex("name")), cursor.getString(cursor
						.getColumnIndex("url")), cursor.getString(cursor
						.getColumnIndex("type")), cursor.getInt(cursor
						.getColumnIndex("length")), cursor.getInt(cursor
						.getColumnIndex("progress")), cursor.getString(cursor
						.getColumnIndex("parent_path")), cursor.getInt(cursor
						.getColumnIndex("status")), cursor.getString(cursor
						.getColumnIndex("file_name")));
				arrayList.add(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		cursor.close();
		database.close();
		return arrayList;
	}

	public boolean updateFile(DownloadingFile f) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", f.getName());
		values.put("url", f.getUrl());
		values.put("type", f.getType());
		values.put("length", f.getLength());
		values.put("progress", f.getProgress());
		values.put("parent_path", f.getParentPath());
		values.put("status", f.getStatus());
		values.put("file_name", f.getFileName());

		// The row is matched on f.getId(), so the object must carry the row id that insertFile
		// returned. The result is true only when exactly one row changed.
		boolean updated = db.update("downloading_file", values,
				"id=" + f.getId(), null) == 1;
		db.close();
		return updated;
	}

	/**
	 * The id column is left out, so SQLite assigns it. The returned value is that new row id, or
	 * -1 if the insert fails.
	 */
	public long insertFile(DownloadingFile f) {
		database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", f.getName());
		values.put("url", f.getUrl());
		values.put("type", f.getType());
		values.put("length", f.getLength());
		values.put("progress", f.getProgress());
		values.put("parent_path", f.getParentPath());
		values.put("status", f.getStatus());
		values.put("file_name", f.getFileName());

		long id = database.insert("downloading_file", null, values);
		database.close();
		return id;
	}

	/**
	 * The string is used as the SQL WHERE clause as given; a null clause deletes every row.
	 */
	public void deleteWhere(String where) {

		database = helper.getWritableDatabase();
		database.delete("downloading_file", where, null);
		database.close();

	}

	public void deleteById(int id) {
		deleteWhere("id = " + id);

	}

	private static class DownloadDbHelper extends SQLiteOpenHelper {

		private DownloadDbHelper(Context context, String name) {
			super(context, name, null, version);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTable(db);

		}

		/**
		 * Column names here must match the keys used in getAll, updateFile and insertFile.
		 */
		private void createTable(SQLiteDatabase db) {
			String table_downloading_file = "CREATE TABLE downloading_file (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,url TEXT,type TEXT,length INTEGER,progress INTEGER,parent_path TEXT,file_name TEXT,status INTEGER);";

			db.execSQL(table_downloading_file);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade discards all stored downloads and starts again with an empty table.
			db.execSQL("DROP TABLE IF EXISTS downloading_file;");
			createTable(db);
		}

	}

}
