/*
 * Callback that receives the RecyclerView view holder that was clicked.
 */
package com.galvino.limbrowser.d;

import android.support.v7.widget.RecyclerView;

public interface OnViewHolderClickListener {
    public void onViewHolderClick(RecyclerView.ViewHolder viewHolder);
}
