/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * lacks. It keeps phone and e-mail rows in an in-memory SQLite table and answers insert and query
 * on Phone.CONTENT_URI and Email.CONTENT_URI with the projection, selection and sort order given.
 * It is not in the app's manifest: the start and the tests register it with
 * Robolectric.setupContentProvider.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ContactsStubProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT,"
				+ " display_name TEXT, data1 TEXT)");
		return true;
	}

	/** "phones" or "emails", from content://com.android.contacts/data/phones or .../emails. */
	private static String kind(Uri uri) {
		return uri.getPathSegments().get(1);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		row.put("kind", kind(uri));
		return ContentUris.withAppendedId(uri, db.insert("data", null, row));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return db.query("data", projection, DatabaseUtils.concatenateWhere(selection, "kind = ?"),
				DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { kind(uri) }),
				null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
