/*
 * Runs the browser's main screen, with a drawer listing open tabs, an address bar and a bottom bar
 * around a BrowseView that shows one LimWebView page at a time. TabManager holds the tabs and the
 * drawer menu, and reports page progress, tab closing and file requests back through its listener.
 * The activity keeps the shown page, the checked menu item, the address text and the progress bar
 * in step. Drawer buttons record a pending action that runs only once the drawer has closed. Pages
 * come from launch intents, from the search, bookmark and history screens (request code 0) and
 * from the file chooser (request code 1).
 */
package com.galvino.limbrowser.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.ValueCallback;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galvino.limbrowser.R;
import com.galvino.limbrowser.data.BookmarkManager;
import com.galvino.limbrowser.e.ClipboardHelper;
import com.galvino.limbrowser.e.DensityUtil;
import com.galvino.limbrowser.e.PermissionHelper;
import com.galvino.limbrowser.e.StatusBarHelper;
import com.galvino.limbrowser.global.TabManager;
import com.galvino.limbrowser.ui.widget.AddressBar;
import com.galvino.limbrowser.ui.widget.BottomBar;
import com.galvino.limbrowser.ui.widget.BrowseView;
import com.galvino.limbrowser.ui.widget.IconButton;
import com.galvino.limbrowser.ui.widget.LimWebView;
import com.galvino.limbrowser.ui.widget.PopupMenuBuilder;

import java.util.List;

