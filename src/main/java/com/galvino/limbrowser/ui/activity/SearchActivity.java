/*
 * Collects a url or search text and hands it back to the screen that started it. The field is
 * prefilled from the url extra, shortcut text buttons insert their text at the caret, and two
 * arrow buttons move the caret. On the keyboard search action, the input becomes either a direct
 * url or the configured search prefix plus the encoded input. That string is set as the result
 * under the url extra, and the screen closes without animation.
 */
package com.galvino.limbrowser.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvino.limbrowser.R;
import com.galvino.limbrowser.e.ClipboardHelper;
import com.galvino.limbrowser.e.Prefs;

public class SearchActivity extends BaseActivity implements View.OnClickListener,
        EditText.OnEditorActionListener {

    private TextView wwwText;
    private TextView slashText;
    private TextView pointText;
    private TextView comText;
    private TextView cnText;
    private ImageView lastButton;
    private ImageView nextButton;
    private EditText keywordInput;

    /**
     * Url prefix that encoded search input is appended to; it is read in initData.
     */
    private String searchEngine;

    public String encodeKeyword(String keyword) {
        return ClipboardHelper.encode(keyword);
    }

    public void clickOther(View view) {
        onBackPressed();
    }

    public void deleteAll(View view) {
        if (!TextUtils.isEmpty(keywordInput.getText())) {
            keywordInput.setText("");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Disables the closing transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initViews() {
        wwwText = (TextView) findViewById(R.id.tv_www);
        slashText = (TextView) findViewById(R.id.tv_slash);
        pointText = (TextView) findViewById(R.id.tv_point);
        comText = (TextView) findViewById(R.id.tv_com);
        cnText = (TextView) findViewById(R.id.tv_cn);
        lastButton = (ImageView) findViewById(R.id.iv_last);
        nextButton = (ImageView) findViewById(R.id.iv_next);
        keywordInput = (EditText) findViewById(R.id.et_keyword);
    }

    @Override
    protected void initListeners() {
        wwwText.setOnClickListener(this);
        slashText.setOnClickListener(this);
        pointText.setOnClickListener(this);
        comText.setOnClickListener(this);
        cnText.setOnClickListener(this);
        lastButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        keywordInput.setOnEditorActionListener(this);
    }

    @Override
    protected void initData() {
        String urlFromMain = getIntent().getStringExtra("url");
        // A url pointing into android_asset isn't shown; any other url is prefilled fully
        // selected, so typing replaces it.
        if (!urlFromMain.contains("android_asset")) {
            keywordInput.setText(urlFromMain);
            keywordInput.selectAll();
        }
        String searchPrefs =
                Prefs.getString(this, "search_engine", "https://m.baidu.com/s?wd=");
        // The value -1 selects a custom engine stored under custom_search; both lookups fall back
        // to the same default prefix.
        if ("-1".equals(searchPrefs)) {
            searchEngine =
                    Prefs.getString(this, "custom_search", "https://m.baidu.com/s?wd=");
        } else {
            searchEngine = searchPrefs;
        }
    }

    @Override
    public void onClick(View v) {
        int caretIndex = keywordInput.getSelectionStart();
        // Only the shortcut TextViews survive the cast and insert their text at the caret; the
        // arrow ImageViews throw ClassCastException and move the caret one place, stopping at
        // either end of the text.
        try {
            TextView textView = (TextView) v;
            keywordInput.getText().insert(caretIndex, textView.getText());
        } catch (ClassCastException e) {
            switch (v.getId()) {
                case R.id.iv_last:
                    if (caretIndex >= 1) {
                        keywordInput.setSelection(caretIndex - 1);
                    }
                    break;
                case R.id.iv_next:
                    if (caretIndex <= keywordInput.length() - 1) {
                        keywordInput.setSelection(caretIndex + 1);
                    }
                    break;
            }
        }
    }
    
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String input = v.getText().toString();
            if (input.contains(" ")) {
                returnUrl(searchEngine + encodeKeyword(input));
            } else if (input.lastIndexOf(".") == -1) {
                returnUrl(searchEngine + encodeKeyword(input));
            } else {
                int lastIndexOfPoint = input.lastIndexOf(".");
                if (input.length() - (lastIndexOfPoint + 1) >= 2) {
                    if (input.matches("[a-zA-z]+://[\\S]*")) {
                        returnUrl(input);
                    } else {
                        returnUrl("http://" + input);
                    }
                } else {
                    if (isNumeric(input.substring(lastIndexOfPoint + 1))) {
                        returnUrl("http://" + input);
                    } else {
                        returnUrl(searchEngine + encodeKeyword(input));
                    }
                }
            }
            // Closing after the result is set delivers it to the caller's onActivityResult.
            onBackPressed();
            return true;
        }
        return false;
    }

    private void returnUrl(String url) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        // Result code 0 is set; the caller reads only the url extra.
        super.setResult(0, intent);
    }

    /**
     * Numeric means parseable as an int, so an empty string or one beyond int range counts as not
     * numeric.
     */
    private boolean isNumeric(String str) {
        boolean result;
        try {
            Integer.parseInt(str);
            result = true;
        } catch (NumberFormatException e) {
            result = false;
        }
        return result;
    }
}
