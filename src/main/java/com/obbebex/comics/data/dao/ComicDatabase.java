/*
 * Maps Comic objects to rows of the comics table and back. Each instance uses the one shared
 * DatabaseHelper and opens a writable database in its constructor. Reads query with the columns
 * projection and map rows through toComic, which also reads the comic file's size from disk.
 * Lookups by filename and comic key return null when nothing matches, while getById returns a
 * blank Comic.
 */
package com.obbebex.comics.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbebex.comics.data.helper.DatabaseHelper;
import com.obbebex.comics.model.Comic;

import java.util.ArrayList;

public final class ComicDatabase {
    public SQLiteDatabase database;
    private DatabaseHelper helper;
    /**
     * Projection for every query here; toComic looks columns up by name, so each name it reads
     * must stay in this list.
     */
    public String[] columns =
    {
        "_id", "name", "description", "filename", "thumbnail_file_name", "updated_date_ms", "favorite", "comic_key", "last_opened_page"
    };

    public ComicDatabase(Context context) {
        this.helper = DatabaseHelper.getInstance(context);
        // The first writable open creates or upgrades the schema through the helper's onCreate or
        // onUpgrade.
        this.database = this.helper.getWritableDatabase();
    }

    public final long insert(Comic comic) {
        ContentValues values = new ContentValues();
        values.put("name", comic.name);
        values.put("description", comic.description);
        values.put("filename", comic.filename);
        values.put("thumbnail_file_name", comic.thumbnailFileName);
        // Insert stamps the current time and ignores comic.updatedDateMs; _id is left out so
        // SQLite assigns it.
        values.put("updated_date_ms", System.currentTimeMillis());
        values.put("favorite", comic.favorite);
        values.put("comic_key", comic.comicKey);
        values.put("last_opened_page", comic.lastOpenedPage);
        return this.database.insert("comics", null, values);
    }

    public final void delete(long id) {
        String[] whereArgs = new String[]{String.valueOf(id)};
        this.database.delete("comics", "_id = ?", whereArgs);
    }

    public final ArrayList<Comic> getFavorites() {
        ArrayList<Comic> favorites = new ArrayList<Comic>();
        SQLiteDatabase db = this.database;
        String[] projection = this.columns;

        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;

        // Favorites are rows stored with favorite equal to 1, the same value toComic maps to true.
        Cursor cursor = db.query("comics", projection, "favorite= 1", selectionArgs, groupBy, having, null);
        while (true) {
            // Loops until the cursor runs out, then closes it and returns the list, which is empty
            // when no comic is a favorite.
            if (!cursor.moveToNext()) {
                cursor.close();
                return favorites;
            }
            Comic comic = toComic(cursor);
            favorites.add(comic);
        }
    }

    public final Comic getById(long id) {
        Comic comic = new Comic();
        SQLiteDatabase db = this.database;
        String[] projection = this.columns;
        String selection = "_id=" + id;

        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;

        Cursor cursor = db.query("comics", projection, selection, selectionArgs, groupBy, having, null);
        // With no matching row the blank Comic from above is returned, e.g. id 0 and null name,
        // never null.
        if ((cursor != null) && (cursor.moveToFirst()))
            comic = toComic(cursor);
        if (cursor != null)
            cursor.close();
        return comic;
    }

    public final void update(Comic comic) {
        ContentValues values = new ContentValues();
        values.put("_id", comic.id);
        values.put("name", comic.name);
        values.put("description", comic.description);
        values.put("filename", comic.filename);
        values.put("thumbnail_file_name", comic.thumbnailFileName);
        // Unlike insert, update writes updatedDateMs as given, so callers set it themselves to
        // refresh it.
        values.put("updated_date_ms", comic.updatedDateMs);
        values.put("favorite", comic.favorite);
        values.put("comic_key", comic.comicKey);
        values.put("last_opened_page", comic.lastOpenedPage);
        // Every column of the row with comic.id is overwritten; if no row has that id nothing
        // changes.
        this.database.update("comics", values, "_id=" + comic.id, null);
    }

    public final Comic getByFilename(String filename) {
        SQLiteDatabase db = this.database;
        String[] projection = this.columns;

        String selection = "filename = ?;";

        String[] selectionArgs = new String[]{filename};

        String groupBy = null;
        String having = null;
        String orderBy = null;

        Cursor cursor = db.query("comics", projection, selection, selectionArgs, groupBy, having, orderBy);
        Comic comic;
        // Only the first matching row is used; null when the filename is unknown.
        if (cursor.moveToFirst()) {
            comic = toComic(cursor);
        } else {
            cursor.close();
            return null;
        }
        cursor.close();
        return comic;
    }

    public final Comic getByComicKey(String comicKey) {
        Comic comic = null;
        SQLiteDatabase db = this.database;
        String[] projection = this.columns;
        String selection = "comic_key = ?;";
        String[] selectionArgs = new String[]{comicKey};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        Cursor cursor = db.query("comics", projection, selection, selectionArgs, groupBy, having, orderBy);
        // Returns null when no row has this key; with several matches the first is returned.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        comic = toComic(cursor);
        cursor.close();
        return comic;
    }

    /**
     * Maps the current row, so the cursor must already sit on one; favorite is true only for
     * stored 1, and fileSize comes from the file on disk.
     */
    public static Comic toComic(Cursor cursor) {
        Comic comic = new Comic();
        comic.id = cursor.getLong(cursor.getColumnIndex("_id"));
        comic.name = cursor.getString(cursor.getColumnIndex("name"));
        comic.description = cursor.getString(cursor.getColumnIndex("description"));
        comic.filename = cursor.getString(cursor.getColumnIndex("filename"));
        comic.thumbnailFileName = cursor.getString(cursor.getColumnIndex("thumbnail_file_name"));
        comic.updatedDateMs = cursor.getLong(cursor.getColumnIndex("updated_date_ms"));
        comic.favorite = cursor.getInt(cursor.getColumnIndex("favorite")) == 1;
        comic.comicKey = cursor.getString(cursor.getColumnIndex("comic_key"));
        comic.lastOpenedPage = cursor.getInt(cursor.getColumnIndex("last_opened_page"));
        comic.updateFileSize();
        return comic;
    }
}
