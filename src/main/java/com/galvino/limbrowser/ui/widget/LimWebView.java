/*
 * XWalkView subclass that applies page settings and the user's chosen user agent when it is
 * created, then installs three clients. The UI client reports titles and file-picker requests and
 * records history. The resource client reports progress and decides how each navigation is
 * handled. The download listener either shows a download dialog or passes the link to an external
 * download manager, depending on app settings. Page events go to the one OnWebEventListener set
 * with setLoadListener, and the constructing Context must be an Activity whose Application is
 * LimApp.
 */
package com.galvino.limbrowser.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.widget.TextView;
import android.widget.Toast;

import com.galvino.limbrowser.R;
import com.galvino.limbrowser.db.HistoryDatabase;
import com.galvino.limbrowser.global.AppSettings;
import com.galvino.limbrowser.global.LimApp;
import com.galvino.limbrowser.d.OnWebEventListener;
import com.galvino.limbrowser.e.ClipboardHelper;
import com.galvino.limbrowser.e.DownloadHelper;
import com.galvino.limbrowser.e.Prefs;
import com.galvino.limbrowser.e.WifiChecker;

import org.xwalk.core.XWalkDownloadListener;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 * 网页加载视图
 */

public class LimWebView extends XWalkView {
    /**
     * Kept for the download listener, which reads the Wi-Fi-only and default-download options each
     * time a download starts.
     */
    private AppSettings appSettings;
    private OnWebEventListener loadListener;

    public LimWebView(Context context) {
        super(context);
        init(context);
    }

