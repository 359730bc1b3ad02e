package com.galvino.limbrowser.ui.activity;

import static android.os.Looper.getMainLooper;
import static com.galvino.limbrowser.TestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galvino.limbrowser.R;
import com.galvino.limbrowser.TestSupport;
import com.galvino.limbrowser.data.BookmarkManager;
import com.galvino.limbrowser.db.HistoryDatabase;
import com.galvino.limbrowser.ui.widget.BrowseView;
import com.galvino.limbrowser.ui.widget.LimWebView;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    private HttpServer server;
    private String a, b;
    private MainActivity main;
    private Intent started;

    @Before
    public void setUp() throws Exception {
        dropInstances();
        server = TestSupport.server();
        TestSupport.serve(server, "/a", 200, "text/html", "<html><head><title>Saved</title></head></html>");
        TestSupport.serve(server, "/b", 200, "text/html", "<html><head><title>Other</title></head></html>");
        a = TestSupport.base(server) + "/a";
        b = TestSupport.base(server) + "/b";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(a))).setup().get();
        waitUntil(() -> a.equals(page().getUrl()) && "Saved".equals(page().getTitle()));
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        dropInstances();
    }

    /** The next getInstance reopens the database files. */
    private static void dropInstances() throws Exception {
        for (Class<?> c : new Class<?>[]{BookmarkManager.class, HistoryDatabase.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private LimWebView page() {
        return ((BrowseView) main.findViewById(R.id.browse_view)).getCurrentPage();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Robolectric draws nothing, so the drawer's slide, stepped from computeScroll, is stepped here. */
    private void slideDrawer() {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.dl_main);
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    private <T extends Activity> T openFromDrawer(int button, Class<T> cls) {
        ((DrawerLayout) main.findViewById(R.id.dl_main)).openDrawer(Gravity.LEFT);
        slideDrawer();
        main.findViewById(button).performClick();
        slideDrawer();
        org.robolectric.shadows.ShadowActivity.IntentForResult next =
                shadowOf(main).getNextStartedActivityForResult();
        assertEquals(cls.getName(), next.intent.getComponent().getClassName());
        assertEquals(0, next.requestCode);
        started = next.intent;
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    /** The row whose title is shown as given, checked to show the URL too. */
    private static View row(Activity list, String title, String url) {
        idle();
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.rv_records);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (title.equals(text(row, R.id.tv_title))) {
                assertEquals(url, text(row, R.id.tv_url));
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the row and hands the list's result to MainActivity, whose tab must load the URL. */
    private void tapLoads(Activity list, View row, String url) throws Exception {
        row.performClick();
        assertTrue(list.isFinishing());
        shadowOf(main).receiveResult(started, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        waitUntil(() -> url.equals(page().getUrl()));
    }

    @Test
    public void bookmarkFromMoreMenuIsListedLoadsOnTapAndKeepsItsEdit() throws Exception {
        BookmarkManager bookmarks = BookmarkManager.getInstance(main);
        assertFalse(bookmarks.isBookmarked(a));
        main.findViewById(R.id.ib_more).performClick();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView()).getChildAt(0).performClick();
        assertTrue(bookmarks.isBookmarked(a));

        BookmarkActivity list = openFromDrawer(R.id.ib_bookmark, BookmarkActivity.class);
        row(list, "Saved", a).performLongClick();
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(ModifyActivity.class.getName(), edit.getComponent().getClassName());
        ModifyActivity modify = Robolectric.buildActivity(ModifyActivity.class, edit).setup().get();
        ((EditText) modify.findViewById(R.id.et_title)).setText("Edited");
        ((EditText) modify.findViewById(R.id.et_url)).setText(b);
        modify.onBackPressed();
        shadowOf(list).receiveResult(edit, shadowOf(modify).getResultCode(), null);
        assertFalse(bookmarks.isBookmarked(a));
        assertTrue(bookmarks.isBookmarked(b));
        tapLoads(list, row(list, "Edited", b), b);

        dropInstances();
        row(openFromDrawer(R.id.ib_bookmark, BookmarkActivity.class), "Edited", b);
    }

    @Test
    public void visitedPageIsListedAcrossInstancesAndLoadsOnTap() throws Exception {
        ((BrowseView) main.findViewById(R.id.browse_view)).loadUrl(b);
        waitUntil(() -> b.equals(page().getUrl()));
        waitUntil(() -> HistoryDatabase.getInstance(main).getHistory().stream().anyMatch(r -> b.equals(r.value)));
        dropInstances();
        HistoryActivity list = openFromDrawer(R.id.ib_history, HistoryActivity.class);
        row(list, "Other", b);
        tapLoads(list, row(list, "Saved", a), a);
    }
}
