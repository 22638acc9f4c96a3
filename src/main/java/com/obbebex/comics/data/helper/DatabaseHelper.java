/*
 * Single shared SQLiteOpenHelper for the comics.db file at schema version 1, which creates the
 * comics table with its indexes and rebuilds it on a version change.
 */
package com.obbebex.comics.data.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper
{
    private static DatabaseHelper instance = null;

    /**
     * Synchronized so concurrent first calls create only one helper; later calls reuse it and
     * ignore their context.
     */
    public static synchronized DatabaseHelper getInstance(Context context)
    {
      if (instance == null)
        instance = new DatabaseHelper(context);
      return instance;
    }

    private DatabaseHelper(Context context)
    {
      // Raising this version makes the next open run onUpgrade.
      super(context, "comics.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database)
    {
      database.execSQL("create table comics(_id integer primary key autoincrement, name text not null, description text, filename text, thumbnail_file_name text, updated_date_ms integer, favorite integer, comic_key string, last_opened_page integer); ");
      database.execSQL("CREATE INDEX column_favorite_index ON comics (favorite);");
      database.execSQL("CREATE INDEX column_last_opened_page_index ON comics (updated_date_ms);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
      Log.w(DatabaseHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion
              + ", which will destroy all old data");
      // Upgrading drops the table and recreates it empty, so every stored comic is lost.
      database.execSQL("DROP TABLE IF EXISTS comics");
      onCreate(database);
    }
}