    public LimWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 配置设置
     */
    private void configureSettings() {
        // Wide viewport together with overview mode makes pages lay out at their declared viewport
        // width and open zoomed out to fit the screen.
        XWalkSettings settings = this.getSettings();
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportSpatialNavigation(true);

        // 应用用户设置的用户代理字符串
        applyUserAgent();

        // 禁用主题颜色
        disableThemeColor();
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    private void init(Context context) {
        // Both casts require an Activity context whose Application is LimApp.
        appSettings = ((LimApp) ((Activity) context).getApplication()).getSettings();
        configureSettings();
        setUIClient(new WebUiClient(this));
        setResourceClient(new WebResourceClient(this));
        setDownloadListener(new WebDownloadListener(getContext()));
    }

    /**
     * 应用用户设置的用户代理字符串
     */
    private void applyUserAgent() {
        // In the "user_agent" preference, "0" keeps the engine default, "-1" means use the string
        // stored under "custom_agent", and any other value is used directly as the user agent.
        String uaPreSet = Prefs.getString(getContext(), "user_agent", "0");
        if (!"0".equals(uaPreSet)) {
            // 用户选择自定义UA，则从配置中取字符串
            if ("-1".equals(uaPreSet))
                uaPreSet = Prefs.getString(getContext(), "custom_agent", "0");
            this.getSettings().setUserAgentString(uaPreSet);
        }
    }

    /**
     * 禁用主题颜色
     */
    private void disableThemeColor() {
        // XWalkPreferences is process-wide, so this setting affects every XWalkView, not only this
        // one.
        XWalkPreferences.setValue("enable-theme-color", false);
    }

    public void openUrl(String url) {
        // Passing null content makes the engine fetch the URL itself.
        load(url, null);
    }

    public void setLoadListener(OnWebEventListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * Non-static inner class, so it can reach the enclosing view's loadListener.
     */
    class WebUiClient extends XWalkUIClient {
        public WebUiClient(XWalkView view) {
            super(view);
        }

        @Override
        public void onReceivedTitle(XWalkView view, String title) {
            super.onReceivedTitle(view, title);
            if (loadListener != null)
                loadListener.onTitleChanged(title);
            // Each received title stores one history entry in the background with the page's
            // current URL, so a title that changes several times is saved once per change.
            new HistorySaveTask().execute(view.getContext(), title, view.getUrl());
        }

        @Override
        public void openFileChooser(XWalkView view, final ValueCallback uploadFile, final String acceptType, String capture) {
            // A request with an empty accept type goes to the listener's own chooser, so a
            // listener must be set before a page opens a file picker. Typed requests use the
            // engine's default handling.
            if (TextUtils.isEmpty(acceptType))
                loadListener.onFileChooser(uploadFile);
            else
                super.openFileChooser(view, uploadFile, acceptType, capture);
        }
    }

    class WebResourceClient extends XWalkResourceClient {
        public WebResourceClient(XWalkView view) {
            super(view);
        }

        /**
         * 判断是否在加载网盘地址
         *
         * @param url 地址
         * @return 是否
         */
        private boolean isNetDiskUrl(String url) {
            // This is a plain substring match on the whole URL, so the hosts also match when they
            // appear in a path or a query.
            return url.contains("pan.baidu.com") || url.contains("yun.baidu.com");
        }

        @Override
        public void onProgressChanged(XWalkView view, int progressInPercent) {
            super.onProgressChanged(view, progressInPercent);
            // Progress arrives as a percentage from 0 to 100 and is passed on unchanged.
            if (loadListener != null)
                loadListener.onProgressChanged(progressInPercent);
        }

        @Override
        public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
            // Every load error, whatever its code or URL, produces only this same short toast.
            Toast.makeText(getContext(), "该网页无法打开", Toast.LENGTH_SHORT).show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(final XWalkView view, final String url) {
            // Any URL that is not plain http or https is never loaded in the page. The user is
            // asked through a Snackbar, and the navigation is cancelled by returning true.
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                final Snackbar snackbar = Snackbar.make(view, "网站请求打开外部应用", Snackbar.LENGTH_LONG);
                snackbar.setAction("允许", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // URI_INTENT_SCHEME parses intent: URIs along with their
                                    // extras.
                                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    // Clearing the explicit component and the selector, and adding
                                    // CATEGORY_BROWSABLE, limits the page-supplied intent to
                                    // activities that declare they can be opened from a browser
                                    // link.
                                    intent.setComponent(null);
                                    intent.setSelector(null);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getContext().startActivity(intent);
                                } catch (Exception e) {
                                    Snackbar.make(view, "没有应用可以打开", Snackbar.LENGTH_LONG).show();
                                    Log.d("LimBrowser", "Activity not found");
                                }
                            }
                        })
                        .show();
                return true;
            } else {
                // 针对百度网盘，使用 UC 浏览器的 UA 字符串
                if (isNetDiskUrl(url)) {
                    // For these hosts the view's user agent is replaced with a fixed mobile
                    // browser string, and the page then loads normally. The new value stays set in
                    // this view's settings.
                    getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android; unknown; zh-CN) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 UCBrowser/10.10.8.822 U3/0.8.0 Mobile Safari/534.30");
                } else if (url.contains("^")) {
                    // The character is replaced by its encoded form and the corrected URL is
                    // loaded instead; returning true cancels the original navigation.
                    view.load(url.replace("^", ClipboardHelper.encode("^")), null);
                    return true;
                } else if (url.contains("|")) {
                    view.load(url.replace("|", ClipboardHelper.encode("|")), null);
                    return true;
                }
                // Returning false lets the engine continue the load itself.
                return false;
            }
        }
    }

    class WebDownloadListener extends XWalkDownloadListener {
        public WebDownloadListener(Context context) {
            super(context);
        }

        /**
         * 创建下载视图
         *
         * @param name 文件名
         * @param size 文件大小
         * @return 下载视图
         */
        private View createDownloadView(String name, long size) {
            // Inflated without a parent because the dialog takes it through setView.
            View view = View.inflate(getContext(), R.layout.dialog_download, null);
            TextView nameView = (TextView) view.findViewById(R.id.tv_name);
            TextView sizeView = (TextView) view.findViewById(R.id.tv_size);

            nameView.setText(String.format(getContext().getString(R.string.file_name), name));
            // formatFileSize turns the byte count into readable units, so 1536000 shows as roughly
            // 1.5 MB.
            sizeView.setText(String.format(getContext().getString(R.string.file_size), Formatter.formatFileSize(getContext(), size)));

            return view;
        }

        /**
         * 在下载管理器中打开
         */
        private void openInDownloadManager(String url) {
            // Implicit text/plain intent that carries the URL as EXTRA_TEXT and is pinned to one
            // external download manager activity by an explicit component. If that app is not
            // installed, the failure is only logged.
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, url);
            intent.setComponent(new ComponentName("com.dv.adm.pay", "com.dv.adm.pay.AEditor"));
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
                Log.d("LimBrowser", "ADM not found");
            }
        }

        /**
         * 显示下载提示框
         *
         * @param url                文件地址
         * @param contentDisposition 内容配置
         * @param mimeType           mime 类型
         * @param contentLength      文件大小
         */
        private void showDownloadDialog(final String url, final String contentDisposition, final String mimeType, long contentLength) {
            new AlertDialog.Builder(getContext())
                    .setTitle("下载")
                    .setView(createDownloadView(URLUtil.guessFileName(url, contentDisposition, mimeType), contentLength))
                    .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DownloadHelper.downloadFile(getContext(), url, URLUtil.guessFileName(url, contentDisposition, mimeType));
                        }
                    })
                    .setNegativeButton("取消", null)
                    .setNeutralButton("复制链接", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ClipboardHelper.copyToClipboard(getContext(), url);
                            Toast.makeText(getContext(), "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .show();
        }

        @Override
        public void onDownloadStart(final String url, String userAgent, final String contentDisposition, final String mimeType, long contentLength) {
            // Only when the Wi-Fi-only option is set and Wi-Fi is not connected does the download
            // stop here, with a toast explaining why.
            if (!WifiChecker.isWifiConnected(getContext()) && appSettings.isOnlyWifiDown())
                Toast.makeText(getContext(), "当前只允许在 WiFi 下载，可在设置内更改", Toast.LENGTH_SHORT).show();
            else {
                // Maps the stored string to a choice: "0" shows the in-app dialog, "1" hands off
                // to the external manager, and any other value leaves -1, so neither case below
                // runs.
                int choice = -1;
                switch (appSettings.getDefaultDown()) {
                    case "0":
                        choice = 0;
                        break;
                    case "1":
                        choice = 1;
                        break;
                }
                switch (choice) {
                    case 0:
                        showDownloadDialog(url, contentDisposition, mimeType, contentLength);
                        break;
                    case 1:
                        openInDownloadManager(url);
                        break;
                }
            }
        }
    }

    /**
     * Raw AsyncTask whose params are positional (context, title, URL), matching the execute call
     * in onReceivedTitle.
     */
    class HistorySaveTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return saveHistory(params);
        }

        protected Void saveHistory(Object... params) {
            // The database write runs on the background thread, and these casts throw if the
            // argument order changes.
            HistoryDatabase.getInstance((Context) params[0]).addHistory((String) params[1], (String) params[2]);
            return null;
        }
    }
}
