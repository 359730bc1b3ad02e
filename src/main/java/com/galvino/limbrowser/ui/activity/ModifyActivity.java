/*
 * Edits one bookmark. The title and url arrive as intent extras and fill two text fields, and
 * leaving by back or the toolbar up arrow writes the edited values back through BookmarkManager.
 */
package com.galvino.limbrowser.ui.activity;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;

import com.galvino.limbrowser.R;
import com.galvino.limbrowser.data.BookmarkManager;

public class ModifyActivity extends BaseActivity {

    private Toolbar toolbar;
    private EditText titleInput;
    private EditText urlInput;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify;
    }

    @Override
    protected void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleInput = (EditText) findViewById(R.id.et_title);
        urlInput = (EditText) findViewById(R.id.et_url);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        toolbar.setTitle(R.string.modify_bookmark);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        titleInput.setText(title);
        // Puts the caret after the prefilled title.
        titleInput.setSelection(title.length());
        urlInput.setText(intent.getStringExtra("url"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow acts, but every item is reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The tag extra picks the bookmark for updateBookmark and is also sent back as the result
        // code; without it (-1) nothing is saved and no result is set.
        int tag = getIntent().getIntExtra("tag", -1);
        if (tag != -1) {
            BookmarkManager.getInstance(this).
                    updateBookmark(tag, titleInput.getText().toString(), urlInput.getText().toString());
            setResult(tag, null);
        }
        super.onBackPressed();
    }
}
