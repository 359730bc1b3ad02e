/*
 * Runs MainActivity's first tab against a local HTTP server and checks how the app answers page
 * events: titles, progress, history, load errors, downloads, redirects to apps or special paths,
 * and file inputs. XWalkView fetches each URL on a background thread and posts results to the main
 * looper, so most checks poll with waitUntil instead of asserting at once. Each test first calls
 * open, which starts the server, serves /a, and waits for the first page; later loads go through
 * load, which registers a path and loads it in the same tab. The server is stopped after every
 * test.
 */
package com.galvino.limbrowser.ui.widget;

import static com.galvino.limbrowser.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvino.limbrowser.R;
import com.galvino.limbrowser.db.HistoryDatabase;
import com.galvino.limbrowser.ui.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LimWebViewTest {
    /**
     * Created by open; stop() dereferences it after every test, so each test must call open first.
     */
    private HttpServer server;
    private MainActivity activity;
    private LimWebView page;
    /**
     * Prefix of every URL the server answers, as in base + "/a".
     */
    private String base;

    @After
    public void stop() {
        server.stop(0);
    }

    /** Starts the app on /a and waits until TabManager's page shows it. */
    private void open(String body) throws Exception {
        server = server();
        base = base(server);
        serve(server, "/a", 200, "text/html", body);
        // The "OPEN" extra makes the first tab load /a instead of the start page.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("OPEN", base + "/a")).setup().get();
        page = ((BrowseView) activity.findViewById(R.id.browse_view)).getCurrentPage();
        waitUntil(() -> page.getTitle() != null);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Headers are given as name, value pairs; the handler is registered before the load starts so
     * the request finds it.
     */
    private void load(String path, int status, String type, String body, String... headers) {
        serve(server, path, status, type, body, headers);
        page.loadUrl(base + path);
    }

    @Test
    public void titleProgressHistoryAndLoadErrors() throws Exception {
        open("<title>Alpha</title>");
        TextView address = activity.findViewById(R.id.tv_address_title);
        assertEquals("Alpha", address.getText());
        assertEquals("Alpha", ((NavigationView) activity.findViewById(R.id.nav)).getMenu().getItem(0).getTitle());
        ProgressBar bar = activity.findViewById(R.id.load_progress);
        // A finished load leaves the bar at 100 with an animation attached.
        assertTrue(bar.getProgress() == 100 && bar.getAnimation() != null);
        // Polled because the history row may be written after the title arrives; both title and
        // URL must match.
        waitUntil(() -> HistoryDatabase.getInstance(activity).getHistory().stream()
                .anyMatch(r -> "Alpha".equals(r.title) && (base + "/a").equals(r.url)));

        // A 404 reaches onReceivedLoadError with that status, and the app answers with a toast.
        load("/gone", 404, "text/html", "");
        waitUntil(() -> "该网页无法打开".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void downloads() throws Exception {
        open("<title>A</title>");
        // A non-HTML type goes to the download listener instead of committing; the five-byte body
        // gives "5 B" and the file name comes from Content-Disposition.
        load("/f", 200, "application/zip", "12345", "Content-Disposition", "attachment; filename=f.zip");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("文件名：f.zip", text(dialog.findViewById(R.id.tv_name)));
        assertEquals("大小：5 B", text(dialog.findViewById(R.id.tv_size)));
        // The neutral button copies the URL to the clipboard, and the positive one queues exactly
        // one DownloadManager request.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        waitUntil(() -> clipboard.hasPrimaryClip());
        assertEquals(base + "/f", clipboard.getPrimaryClip().getItemAt(0).getText());
        assertEquals(1, shadowOf(activity.getSystemService(DownloadManager.class)).getRequestCount());

        // Wi-Fi only with handler "0" is refused with a toast; handler "1" hands the download to
        // an outside app, checked by its package.
        downloadWith(true, "0");
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("当前只允许在 WiFi 下载"));
        downloadWith(false, "1");
        waitUntil(() -> String.valueOf(shadowOf(activity).peekNextStartedActivity().getComponent())
                .contains("com.dv.adm.pay/"));
    }

    /**
     * The broadcast is sent synchronously so the tab rereads both preferences before /f is fetched
     * again.
     */
    private void downloadWith(boolean wifiOnly, String handler) {
        activity.getSharedPreferences(activity.getPackageName() + "_preferences", 0).edit()
                .putBoolean("only_wifi_down", wifiOnly).putString("default_down", handler).commit();
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent("com.galvino.limbrowser.setting_update"));
        page.loadUrl(base + "/f");
    }

    @Test
    public void linksThePageFollows() throws Exception {
        open("<title>A</title>");
        // The redirect target carries a scheme, so it reaches shouldOverrideUrlLoading unchanged;
        // the app offers a snackbar instead of loading it.
        load("/app", 302, "text/html", "", "Location", "intent://dl/scan#Intent;scheme=weixin;component=com.example/.Any;end");
        waitUntil(() -> activity.findViewById(R.id.snackbar_text) != null);
        assertEquals("网站请求打开外部应用", text(activity.findViewById(R.id.snackbar_text)));
        activity.findViewById(R.id.snackbar_action).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The intent's scheme and path become the data URI, and its named component is dropped.
        assertEquals("weixin://dl/scan", started.getDataString());
        assertNull(started.getComponent());
        // From here an intent that no activity resolves makes startActivity throw, so the same
        // link must end in the "no app" snackbar.
        shadowOf(activity.getApplication()).checkActivities(true);
        // Waiting for the first snackbar to go makes the one found next belong to the second try.
        waitUntil(() -> activity.findViewById(R.id.snackbar_action) == null);
        page.loadUrl(base + "/app");
        waitUntil(() -> activity.findViewById(R.id.snackbar_action) != null);
        activity.findViewById(R.id.snackbar_action).performClick();
        waitUntil(() -> activity.findViewById(R.id.snackbar_action) != null
                && "没有应用可以打开".equals(text(activity.findViewById(R.id.snackbar_text))));

        // The relative Location is resolved against the server; a path holding that host name
        // makes the tab switch to another user agent, checked by its marker.
        load("/pan", 302, "text/html", "", "Location", "/a/pan.baidu.com/s");
        waitUntil(() -> page.getSettings().getUserAgentString().contains("UCBrowser"));

        load("/caret", 302, "text/html", "", "Location", "/a^b");
        // The tab ends up on the URL with "^" encoded as "%5E".
        waitUntil(() -> page.getUrl().equals(base + "/a%5Eb"));
    }

    @Test
    public void fileChoosers() throws Exception {
        // A committed page holding a file input opens the chooser at once, which the app turns
        // into a GET_CONTENT request for a result.
        open("<title>Up</title><input type=\"file\">");
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Uri file = Uri.parse("content://files/1");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
        // The chosen URI reaches the page's callback, which logs it under the tag XWalkView.
        assertEquals("file chosen: " + file, ShadowLog.getLogsForTag("XWalkView").get(0).msg);

        load("/cancel", 200, "text/html", "<input type=file>");
        // The page has no title, so it reports its URL, which marks this load as committed.
        waitUntil(() -> (base + "/cancel").equals(page.getTitle()));
        // A cancelled pick answers the callback with null.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals("file chosen: null", ShadowLog.getLogsForTag("XWalkView").get(1).msg);

        load("/img", 200, "text/html", "<input type=file accept='image/*'>");
        waitUntil(() -> ShadowLog.getLogsForTag("XWalkView").size() == 3);
        assertEquals("file chosen: null", ShadowLog.getLogsForTag("XWalkView").get(2).msg);
    }
}
