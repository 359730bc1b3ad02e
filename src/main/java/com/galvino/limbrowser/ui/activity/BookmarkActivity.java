package com.galvino.limbrowser.ui.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.galvino.limbrowser.R;
import com.galvino.limbrowser.c.Record;
import com.galvino.limbrowser.d.OnItemLongClickListener;
import com.galvino.limbrowser.d.OnViewHolderClickListener;
import com.galvino.limbrowser.data.BookmarkManager;
import com.galvino.limbrowser.ui.adapter.RecordAdapter;
import com.galvino.limbrowser.ui.widget.DividerDecoration;

/**
 * Lists the bookmarks. A tap returns the bookmark's URL in the "url" extra; a long press opens
 * ModifyActivity for it, and the list is reloaded when that screen returns.
 */
public class BookmarkActivity extends BaseActivity implements OnViewHolderClickListener,
        OnItemLongClickListener {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private RecordAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bookmark;
    }

    @Override
    protected void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.rv_records);
        adapter = new RecordAdapter();
    }

    @Override
    protected void initListeners() {
        adapter.setOnViewHolderClickListener(this);
        adapter.setOnItemLongClickListener(this);
    }

    @Override
    protected void initData() {
        toolbar.setTitle(R.string.bookmark_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, DividerDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        loadBookmarks();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loadBookmarks();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return true;
    }

    @Override
    public void onViewHolderClick(RecyclerView.ViewHolder viewHolder) {
        Record record = adapter.getRecord(viewHolder.getAdapterPosition());
        Intent intent = new Intent();
        intent.putExtra("url", record.value);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onItemLongClick(View v, int position) {
        Record record = adapter.getRecord(position);
        Intent intent = new Intent(this, ModifyActivity.class);
        intent.putExtra("title", record.label);
        intent.putExtra("url", record.value);
        intent.putExtra("tag", record.code);
        startActivityForResult(intent, 0);
        return true;
    }

    private void loadBookmarks() {
        adapter.setRecords(BookmarkManager.getInstance(this).getBookmarks());
    }
}
