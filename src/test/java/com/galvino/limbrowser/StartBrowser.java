package com.galvino.limbrowser;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.widget.TextView;

import com.galvino.limbrowser.ui.activity.MainActivity;
import com.galvino.limbrowser.ui.widget.BrowseView;
import com.galvino.limbrowser.ui.widget.LimWebView;

import android.support.design.widget.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the browser as a user opens it: from the launcher, or with a VIEW intent for -Durl=...
 * Then it waits for the page and prints what the screen shows. Run it with
 * mvn -q test -Dtest=StartBrowser [-Durl=http://127.0.0.1:8000/]
 */
@RunWith(RobolectricTestRunner.class)
public class StartBrowser {

    @Test
    public void start() throws Exception {
        String url = System.getProperty("url");
        Intent intent = url == null || url.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        final LimWebView page = ((BrowseView) activity.findViewById(R.id.browse_view)).getCurrentPage();
        TestSupport.waitUntil(() -> page.getTitle() != null);

        System.out.println("Address bar: " + ((TextView) activity.findViewById(R.id.tv_address_title)).getText());
        Menu tabs = ((NavigationView) activity.findViewById(R.id.nav)).getMenu();
        for (int i = 0; i < tabs.size(); i++) {
            System.out.println("Tab " + i + ": " + tabs.getItem(i).getTitle()
                    + (tabs.getItem(i).isChecked() ? "  [checked]" : ""));
        }
        System.out.println("Page: " + page.getUrl());
        System.out.println("Page title: " + page.getTitle());
    }
}
