package com.galvino.limbrowser.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A drawer button that shows its icon (a compound drawable) above its word.
 */
public class IconButton extends TextView {

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
