/*
 * Stands in for MediaStore under the media authority, so gallery code can query images, video and
 * audio inside a test. install registers the provider with Robolectric. onCreate makes an
 * in-memory SQLite database with one table per kind. query and insert map a content URI to its
 * table by path segment. A URI ending in an id turns the query into a lookup by _id, while update
 * and delete change nothing and return 0.
 */
package com.zenreno.lib;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The device's MediaStore (authority "media") as a test host: images, videos and audio in an in-memory
 * table each, queried with the caller's projection, selection and order.
 */
public class FakeMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    public static FakeMediaStore install() {
        return Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    @Override
    public boolean onCreate() {
        // create(null) gives an in-memory database that lives only as long as this provider.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, bucket_id INTEGER, bucket_display_name TEXT,"
                + " mime_type TEXT, date_added INTEGER, date_modified INTEGER, _data TEXT)");
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, duration INTEGER, mime_type TEXT,"
                + " date_added INTEGER, date_modified INTEGER, _data TEXT)");
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT, _data TEXT)");
        return true;
    }

    /** content://media/external/(images|video|audio)/media[/id] */
    private static String table(Uri uri) {
        return "media".equals(uri.getPathSegments().get(2)) ? uri.getPathSegments().get(1) : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // An unknown URI yields no cursor rather than an exception.
        if (table(uri) == null) return null;
        // A fourth segment is the row id, as in .../images/media/7. It replaces whatever selection
        // and args the caller passed.
        if (uri.getPathSegments().size() > 3) {
            selection = "_id = ?";
            args = new String[]{String.valueOf(ContentUris.parseId(uri))};
        }
        return db.query(table(uri), projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The returned URI is the given one with SQLite's new row id appended, the form that query
        // treats as a single-row lookup.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
