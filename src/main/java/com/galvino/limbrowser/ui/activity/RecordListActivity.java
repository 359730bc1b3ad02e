/*
 * Shared list screen for records, built in BaseActivity's order. initViews finds the toolbar and
 * list and makes the adapter, initListeners wires the tap listener, and initData sets up the
 * action bar and fills the adapter from the subclass's loadRecords. A tapped row ends the screen
 * with RESULT_OK and that record's URL, for whichever activity started it for a result.
 */
package com.galvino.limbrowser.ui.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.galvino.limbrowser.R;
import com.galvino.limbrowser.c.Record;
import com.galvino.limbrowser.d.OnViewHolderClickListener;
import com.galvino.limbrowser.ui.adapter.RecordAdapter;
import com.galvino.limbrowser.ui.widget.DividerDecoration;

import java.util.List;

/**
 * A list of records under a Toolbar, as the bookmark and history screens show them. A tap returns
 * the record's URL in the "url" extra.
 */
public abstract class RecordListActivity extends BaseActivity implements OnViewHolderClickListener {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    protected RecordAdapter adapter;

    protected abstract int getTitleId();

    protected abstract List<Record> loadRecords();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_records;
    }

    @Override
    protected void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.rv_records);
        // The adapter is made here, before initListeners runs, so subclasses that override
        // initListeners can attach their own listeners to it.
        adapter = new RecordAdapter();
    }

    @Override
    protected void initListeners() {
        adapter.setOnViewHolderClickListener(this);
    }

    @Override
    protected void initData() {
        toolbar.setTitle(getTitleId());
        setSupportActionBar(toolbar);
        // This comes after setSupportActionBar, which makes the toolbar the action bar that this
        // call styles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, DividerDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        adapter.setRecords(loadRecords());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This is the only case; every item, handled or not, is reported as consumed by
                // the return below.
                onBackPressed();
        }
        return true;
    }

    @Override
    public void onViewHolderClick(RecyclerView.ViewHolder viewHolder) {
        // getAdapterPosition gives the holder's current row, which indexes the adapter's record
        // list.
        Record record = adapter.getRecord(viewHolder.getAdapterPosition());
        Intent intent = new Intent();
        intent.putExtra("url", record.url);
        setResult(RESULT_OK, intent);
        finish();
    }
}
