/*
 * Robolectric tests of MainActivity's browser screen. They drive it with real intents, clicks and
 * key events, then check the address bar, the tab menu in the navigation drawer, toasts and the
 * current page. Pages that need loading come from a local HttpServer, and waitUntil runs the main
 * looper until a load has finished. click slides the drawer after each tap so its open or closed
 * state settles before assertions. Any server started is stopped after every test.
 */
package com.galvino.limbrowser.ui.activity;

import static com.galvino.limbrowser.TestSupport.base;
import static com.galvino.limbrowser.TestSupport.serve;
import static com.galvino.limbrowser.TestSupport.slide;
import static com.galvino.limbrowser.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvino.limbrowser.R;
import com.galvino.limbrowser.ui.widget.BrowseView;
import com.galvino.limbrowser.ui.widget.LimWebView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The URL the current tab shows after a launcher start, after the home button, or after its
     * last tab is closed.
     */
    private static final String START_PAGE = "file:///android_asset/home/index.html";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private HttpServer server;

    /**
     * Only tests that start a server set this field, so the others skip the stop.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void start(Intent intent) {
        // setup runs create, start and resume, so the intent has been handled before the test
        // checks anything.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
    }

    private LimWebView page() {
        return ((BrowseView) activity.findViewById(R.id.browse_view)).getCurrentPage();
    }

    private String address() {
        return ((TextView) activity.findViewById(R.id.tv_address_title)).getText().toString();
    }

    private Menu tabs() {
        return ((NavigationView) activity.findViewById(R.id.nav)).getMenu();
    }

    private DrawerLayout drawer() {
        return (DrawerLayout) activity.findViewById(R.id.dl_main);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Even taps that never touch the drawer slide it, so one helper serves every button.
        slide(drawer());
    }

    /** Serves two titled pages, the second counting its hits, and opens the first from a VIEW intent. */
    private void startOnTwoPages(AtomicInteger hits) throws Exception {
        server = com.galvino.limbrowser.TestSupport.server();
        serve(server, "/one", 200, "text/html", "<title>One</title>");
        // Written by hand instead of with serve, so that each request for /two bumps the counter
        // and tests can count forward and refresh loads.
        server.createContext("/two", exchange -> {
            hits.incrementAndGet();
            byte[] body = "<title>Two</title>".getBytes();
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        String one = base(server) + "/one", two = base(server) + "/two";
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(one)));
        // The address bar shows a page's title once the page reports it, so the test waits for the
        // title rather than the URL.
        waitUntil(() -> "One".equals(address()));
        page().loadUrl(two);
        waitUntil(() -> "Two".equals(address()));
    }

    @Test
    public void coldStartOpensStartPageAndAsksForStorage() throws Exception {
        start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // The URL is set at once, but the address text only changes after the page reports its
        // title, hence the wait that follows.
        assertEquals(START_PAGE, page().getUrl());
        waitUntil(() -> "主页".equals(address()));
        assertEquals(1, tabs().size());
        assertTrue(tabs().getItem(0).isChecked());
        assertEquals("主页", tabs().getItem(0).getTitle());

        // Read from the last permission request the activity made; its first requested permission
        // must be storage.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // Denying that request must show the app's no_storage_permission toast.
        activity.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.no_storage_permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void intentsFromOtherAppsOpenNewTabs() {
        // The pipe character must come out percent-encoded. The test checks only the URL, so
        // nothing is served at this address.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:9/a|b")));
        assertEquals("http://127.0.0.1:9/a%7Cb", page().getUrl());

        // newIntent hands later intents to the running activity. A web search turns into a search
        // URL with its query encoded, and an OPEN extra loads as given. Each of these opens a tab,
        // making three, with the last one checked.
        controller.newIntent(new Intent(Intent.ACTION_WEB_SEARCH).putExtra("query", "a^b"));
        assertEquals("https://m.baidu.com/s?wd=a%5Eb", page().getUrl());
        controller.newIntent(new Intent().putExtra("OPEN", "http://127.0.0.1:9/open"));
        assertEquals("http://127.0.0.1:9/open", page().getUrl());
        assertEquals(3, tabs().size());
        assertTrue(tabs().getItem(2).isChecked());

        // A plain MAIN intent must not add a tab.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals(3, tabs().size());
    }

    @Test
    public void bottomBarMovesThroughHistoryAndBookmarks() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        startOnTwoPages(hits);

        // Back shows the first page's title at once. Forward must wait until the page history has
        // a forward entry.
        click(R.id.ib_back);
        assertEquals("One", address());
        assertEquals("One", tabs().getItem(0).getTitle());
        waitUntil(() -> page().getNavigationHistory().canGoForward());
        click(R.id.ib_forward);
        assertEquals("Two", address());
        // Forward fetches /two a second time, and refresh then makes a third hit.
        waitUntil(() -> hits.get() == 2 && "Two".equals(page().getTitle()));
        click(R.id.ib_refresh);
        waitUntil(() -> hits.get() == 3);

        // Runs the more menu twice. The first pass expects the unfilled star and stores the
        // bookmark; the second expects the filled star and the other toast.
        for (String toast : new String[]{"收藏成功", "已经收藏过了哦"}) {
            click(R.id.ib_more);
            PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
            // The bookmark entry is the first child of the popup's content view.
            ViewGroup item = (ViewGroup) ((ViewGroup) menu.getContentView()).getChildAt(0);
            // The resource the icon's drawable was created from tells which star is shown.
            int star = shadowOf(((ImageView) item.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId();
            assertEquals(toast.equals("收藏成功") ? R.drawable.ic_star_border_black_24dp
                    : R.drawable.ic_star_black_24dp, star);
            item.performClick();
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }

        // Home returns to the start page, puts the url_or_search string in the address bar, and
        // restores the tab's title.
        activity.findViewById(R.id.ib_home).performClick();
        assertEquals(START_PAGE, page().getUrl());
        assertEquals(activity.getString(R.string.url_or_search), address());
        assertEquals("主页", tabs().getItem(0).getTitle());
    }

    @Test
    public void drawerOpensClosesAndManagesTabs() {
        start(new Intent(Intent.ACTION_MAIN));
        click(R.id.ib_address_menu);
        assertTrue(drawer().isDrawerOpen(Gravity.LEFT));
        // The menu key toggles the open drawer closed again.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        slide(drawer());
        assertFalse(drawer().isDrawerOpen(Gravity.LEFT));

        LimWebView first = page();
        // A new page is added as a second tab and becomes the checked one.
        click(R.id.ll_new_page);
        LimWebView second = page();
        assertEquals(2, tabs().size());
        assertTrue(tabs().getItem(1).isChecked());
        assertFalse(tabs().getItem(0).isChecked());

        ((MenuBuilder) tabs()).performItemAction(tabs().getItem(0), 0);
        // Choosing the first tab's menu item switches back to that tab's page.
        assertEquals(first, page());
        assertTrue(tabs().getItem(0).isChecked());
        assertFalse(tabs().getItem(1).isChecked());

        // A tab item's action view closes that tab; closing the current tab selects the one that
        // remains.
        tabs().getItem(0).getActionView().performClick();
        assertEquals(1, tabs().size());
        assertEquals(second, page());
        assertTrue(tabs().getItem(0).isChecked());

        // Closing the only tab leaves one tab, reset to the start page, instead of none.
        page().loadUrl("http://127.0.0.1:9/x");
        tabs().getItem(0).getActionView().performClick();
        assertEquals(1, tabs().size());
        assertEquals(START_PAGE, page().getUrl());

        // ib_clean_all closes the extra tab and leaves one checked tab.
        click(R.id.ll_new_page);
        click(R.id.ib_clean_all);
        assertEquals(1, tabs().size());
        assertTrue(tabs().getItem(0).isChecked());
    }

    @Test
    public void backKeyClosesDrawerThenGoesBackThenExitsOnSecondPress() throws Exception {
        startOnTwoPages(new AtomicInteger());
        click(R.id.ib_address_menu);
        assertTrue(drawer().isDrawerOpen(Gravity.LEFT));
        // Back first closes an open drawer without navigating.
        activity.onBackPressed();
        slide(drawer());
        assertFalse(drawer().isDrawerOpen(Gravity.LEFT));

        // With the drawer closed, back goes back in the page history.
        activity.onBackPressed();
        assertEquals("One", address());
        waitUntil(() -> !page().getNavigationHistory().canGoBack());
        // At the first page, the first back press only shows a toast and keeps the activity; the
        // second press finishes it.
        activity.onBackPressed();
        assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A fresh activity's exit button finishes it in one press.
        start(new Intent(Intent.ACTION_MAIN));
        activity.findViewById(R.id.ib_exit).performClick();
        assertTrue(activity.isFinishing());
    }
}
