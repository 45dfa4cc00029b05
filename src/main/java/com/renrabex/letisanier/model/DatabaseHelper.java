package com.renrabex.letisanier.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's database, built once from the SQL script in assets and kept afterwards, favourites
 * included.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "tisanier.db";
	private static final String DB_SCRIPT = "tisanier.sql";
	private static final int DB_VERSION = 1;

	private final Context mContext;
	private String script;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	public void createDataBase() throws IOException {
		if (!mContext.getDatabasePath(DB_NAME).exists())
			script = readScript();
		// Runs onCreate when the database is new
		getWritableDatabase().close();
	}

	private String readScript() throws IOException {
		InputStream is = mContext.getAssets().open(DB_SCRIPT);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = is.read(buffer)) > 0)
			os.write(buffer, 0, n);
		is.close();
		return os.toString("UTF-8");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// One statement per ';' at a line's end
		for (String sql : script.split(";\\s*\n"))
			if (sql.trim().length() > 0)
				db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
