// Stand-in for the Crosswalk web engine, written from this project's calls only. It draws nothing.
// A load reads the document off the main thread: file:///android_asset/ URLs from the app's
// assets, other URLs through HttpURLConnection, following redirects by hand. Each redirect target
// goes to the resource client's shouldOverrideUrlLoading first, and true stops the load there. An
// HTML answer commits: it becomes the current history entry and its <title> (or the URL) goes to
// the UI client. Progress is reported as 10 when a load starts and 100 when it commits. Another
// content type goes to the download listener, a failure to onReceivedLoadError (error code -1 for
// an exception, else the HTTP status). A newer load supersedes an older one in flight; onDestroy
// drops the one in flight.
// File choosers: when a committed page holds an <input type="file">, the first such element is
// taken as chosen at once: the UI client's openFileChooser gets its accept attribute ("" if none)
// and a callback that logs each answer under the tag XWalkView, as the page's field would hold it.
package org.xwalk.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XWalkView extends FrameLayout {
    private static final String ASSETS = "file:///android_asset/";
    private static final int TIMEOUT = 5000;
    private static final Pattern TITLE = Pattern.compile("(?is)<title[^>]*>(.*?)</title>");
    private static final Pattern FILE_INPUT = Pattern.compile("(?is)<input\\b[^>]*\\btype\\s*=\\s*[\"']?file\\b[^>]*>");
    private static final Pattern ACCEPT = Pattern.compile("(?is)\\baccept\\s*=\\s*[\"']([^\"']*)[\"']");
    private static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*:");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final XWalkSettings settings = new XWalkSettings();
    private final XWalkNavigationHistory history = new XWalkNavigationHistory(this);
    private XWalkUIClient uiClient = new XWalkUIClient(this);
    private XWalkResourceClient resourceClient = new XWalkResourceClient(this);
    private XWalkDownloadListener downloadListener;
    private String url;
    private String title;
    private int loadId;

    public XWalkView(Context context) {
        super(context);
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(String url, String content) {
        start(url, -1);
    }

    public void loadUrl(String url) {
        start(url, -1);
    }

    public void reload(int mode) {
        int index = history.getCurrentIndex();
        if (index >= 0) {
            start(history.getItemAt(index).getUrl(), index);
        }
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public XWalkSettings getSettings() {
        return settings;
    }

    public void setUserAgentString(String userAgent) {
        settings.setUserAgentString(userAgent);
    }

    public void setUIClient(XWalkUIClient client) {
        uiClient = client;
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    public void setDownloadListener(XWalkDownloadListener listener) {
        downloadListener = listener;
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return history;
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void pauseTimers() {
    }

    public void resumeTimers() {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onDestroy() {
        loadId++;
    }

    /** Loads target; entry is the history index it commits to, or -1 for a new entry. */
    void start(String target, int entry) {
        url = target;
        int id = ++loadId;
        post(id, () -> resourceClient.onProgressChanged(this, 10));
        fetch(id, target, entry);
    }

    private void post(int id, Runnable task) {
        handler.post(() -> {
            if (id == loadId) {
                task.run();
            }
        });
    }

    private void fetch(int id, String target, int entry) {
        Thread thread = new Thread(() -> {
            try {
                if (target.startsWith(ASSETS)) {
                    String html = read(getContext().getAssets().open(target.substring(ASSETS.length())), "UTF-8");
                    post(id, () -> commit(target, html, entry));
                    return;
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                connection.setRequestProperty("User-Agent", settings.getUserAgentString());
                int status = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                String type = connection.getContentType() == null ? "" : connection.getContentType();
                String mime = type.split(";")[0].trim().toLowerCase();
                if (status >= 300 && status < 400 && location != null) {
                    connection.disconnect();
                    String next = SCHEME.matcher(location).find() ? location : new URL(new URL(target), location).toString();
                    post(id, () -> redirect(id, next, entry));
                } else if (status >= 400) {
                    String message = connection.getResponseMessage();
                    connection.disconnect();
                    post(id, () -> resourceClient.onReceivedLoadError(this, status, message, target));
                } else if (mime.equals("text/html")) {
                    int at = type.toLowerCase().indexOf("charset=");
                    String charset = at < 0 ? "UTF-8" : type.substring(at + 8).split(";")[0].replace("\"", "").trim();
                    String html = read(connection.getInputStream(), charset);
                    post(id, () -> commit(target, html, entry));
                } else {
                    String agent = settings.getUserAgentString();
                    String disposition = connection.getHeaderField("Content-Disposition");
                    long length = connection.getContentLengthLong();
                    connection.disconnect();
                    post(id, () -> {
                        if (downloadListener != null) {
                            downloadListener.onDownloadStart(target, agent, disposition, mime, length);
                        }
                    });
                }
            } catch (Exception e) {
                post(id, () -> resourceClient.onReceivedLoadError(this, -1, e.toString(), target));
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private void redirect(int id, String next, int entry) {
        if (!resourceClient.shouldOverrideUrlLoading(this, next) && id == loadId) {
            fetch(id, next, entry);
        }
    }

    private void commit(String target, String html, int entry) {
        Matcher found = TITLE.matcher(html);
        String text = found.find() ? found.group(1).trim() : "";
        url = target;
        title = text.isEmpty() ? target : text;
        history.commit(entry, target, title);
        uiClient.onReceivedTitle(this, title);
        resourceClient.onProgressChanged(this, 100);
        Matcher input = FILE_INPUT.matcher(html);
        if (input.find()) {
            Matcher accept = ACCEPT.matcher(input.group());
            uiClient.openFileChooser(this, value -> Log.i("XWalkView", "file chosen: " + value), accept.find() ? accept.group(1) : "", null);
        }
    }

    private static String read(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toString(charset);
    }
}
