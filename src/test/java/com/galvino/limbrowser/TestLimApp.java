package com.galvino.limbrowser;

import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.content.LocalBroadcastManager;

import com.galvino.limbrowser.data.BookmarkManager;
import com.galvino.limbrowser.db.HistoryDatabase;
import com.galvino.limbrowser.global.LimApp;

import java.lang.reflect.Field;

/**
 * The app as the manifest starts it, but for one thing: Robolectric keeps static fields across
 * tests, and the process-wide instances would still hold an earlier test's context and files, so
 * each test's app drops them before LimApp makes its own.
 */
public class TestLimApp extends LimApp {

    @Override
    public void onCreate() {
        drop(LocalBroadcastManager.class, "mInstance");
        dropDatabases();
        super.onCreate();
    }

    /** The next getInstance opens the bookmark and history files anew, as after a restart. */
    public static void dropDatabases() {
        drop(BookmarkManager.class, "instance");
        drop(HistoryDatabase.class, "instance");
    }

    private static void drop(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            Object instance = field.get(null);
            if (instance instanceof SQLiteOpenHelper) {
                ((SQLiteOpenHelper) instance).close();
            }
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
