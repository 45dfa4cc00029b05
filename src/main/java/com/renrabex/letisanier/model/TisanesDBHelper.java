/*
 * Points the shared table helper at the tisanes table, with tisane as the name column and prop as
 * the text column; open() must run before any query, since the database is set there.
 */
package com.renrabex.letisanier.model;

import android.content.Context;
import android.database.Cursor;

/**
 * The tisanes table: _id, tisane, prop, fav.
 */
public class TisanesDBHelper extends TableDBHelper {

	public TisanesDBHelper(Context context) {
		super(context, "tisanes", "tisane", "prop");
	}

	public Cursor getAllTisanes() {
		return query(null, null);
	}

	public Cursor getAllTisanesThatContains(String likePattern) {
		return queryNameLike(likePattern);
	}

	public Cursor getFavTisanes() {
		return query("fav = 1", null);
	}
}
