package com.renrabex.letisanier.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reads and updates one table of (_id, name, text, fav) rows, sorted by name. Column 1 of every
 * cursor is the name column, which TabFavActivity reads to tell the tables apart.
 */
abstract class TableDBHelper {

	private final Context mContext;
	private final String table;
	private final String[] columns;
	private SQLiteDatabase db;

	TableDBHelper(Context context, String table, String nameColumn, String textColumn) {
		mContext = context;
		this.table = table;
		this.columns = new String[] { "_id", nameColumn, textColumn, "fav" };
	}

	public void open() {
		db = new DatabaseHelper(mContext).getWritableDatabase();
	}

	public void close() {
		db.close();
	}

	Cursor query(String selection, String[] selectionArgs) {
		return db.query(table, columns, selection, selectionArgs, null, null, columns[1]);
	}

	// likePattern is a LIKE pattern such as "%men%"
	Cursor queryNameLike(String likePattern) {
		return query(columns[1] + " LIKE ?", new String[] { likePattern });
	}

	public void setFavorite(int rowid, int fav) {
		ContentValues values = new ContentValues();
		values.put("fav", fav);
		db.update(table, values, "_id = ?", new String[] { String.valueOf(rowid) });
	}
}
