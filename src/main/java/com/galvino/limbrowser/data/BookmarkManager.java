package com.galvino.limbrowser.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvino.limbrowser.c.Record;
import com.galvino.limbrowser.db.HistoryDatabase;

import java.util.List;

/**
 * Bookmarks kept in their own SQLite database. A bookmark's row id is its tag, the key that
 * updateBookmark takes and Record.code carries.
 */
public class BookmarkManager extends SQLiteOpenHelper {

    private static final String DB_NAME = "bookmark.db";
    private static final String TABLE = "bookmark";

    private static BookmarkManager instance;

    private BookmarkManager(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static synchronized BookmarkManager getInstance(Context context) {
        if (instance == null) {
            instance = new BookmarkManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isBookmarked(String url) {
        if (url == null) {
            return false;
        }
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"_id"},
                "url = ?", new String[]{url}, null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public void addBookmark(String title, String url) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        getWritableDatabase().insert(TABLE, null, values);
    }

    public void updateBookmark(int tag, String title, String url) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        getWritableDatabase().update(TABLE, values, "_id = ?", new String[]{String.valueOf(tag)});
    }

    /**
     * Oldest first: code is the tag, value the URL, label the title.
     */
    public List<Record> getBookmarks() {
        return HistoryDatabase.readRecords(getReadableDatabase().query(TABLE,
                new String[]{"_id", "title", "url"}, null, null, null, null, "_id"));
    }
}
