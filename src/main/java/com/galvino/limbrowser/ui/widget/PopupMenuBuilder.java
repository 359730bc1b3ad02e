/*
 * Builds a popup menu. create inflates an empty container into a focusable, wrap-content
 * PopupWindow and gives it an animation, a background and, from Lollipop on, elevation. addItems
 * appends one row per title, and getPopupWindow measures the content so callers can read its size
 * before showing it. create must be called first, because the other methods use the window and
 * context it stores, and each builder method returns this so calls chain.
 */
package com.galvino.limbrowser.ui.widget;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvino.limbrowser.R;
import com.galvino.limbrowser.e.DensityUtil;

public class PopupMenuBuilder {
    private Context context;
    private PopupWindow popupWindow;
    private MenuItemClickListener itemClickListener;

    public PopupWindow getPopupWindow() {
        // Measuring with UNSPECIFIED gives the content its natural size, so the measured width and
        // height can be used for positioning before the window is shown.
        popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return popupWindow;
    }

    public PopupMenuBuilder create(Context context) {
        this.context = context;

        popupWindow = new PopupWindow(View.inflate(context, R.layout.inflate_lim_menu, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.MenuAnimation);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_menu));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            popupWindow.setElevation(DensityUtil.dpToPx(context, 2.0F));

        return this;
    }

    public PopupMenuBuilder setOnItemClickListener(MenuItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    /**
     * resources may be null for text-only rows. Otherwise it is indexed in step with titles, so it
     * needs at least titles.length entries.
     */
    public PopupMenuBuilder addItems(String[] titles, int[] resources) {
        LinearLayout layout = (LinearLayout) popupWindow.getContentView();
        for (int i = 0; i < titles.length; i++) {
            // Final copy of the loop index for the click handler, so each row reports its own
            // position.
            final int index = i;
            // Inflated against the layout to get fitting LayoutParams, but attached by the addView
            // call below.
            View view = LayoutInflater.from(context).inflate(R.layout.item_lim_menu, layout, false);
            TextView titleView = (TextView) view.findViewById(R.id.tv_title);
            titleView.setText(titles[index]);
            if (resources != null) {
                ImageView iconView = (ImageView) view.findViewById(R.id.iv_icon);
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(resources[index]);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a listener the tap does nothing and the popup stays open. With one,
                    // the listener runs first and then the window is dismissed.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(index);
                        popupWindow.dismiss();
                    }
                }
            });
            // Rows are appended after any existing ones, so a second addItems call extends the
            // menu.
            layout.addView(view);
        }
        return this;
    }

    public interface MenuItemClickListener {
        void onItemClick(int index);
    }
}
