package com.galvino.limbrowser.ui.activity;

import android.content.Intent;
import android.view.View;

import com.galvino.limbrowser.R;
import com.galvino.limbrowser.c.Record;
import com.galvino.limbrowser.d.OnItemLongClickListener;
import com.galvino.limbrowser.data.BookmarkManager;

import java.util.List;

/**
 * Lists the bookmarks. A tap returns the bookmark's URL in the "url" extra; a long press opens
 * ModifyActivity for it, and the list is reloaded when that screen returns.
 */
public class BookmarkActivity extends RecordListActivity implements OnItemLongClickListener {

    @Override
    protected int getTitleId() {
        return R.string.bookmark_title;
    }

    @Override
    protected List<Record> loadRecords() {
        return BookmarkManager.getInstance(this).getBookmarks();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        adapter.setOnItemLongClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        adapter.setRecords(loadRecords());
    }

    @Override
    public boolean onItemLongClick(View v, int position) {
        Record record = adapter.getRecord(position);
        Intent intent = new Intent(this, ModifyActivity.class);
        intent.putExtra("title", record.title);
        intent.putExtra("url", record.url);
        intent.putExtra("tag", record.id);
        startActivityForResult(intent, 0);
        return true;
    }
}
