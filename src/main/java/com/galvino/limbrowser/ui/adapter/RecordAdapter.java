/*
 * Binds a list of records to RecyclerView rows inflated from item_record, each showing a title and
 * a URL. setRecords swaps the whole list and redraws every row. Each holder routes taps and long
 * presses to listeners that the owning screen registers. That screen then reads the record back by
 * position through getRecord.
 */
package com.galvino.limbrowser.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvino.limbrowser.R;
import com.galvino.limbrowser.c.Record;
import com.galvino.limbrowser.d.OnItemLongClickListener;
import com.galvino.limbrowser.d.OnViewHolderClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the bookmark and history lists: each shows a record's title over its URL. A tap hands
 * the holder to the click listener, a long press its position.
 */
public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.RecordHolder> {

    /**
     * Starts empty, so getItemCount is zero before the first setRecords. setRecords keeps the list
     * it is given rather than copying it.
     */
    private List<Record> records = new ArrayList<>();
    private OnViewHolderClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public void setRecords(List<Record> records) {
        this.records = records;
        // A full refresh, since the new list may differ from the old in length and order.
        notifyDataSetChanged();
    }

    public Record getRecord(int position) {
        return records.get(position);
    }

    public void setOnViewHolderClickListener(OnViewHolderClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the parent only supplies layout params and the RecyclerView
        // adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record, parent, false);
        return new RecordHolder(view);
    }

    @Override
    public void onBindViewHolder(RecordHolder holder, int position) {
        Record record = records.get(position);
        holder.titleText.setText(record.title);
        holder.urlText.setText(record.url);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    class RecordHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {

        TextView titleText;
        TextView urlText;

        RecordHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            urlText = (TextView) itemView.findViewById(R.id.tv_url);
            // Listeners are set once per holder, not per bind. The holder reads its position at
            // click time, so a recycled holder reports its current row.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Without a registered listener, a tap does nothing.
            if (clickListener != null) {
                clickListener.onViewHolderClick(this);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns false, leaving the press unconsumed, when no long-press listener is set or
            // the listener declines it.
            return longClickListener != null
                    && longClickListener.onItemLongClick(v, getAdapterPosition());
        }
    }
}
