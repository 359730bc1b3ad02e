package com.galvino.limbrowser.ui.activity;

import com.galvino.limbrowser.R;
import com.galvino.limbrowser.c.Record;
import com.galvino.limbrowser.db.HistoryDatabase;

import java.util.List;

/**
 * Lists visited pages, newest first. A tap returns the page's URL in the "url" extra.
 */
public class HistoryActivity extends RecordListActivity {

    @Override
    protected int getTitleId() {
        return R.string.history_title;
    }

    @Override
    protected List<Record> loadRecords() {
        return HistoryDatabase.getInstance(this).getHistory();
    }
}
