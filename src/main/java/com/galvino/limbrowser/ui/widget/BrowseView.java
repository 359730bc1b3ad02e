/*
 * Container that shows one LimWebView page and swaps it for another, remembering the page it
 * replaced. On construction it takes the web view from its inflated layout and opens the start
 * page right away. The start page is the custom index from the app settings if one is set,
 * otherwise a bundled local home page. The Context passed in must be an Activity whose Application
 * is LimApp, since both are cast directly.
 */
package com.galvino.limbrowser.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.galvino.limbrowser.R;
import com.galvino.limbrowser.global.LimApp;

/**
 * 浏览视图
 */

public class BrowseView extends FrameLayout {
    private Activity activity;
    private LimWebView currentPage;
    private LimWebView lastPage;

    public BrowseView(Context context) {
        this(context, null);
    }

    public BrowseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrowseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.inflate_browse, this, true);
        currentPage = (LimWebView) findViewById(R.id.webview);
        // This cast throws ClassCastException if the view is inflated with a context that is not
        // itself an Activity.
        activity = (Activity) context;
        loadStartPage();
    }

    /**
     * 移除当前页面
     */
    private void removeCurrentPage() {
        // Assumes the current page is at child index 0, which addPage keeps true by always
        // inserting there.
        removeViewAt(0);
    }

    /**
     * 添加新页面
     *
     * @param limWebView 新页面视图
     */
    private void addPage(LimWebView limWebView) {
        // Index 0 puts the new page first in the child order, so it is drawn beneath any later
        // children of this layout.
        addView(limWebView, 0);
    }

    /**
     * 加载开始页
     */
    public void loadStartPage() {
        String customIndex = ((LimApp) activity.getApplication()).getSettings().getCustomIndex();

        // A null or empty custom index falls back to the bundled asset home page.
        if (TextUtils.isEmpty(customIndex))
            currentPage.openUrl("file:///android_asset/home/index.html");
        else
            currentPage.openUrl(customIndex);
    }

    /**
     * 显示新页面
     *
     * @param limWebView 新页面视图
     */
    public void showPage(LimWebView limWebView) {
        // The order matters: the old view is removed before the insert so that index 0 still
        // refers to it, and currentPage is copied to lastPage before it is overwritten. The
        // replaced page is only detached, so getLastPage can still return it.
        removeCurrentPage();
        addPage(limWebView);
        lastPage = currentPage;
        currentPage = limWebView;
    }

    /**
     * 加载链接
     *
     * @param url 网址
     */
    public void loadUrl(String url) {
        currentPage.openUrl(url);
    }

    public LimWebView getCurrentPage() {
        return currentPage;
    }

    public LimWebView getLastPage() {
        return lastPage;
    }
}