import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkNavigationItem;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener, TabManager.TabListener, AddressBar.AddressBarListener,
        BottomBar.BottomBarListener {

    private DrawerLayout drawerLayout;
    private AddressBar addressBar;
    private BottomBar bottomBar;
    private BrowseView browseView;
    private NavigationView navigationView;

    private ImageView settingIcon;
    private LinearLayout newPageLayout;
    private ImageButton cleanAllButton;
    private IconButton bookmarkButton;
    private IconButton historyButton;
    private IconButton exitButton;

    /**
     * Time of the last back press that showed the exit toast; it is 0 until then, so the first
     * press always warns.
     */
    private long lastBackPressTime;
    private TabManager tabManager;
    /**
     * Callback from a page waiting for a file; it is kept until the chooser started with request
     * code 1 answers, then cleared so it is answered once.
     */
    private ValueCallback filePathCallback;

    /**
     * Set when the search screen opens, so the pause and resume around it leave every tab's timers
     * running; onResume clears it.
     */
    private boolean returningFromSearch;
    
    /**
     * Values for pendingDrawerAction, each mapped to one activity in the drawer close listener.
     */
    private static final int DRAWER_ACTION_SETTING = 0;
    private static final int DRAWER_ACTION_BOOKMARK = 1;
    private static final int DRAWER_ACTION_HISTORY = 2;
    // Activity to start once the drawer has finished closing, -1 for none
    private int pendingDrawerAction = -1;

    /**
     * TabManager receives this activity at construction and is unregistered in onDestroy.
     */
    public MainActivity() {
        super();
        tabManager = new TabManager(this);
    }

    @Override
    protected void initStatusBar() {
        // Passes drawerLayout, which is only assigned in initViews.
        StatusBarHelper.
                applyDrawerStatusBarColor(this,
                        getResources().getColor(R.color.colorPrimary), drawerLayout);
        ViewCompat.
                setElevation(findViewById(R.id.status_view),
                        DensityUtil.dpToPx(this, 2.2f));
    }

    @Override
    protected void initWindow() {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.dl_main);
        addressBar = (AddressBar) findViewById(R.id.address_bar);
        bottomBar = (BottomBar) findViewById(R.id.bottom_bar);
        browseView = (BrowseView) findViewById(R.id.browse_view);
        navigationView = (NavigationView) findViewById(R.id.nav);
        // The settings icon sits in the navigation header, so it is found through header view 0
        // rather than the activity layout.
        settingIcon = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.iv_setting);
        newPageLayout = (LinearLayout) findViewById(R.id.ll_new_page);
        cleanAllButton = (ImageButton) findViewById(R.id.ib_clean_all);
        bookmarkButton = (IconButton) findViewById(R.id.ib_bookmark);
        historyButton = (IconButton) findViewById(R.id.ib_history);
        exitButton = (IconButton) findViewById(R.id.ib_exit);
    }

    @Override
    protected void initListeners() {
        // Activities chosen in the drawer start here, so the new screen opens only after the
        // drawer has fully closed; the pending action is reset afterward so a later plain close
        // starts nothing.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                if (pendingDrawerAction == -1) {
                    return;
                }
                
                switch (pendingDrawerAction) {
                    case DRAWER_ACTION_SETTING:
                        startActivity(new Intent(MainActivity.this, SettingActivity.class));
                        break;
                    case DRAWER_ACTION_BOOKMARK:
                        // Bookmark and history use request code 0, like search, so a picked url
                        // comes back through case 0 of onActivityResult.
                        startActivityForResult(new Intent(MainActivity.this, BookmarkActivity.class), 0);
                        break;
                    case DRAWER_ACTION_HISTORY:
                        startActivityForResult(new Intent(MainActivity.this, HistoryActivity.class), 0);
                        break;
                }
                pendingDrawerAction = -1;
            }
        });
        addressBar.setOnAddressBarClickListener(this);
        bottomBar.setOnBottomBarClickListener(this);
        navigationView.setNavigationItemSelectedListener(this);
        settingIcon.setOnClickListener(this);
        newPageLayout.setOnClickListener(this);
        cleanAllButton.setOnClickListener(this);
        bookmarkButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        tabManager.setListener(this);
    }

    @Override
    protected void initData() {
        // Menu item i stands for tab i, and updateNavSelection and the title updates rely on that
        // mapping.
        tabManager.setMenu(navigationView.getMenu());
        tabManager.setAddressBar(addressBar);
        // Asks for storage write permission; a denial only shows a toast in
        // onRequestPermissionsResult.
        PermissionHelper.
                requestPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);

        // On first launch a tab always opens, with the intent's url or with null when there is
        // none.
        loadIntentUrl(getIntent(), false);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer, then steps back in the current page's history, and only
        // when neither applies starts the double-press exit check.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawers();
        } else if (browseView.getCurrentPage().
                getNavigationHistory().canGoBack()) {
            goBackInPage();
        } else {
            handleBackPress();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles the drawer and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawers();
            } else {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each tab sees the new intent first; a url in it then opens a new tab, while an intent
        // without one opens nothing.
        for (LimWebView webView : (List<LimWebView>) tabManager.getTabs()) {
            webView.onNewIntent(intent);
        }
        loadIntentUrl(intent, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every tab sees the result before this activity handles request codes 0 and 1 itself.
        // A result without data only answers a pending file chooser with null.
        for (LimWebView webView : (List<LimWebView>) tabManager.getTabs()) {
            webView.onActivityResult(requestCode, resultCode, data);
        }
        if (data == null && requestCode == 1 && filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        if (data != null) {
            // Request code 0 covers search, bookmark and history; the result code isn't checked,
            // so any returned intent loads its url extra into the current page.
            switch (requestCode) {
                case 0:
                    String url = data.getStringExtra("url");
                    browseView.loadUrl(url);
                    break;
                case 1:
                    if (filePathCallback != null) {
                        Uri uri = data.getData();
                        filePathCallback.onReceiveValue(uri);
                        filePathCallback = null;
                    }
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from search only clears the flag, since the tabs were never paused.
        if (returningFromSearch) {
            returningFromSearch = false;
            return;
        }
        for (LimWebView webView : (List<LimWebView>) tabManager.getTabs()) {
            webView.resumeTimers();
            webView.onShow();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving for search keeps every tab's timers running and its page shown.
        if (returningFromSearch) {
            return;
        }
        for (LimWebView webView : (List<LimWebView>) tabManager.getTabs()) {
            webView.pauseTimers();
            webView.onHide();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LimWebView webView : (List<LimWebView>) tabManager.getTabs()) {
            webView.onDestroy();
        }
        tabManager.unregister();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                   String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(
                requestCode, permissions, grantResults);
        // Only the first result is checked, matching the single permission asked for in initData.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(this, R.string.no_storage_permission, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        drawerLayout.closeDrawers();
        int clickedIndex = tabManager.indexOfMenuItem(item);
        // The page is switched only when the picked index differs from the shown page's; an
        // untitled page shows the placeholder text instead of an empty address bar.
        if (clickedIndex != tabManager.indexOfTab(browseView.getCurrentPage())) {
            LimWebView page = tabManager.getTab(clickedIndex);
            String title = page.getTitle();
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.url_or_search);
            }
            addressBar.setAddressText(title);
            browseView.showPage(page);
            // true unchecks the previously shown tab's item, and hideProgress fades out a bar left
            // over from the old page.
            updateNavSelection(true);
            hideProgress();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_setting:
                drawerLayout.closeDrawers();
                // Records the action for the drawer close listener instead of starting the
                // activity now.
                pendingDrawerAction = DRAWER_ACTION_SETTING;
                break;
            case R.id.ll_new_page:
                drawerLayout.closeDrawers();
                newPage();
                break;
            case R.id.ib_clean_all:
                // Clear-all drops the tabs and then opens one blank tab, so a page is still shown
                // afterward; false leaves the previous page's menu item alone after the clear.
                tabManager.clearTabs();
                resetAddressText();
                hideProgress();
                LimWebView page = tabManager.newTab(null);
                browseView.showPage(page);
                updateNavSelection(false);
                drawerLayout.closeDrawers();
                break;
            case R.id.ib_bookmark:
                drawerLayout.closeDrawers();
                pendingDrawerAction = DRAWER_ACTION_BOOKMARK;
                break;
            case R.id.ib_history:
                drawerLayout.closeDrawers();
                pendingDrawerAction = DRAWER_ACTION_HISTORY;
                break;
            case R.id.ib_exit:
                // Calls the base back handling directly, skipping the page history and the
                // double-press check.
                super.onBackPressed();
                break;
        }
    }

    @Override
    public void onTabProgressChanged(LimWebView webView, int progress) {
        ProgressBar progressBar = addressBar.getProgressBar();
        // Progress from a background tab only fades the bar; for the shown tab any running fade is
        // cleared so the bar shows again, and at 100 it fades out.
        if (webView != browseView.getCurrentPage()) {
            hideProgress();
            return;
        }
        if (progressBar.getAnimation() != null) {
            progressBar.clearAnimation();
        }
        progressBar.setProgress(progress);
        if (progress == 100) {
            hideProgress();
        }
    }

    @Override
    public void onTabClosed(int closedIndex) {
        // When the shown tab closes, the next tab takes its place, or the previous one when it was
        // last; e.g. with tabs 0 to 2 open, closing shown tab 1 shows tab 2 and closing shown tab
        // 2 shows tab 1. With a single tab, it instead loads the start page and returns before
        // removeTab, so that tab stays open.
        if (closedIndex == tabManager.indexOfTab(browseView.getCurrentPage())) {
            LimWebView targetPage;
            if (closedIndex + 1 <= tabManager.getTabCount() - 1) {
                targetPage = tabManager.getTab(closedIndex + 1);
            } else if (closedIndex == tabManager.getTabCount() -1 &&
                    closedIndex > 0) {
                targetPage = tabManager.getTab(closedIndex - 1);
            } else {
                browseView.loadStartPage();
                resetAddressText();
                resetNavTitle();
                hideProgress();
                drawerLayout.closeDrawers();
                return;
            }
            browseView.showPage(targetPage);
            // updateNavSelection runs before removeTab, while the menu still holds the closed
            // tab's item at its old index.
            updateNavSelection(true);
            addressBar.setAddressText(targetPage.getTitle());
            hideProgress();
        }
        tabManager.removeTab(closedIndex);
    }

    @Override
    public void onBottomBtnClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                goBackInPage();
                break;
            case R.id.ib_forward:
                XWalkNavigationHistory forwardHistory =
                        browseView.getCurrentPage().getNavigationHistory();
                // Moves one step forward, then copies a history item's title into the address bar
                // and into this tab's drawer entry.
                if (forwardHistory.canGoForward()) {
                    forwardHistory.navigate(XWalkNavigationHistory.Direction.FORWARD, 1);
                    XWalkNavigationItem item =
                            forwardHistory.getItemAt(forwardHistory.getCurrentIndex() + 1);
                    addressBar.setAddressText(item.getTitle());
                    navigationView.getMenu().
                            getItem(tabManager.
                                    indexOfTab(browseView.getCurrentPage())).
                            setTitle(item.getTitle());
                }
                break;
            case R.id.ib_home:
                goHome();
                break;
            case R.id.ib_refresh:
                browseView.getCurrentPage().reload(0);
                break;
            case R.id.ib_more:
                showMoreMenu(view);
                break;
        }
    }

    @Override
    public void onFileChooser(ValueCallback valueCallback) {
        filePathCallback = valueCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, 1);
    }

    @Override
    public void onMenuClick() {
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    @Override
    public void onTitleClick() {
        // Opens search prefilled with the current page's url.
        openSearch(browseView.getCurrentPage().getUrl());
    }

    /**
     * Takes the url from the OPEN extra, else builds a search url from the query extra, else uses
     * the intent's data, using only the first of these that is present. A '|' is replaced by
     * ClipboardHelper.encode of it, and a '^' is replaced only when there is no '|', so a url
     * holding both keeps its '^'. abortIfUrlEmpty decides whether an empty url still opens a blank
     * tab.
     */
    private void loadIntentUrl(Intent intent, boolean abortIfUrlEmpty) {
        String url = null;
        if (intent.hasExtra("OPEN")) {
            url = intent.getStringExtra("OPEN");
        } else if (intent.hasExtra("query")) {
            url = "https://m.baidu.com/s?wd=" + ClipboardHelper.encode(intent.getStringExtra("query"));
        } else if (intent.getDataString() != null) {
            url = intent.getDataString();
        }
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("|")) {
                url = url.replace("|", ClipboardHelper.encode("|"));
            } else if (url.contains("^")) {
                url = url.replace("^", ClipboardHelper.encode("^"));
            }
        } else if (abortIfUrlEmpty) {
            return;
        }
        LimWebView page = tabManager.newTab(url);
        browseView.showPage(page);
        updateNavSelection(false);
    }

    /**
     * Builds a one-item popup whose star icon shows whether the current url is bookmarked; tapping
     * the item calls toggleBookmark.
     */
    private void showMoreMenu(View anchor) {
        String url = browseView.getCurrentPage().getUrl();
        int starIcon;
        if (BookmarkManager.getInstance(this).isBookmarked(url)) {
            starIcon = R.drawable.ic_star_black_24dp;
        } else {
            starIcon = R.drawable.ic_star_border_black_24dp;
        }
        PopupMenuBuilder menuBuilder = new PopupMenuBuilder()
                .create(this)
                .addItems(new String[]{"收藏"}, new int[]{starIcon});
        PopupWindow menu = menuBuilder.setOnItemClickListener(new PopupMenuBuilder.MenuItemClickListener() {
            @Override
            public void onItemClick(int position) {
                toggleBookmark();
            }
        }).getPopupWindow();
        // The popup is dropped from browseView, right-aligned with an offset gap and lifted by
        // that gap plus the anchor's height; e.g. on a 1080 px wide screen with a 300 px menu and
        // a 9 px offset, x is 1080 - 300 - 9 = 771.
        int offset = DensityUtil.dpToPx(this, 3.0f);
        int xOffset = DensityUtil.getScreenWidth(this) - menu.getContentView().getMeasuredWidth() - offset;
        int yOffset = -(offset + anchor.getHeight());
        menu.showAsDropDown(browseView, xOffset, yOffset);
    }

    private void openSearch(String url) {
        // Turns off the transition animation and passes the url only when it is non-empty; the
        // flag set below keeps the tabs running while search is shown.
        overridePendingTransition(0, 0);
        Intent search = new Intent(this, SearchActivity.class);
        if (!TextUtils.isEmpty(url)) {
            search.putExtra("url", url);
        }
        returningFromSearch = true;
        startActivityForResult(search, 0);
    }

    /**
     * Checks the drawer item of the shown page; with fromLast the previously shown page's item is
     * unchecked too, using the same tab-to-menu index mapping.
     */
    private void updateNavSelection(boolean fromLast) {
        int currentIndex = tabManager.indexOfTab(browseView.getCurrentPage());
        navigationView.getMenu().getItem(currentIndex).setChecked(true);
        if (fromLast) {
            int lastIndex = tabManager.indexOfTab(browseView.getLastPage());
            navigationView.getMenu().getItem(lastIndex).setChecked(false);
        }
    }

    private void handleBackPress() {
        // Back with no page history exits only on a second press within 2000 ms; e.g. presses at 0
        // ms and 1500 ms exit, while presses at 0 ms and 2500 ms show the toast again and restart
        // the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(this, "再次点击退出", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opens a blank tab with the placeholder address text and unchecks the previously shown tab's
     * item.
     */
    private void newPage() {
        resetAddressText();
        hideProgress();
        LimWebView newPage = tabManager.newTab(null);
        browseView.showPage(newPage);
        updateNavSelection(true);
    }

    private void resetAddressText() {
        addressBar.setAddressText(getString(R.string.url_or_search));
    }

    /**
     * Renames the shown tab's drawer entry to a fixed label once it is back on the start page.
     */
    private void resetNavTitle() {
        navigationView.getMenu().
                getItem(tabManager.indexOfTab(browseView.getCurrentPage())).
                setTitle("主页");
    }

    /**
     * Fades the bar to transparent over 500 ms and keeps it faded; the fade is skipped while an
     * animation is already attached, so repeated calls don't restart it. onTabProgressChanged
     * clears it to show the bar again.
     */
    private void hideProgress() {
        ProgressBar progressBar = addressBar.getProgressBar();
        if (progressBar.getAnimation() == null) {
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setDuration(500);
            animation.setFillAfter(true);
            progressBar.startAnimation(animation);
        }
    }

    /**
     * Steps one entry back and shows a history item's title in the address bar and the drawer;
     * with no back history the page goes to the start page instead.
     */
    private void goBackInPage() {
        XWalkNavigationHistory backHistory =
                browseView.getCurrentPage().getNavigationHistory();
        if (backHistory.canGoBack()) {
            backHistory.navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
            XWalkNavigationItem item =
                    backHistory.getItemAt(backHistory.getCurrentIndex() - 1);
            addressBar.setAddressText(item.getTitle());
            navigationView.getMenu().getItem(tabManager.indexOfTab(browseView.getCurrentPage())).setTitle(item.getTitle());
        } else {
            goHome();
        }
    }

    /**
     * Loads the start page and resets the address text, drawer title and progress bar together.
     */
    private void goHome() {
        browseView.loadStartPage();
        resetAddressText();
        resetNavTitle();
        hideProgress();
    }

    /**
     * An already bookmarked url is only reported with a toast and stays bookmarked; otherwise the
     * page's title and url are added.
     */
    private void toggleBookmark() {
        LimWebView currentPage = browseView.getCurrentPage();
        String url = currentPage.getUrl();
        if (BookmarkManager.getInstance(this).isBookmarked(url)) {
            Toast.makeText(this, "已经收藏过了哦", Toast.LENGTH_SHORT).show();
        } else {
            BookmarkManager.getInstance(this).
                    addBookmark(currentPage.getTitle(), url);
            Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
        }
    }
}
