/*
 * Points the shared table helper at the symptomes table, with symptome as the name column and
 * remede as the text column; open() must run before any query, since the database is set there.
 */
package com.renrabex.letisanier.model;

import android.content.Context;
import android.database.Cursor;

/**
 * The symptomes table: _id, symptome, remede, fav.
 */
public class SymptomesDBHelper extends TableDBHelper {

	public SymptomesDBHelper(Context context) {
		super(context, "symptomes", "symptome", "remede");
	}

	public Cursor getAllSymptomes() {
		return query(null, null);
	}

	public Cursor getAllSymptomesThatContains(String likePattern) {
		return queryNameLike(likePattern);
	}

	public Cursor getFavSymptomes() {
		return query("fav = 1", null);
	}
}
