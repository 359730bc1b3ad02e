/*
 * Callback for a long press on a view at a list position, returning a boolean.
 */
package com.galvino.limbrowser.d;

import android.view.View;

public interface OnItemLongClickListener {
    public boolean onItemLongClick(View v, int position);
}
