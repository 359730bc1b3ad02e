/*
 * Robolectric tests of the bookmark and history lists as they are opened from MainActivity's
 * drawer. Each test starts on a served page titled Saved at /a, next to a page titled Other at /b.
 * openFromDrawer captures the started intent and builds the list activity from it, and row finds a
 * list row by its title. tapLoads hands the list's result back to MainActivity and waits for its
 * tab to load. TestLimApp.dropDatabases forces the stores to reopen, so after it the lists must
 * come from the database files.
 */
package com.galvino.limbrowser.ui.activity;

import static android.os.Looper.getMainLooper;
import static com.galvino.limbrowser.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.*;
import android.widget.*;

import com.galvino.limbrowser.R;
import com.galvino.limbrowser.TestLimApp;
import com.galvino.limbrowser.data.BookmarkManager;
import com.galvino.limbrowser.db.HistoryDatabase;
import com.galvino.limbrowser.ui.widget.BrowseView;
import com.galvino.limbrowser.ui.widget.LimWebView;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    private HttpServer server;
    private String a, b;
    private MainActivity main;
    private Intent started;

    @Before
    public void setUp() throws Exception {
        server = server();
        serve(server, "/a", 200, "text/html", "<title>Saved</title>");
        serve(server, "/b", 200, "text/html", "<title>Other</title>");
        a = base(server) + "/a";
        b = base(server) + "/b";
        main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(a))).setup().get();
        // Waits for both the URL and the title, so later checks start from a fully loaded, titled
        // page.
        waitUntil(() -> a.equals(page().getUrl()) && "Saved".equals(page().getTitle()));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private LimWebView page() {
        return ((BrowseView) main.findViewById(R.id.browse_view)).getCurrentPage();
    }

    private <T extends Activity> T openFromDrawer(int button, Class<T> cls) {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.dl_main);
        // The drawer is opened and slid first, so the button click happens with the drawer open.
        drawer.openDrawer(Gravity.LEFT);
        slide(drawer);
        main.findViewById(button).performClick();
        slide(drawer);
        // The started intent is kept in a field because tapLoads must deliver the result against
        // this same request.
        started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    /** The row showing this title, checked to show the URL too. */
    private static View row(Activity list, String title, String url) {
        // Idles the looper so the RecyclerView has laid out its rows before they are read.
        shadowOf(getMainLooper()).idle();
        ViewGroup rows = (ViewGroup) list.findViewById(R.id.rv_records);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (title.equals(text(row, R.id.tv_title))) {
                // A title match must also show the expected URL, or the test fails here.
                assertEquals(url, text(row, R.id.tv_url));
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the row; MainActivity's tab must load the list's result. */
    private void tapLoads(Activity list, View row, String url) throws Exception {
        row.performClick();
        // The tap must finish the list; its result code and intent are then delivered to
        // MainActivity by hand.
        assertTrue(list.isFinishing());
        shadowOf(main).receiveResult(started, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        waitUntil(() -> url.equals(page().getUrl()));
    }

    @Test
    public void bookmarkFromMoreMenuIsListedLoadsOnTapAndKeepsItsEdit() throws Exception {
        BookmarkManager bookmarks = BookmarkManager.getInstance(main);
        assertFalse(bookmarks.isBookmarked(a));
        // The first item of the more menu stores the current page as a bookmark.
        main.findViewById(R.id.ib_more).performClick();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView()).getChildAt(0).performClick();
        assertTrue(bookmarks.isBookmarked(a));

        BookmarkActivity list = openFromDrawer(R.id.ib_bookmark, BookmarkActivity.class);
        // A long press starts ModifyActivity for a result, carrying the bookmark's title, URL and
        // tag.
        row(list, "Saved", a).performLongClick();
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(ModifyActivity.class.getName(), edit.getComponent().getClassName());
        Activity modify = Robolectric.buildActivity(ModifyActivity.class, edit).setup().get();
        ((EditText) modify.findViewById(R.id.et_title)).setText("Edited");
        ((EditText) modify.findViewById(R.id.et_url)).setText(b);
        // Back on the edit screen keeps the edit: afterwards the bookmark answers for b and no
        // longer for a.
        modify.onBackPressed();
        // BookmarkActivity reloads its list in onActivityResult, so the edited row shows up.
        shadowOf(list).receiveResult(edit, shadowOf(modify).getResultCode(), null);
        assertFalse(bookmarks.isBookmarked(a));
        assertTrue(bookmarks.isBookmarked(b));
        tapLoads(list, row(list, "Edited", b), b);

        // With the cached instances dropped, a newly opened list must still show the edit, now
        // read back from the file.
        TestLimApp.dropDatabases();
        row(openFromDrawer(R.id.ib_bookmark, BookmarkActivity.class), "Edited", b);
    }

    @Test
    public void visitedPageIsListedAcrossInstancesAndLoadsOnTap() throws Exception {
        ((BrowseView) main.findViewById(R.id.browse_view)).loadUrl(b);
        // Polls the history table until a row for /b exists before dropping the instances.
        waitUntil(() -> HistoryDatabase.getInstance(main).getHistory().stream().anyMatch(r -> b.equals(r.url)));
        TestLimApp.dropDatabases();
        HistoryActivity list = openFromDrawer(R.id.ib_history, HistoryActivity.class);
        row(list, "Other", b);
        // Both visited pages are listed, and tapping the earlier one loads it in MainActivity's
        // tab.
        tapLoads(list, row(list, "Saved", a), a);
    }
}
