/*
 * RecyclerView decoration that draws the theme's list divider between items. In a vertical list it
 * draws horizontal lines under the items; in a horizontal list it draws vertical lines to their
 * right. The constructor reads the drawable once from android.R.attr.listDivider. getItemOffsets
 * reserves the divider's intrinsic size after each item, and onDraw paints into that gap using
 * each child's current bounds and margins.
 */
package com.galvino.limbrowser.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    private Drawable divider;
    private int orientation;

    public DividerDecoration(Context context, int orientation) {
        // Reads the single listDivider attribute from the context's theme, so index 0 below refers
        // to that one entry.
        final TypedArray styledAttributes = context.obtainStyledAttributes(
                new int[]{android.R.attr.listDivider});
        divider = styledAttributes.getDrawable(0);
        // The TypedArray must be recycled after use; the drawable has already been taken out of
        // it.
        styledAttributes.recycle();
        // Only the two constants are accepted, so any other int fails here instead of falling into
        // the horizontal branch in onDraw.
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        // The line spans the list's width minus its horizontal padding; for example, width 1080
        // with 16px padding on each side gives x from 16 to 1064.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        // The loop stops one short of the child count, so no line is painted under the last
        // visible child.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            // The line starts just below the child's bottom margin: with bottom 200, margin 8 and
            // a 2px drawable it covers y from 208 to 210.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();

        // Here every visible child, including the last one, gets a line on its right.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            int left = child.getRight() + params.rightMargin;
            int right = left + divider.getIntrinsicWidth();

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        if (orientation == VERTICAL) {
            // Reserves room below each item (to its right in the horizontal case) equal to the
            // drawable's intrinsic size; this is the gap onDraw fills.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
