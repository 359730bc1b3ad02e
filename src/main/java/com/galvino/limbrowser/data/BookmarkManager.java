package com.galvino.limbrowser.data;

import android.content.Context;
import android.database.Cursor;

import com.galvino.limbrowser.c.Record;
import com.galvino.limbrowser.db.HistoryDatabase;

import java.util.List;

/**
 * Bookmarks, kept in the bookmark table of the app's database. A bookmark's row id is its tag,
 * the key that updateBookmark takes and Record.id carries.
 */
public class BookmarkManager {

    private static final String TABLE = "bookmark";

    private static BookmarkManager instance;

    private final HistoryDatabase database;

    private BookmarkManager(Context context) {
        database = HistoryDatabase.getInstance(context);
    }

    public static synchronized BookmarkManager getInstance(Context context) {
        if (instance == null) {
            instance = new BookmarkManager(context);
        }
        return instance;
    }

    public boolean isBookmarked(String url) {
        Cursor cursor = database.getReadableDatabase().query(TABLE, new String[]{"_id"},
                "url = ?", new String[]{url}, null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public void addBookmark(String title, String url) {
        database.getWritableDatabase().insert(TABLE, null, HistoryDatabase.row(title, url));
    }

    public void updateBookmark(int tag, String title, String url) {
        database.getWritableDatabase().update(TABLE, HistoryDatabase.row(title, url), "_id = ?",
                new String[]{String.valueOf(tag)});
    }

    /**
     * Oldest first; a record's id is the bookmark's tag.
     */
    public List<Record> getBookmarks() {
        return HistoryDatabase.readRecords(database.getReadableDatabase().query(TABLE,
                new String[]{"_id", "title", "url"}, null, null, null, null, "_id"));
    }
}
