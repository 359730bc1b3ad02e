/*
 * Drives the search screen under Robolectric, alone and as the address bar's partner in
 * MainActivity. One test follows the whole round trip: MainActivity starts SearchActivity for a
 * result with the current URL in the "url" extra, the shortcut buttons edit the keyword box, the
 * search action finishes with a "url" result, and MainActivity loads that URL in its tab. The
 * other test feeds single inputs through the search action and checks which become addresses and
 * which become search URLs, including a custom engine set through the default preferences file.
 */
package com.galvino.limbrowser.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.galvino.limbrowser.R;
import com.galvino.limbrowser.ui.widget.BrowseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * setup() runs the whole launch lifecycle, so the layout and its views exist before the test
     * touches them.
     */
    private SearchActivity open(Intent intent) {
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /**
     * Types the input, fires the IME search action, and returns the URL the activity hands back;
     * it fails if the activity does not finish.
     */
    private String search(String input) {
        SearchActivity search = open(new Intent().putExtra("url", "file:///android_asset/home/index.html"));
        EditText keyword = (EditText) search.findViewById(R.id.et_keyword);
        keyword.setText(input);
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(search.isFinishing());
        return shadowOf(search).getResultIntent().getStringExtra("url");
    }

    @Test
    public void addressBarOpensSearchWhoseAnswerTheTabLoads() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("OPEN", "http://127.0.0.1:9/page")).setup().get();
        main.findViewById(R.id.ll_addressbar).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("http://127.0.0.1:9/page", started.intent.getStringExtra("url"));

        // The intent MainActivity started is reused as is, so the screen sees exactly the extras a
        // real launch would carry.
        SearchActivity search = open(started.intent);
        EditText keyword = (EditText) search.findViewById(R.id.et_keyword);
        assertEquals("http://127.0.0.1:9/page", keyword.getText().toString());
        search.deleteAll(null);
        assertEquals("", keyword.getText().toString());
        search.findViewById(R.id.tv_www).performClick();
        keyword.append("example");
        search.findViewById(R.id.tv_cn).performClick();
        search.findViewById(R.id.iv_last).performClick();
        search.findViewById(R.id.iv_last).performClick();
        search.findViewById(R.id.iv_last).performClick();
        search.findViewById(R.id.tv_com).performClick();
        search.findViewById(R.id.iv_next).performClick();
        search.findViewById(R.id.tv_slash).performClick();
        search.findViewById(R.id.tv_point).performClick();
        assertEquals("www.example.com./.cn", keyword.getText().toString());
        keyword.setText("127.0.0.1:9/found");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // Hands the finished screen's result back to MainActivity, as the system would on return.
        shadowOf(main).receiveResult(started.intent, 0, shadowOf(search).getResultIntent());
        assertEquals("http://127.0.0.1:9/found",
                ((BrowseView) main.findViewById(R.id.browse_view)).getCurrentPage().getUrl());

        SearchActivity fromStartPage = open(new Intent().putExtra("url", "file:///android_asset/home/index.html"));
        assertEquals("", ((EditText) fromStartPage.findViewById(R.id.et_keyword)).getText().toString());
        fromStartPage.clickOther(null);
        assertTrue(fromStartPage.isFinishing());
    }

    @Test
    public void searchActionTellsUrlsFromSearches() {
        assertEquals("https://m.baidu.com/s?wd=a+b.com", search("a b.com"));
        assertEquals("https://m.baidu.com/s?wd=hello", search("hello"));
        assertEquals("ftp://files.org/x", search("ftp://files.org/x"));
        assertEquals("http://example.com", search("example.com"));
        assertEquals("http://10.1", search("10.1"));
        assertEquals("https://m.baidu.com/s?wd=v1.x", search("v1.x"));

        // Writing the default preferences file with commit() makes the change visible before the
        // next search; "-1" selects the custom prefix.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.galvino.limbrowser_preferences",
                Context.MODE_PRIVATE).edit().putString("search_engine", "-1")
                .putString("custom_search", "http://127.0.0.1:9/?q=").commit();
        // The non-ASCII word is appended to the custom prefix percent-encoded as its UTF-8 bytes.
        assertEquals("http://127.0.0.1:9/?q=%E6%90%9C", search("搜"));
    }
}
