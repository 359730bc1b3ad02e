package com.galvino.limbrowser.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvino.limbrowser.c.Record;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database: visited pages, one row per title a page reports, and the bookmarks that
 * BookmarkManager keeps. addHistory may be called off the main thread.
 */
public class HistoryDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "limbrowser.db";
    private static final String TABLE = "history";

    private static HistoryDatabase instance;

    private HistoryDatabase(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static synchronized HistoryDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : new String[]{TABLE, "bookmark"}) {
            db.execSQL("CREATE TABLE " + table
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addHistory(String title, String url) {
        getWritableDatabase().insert(TABLE, null, row(title, url));
    }

    /**
     * The values of a (title, url) row, as the history and bookmark tables store them.
     */
    public static ContentValues row(String title, String url) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        return values;
    }

    /**
     * Newest first; a record's id is its row id.
     */
    public List<Record> getHistory() {
        return readRecords(getReadableDatabase().query(TABLE, new String[]{"_id", "title", "url"},
                null, null, null, null, "_id DESC"));
    }

    /**
     * Turns rows of (_id, title, url) into records, and closes the cursor.
     */
    public static List<Record> readRecords(Cursor cursor) {
        List<Record> records = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                Record record = new Record();
                record.id = cursor.getInt(0);
                record.title = cursor.getString(1);
                record.url = cursor.getString(2);
                records.add(record);
            }
        } finally {
            cursor.close();
        }
        return records;
    }
}
