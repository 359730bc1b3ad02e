/*
 * Custom top bar that inflates its own layout into itself and keeps references to a title text, a
 * menu button, a clickable address area and a load progress bar. Taps on the address area and on
 * the menu button go to one registered AddressBarListener. The hosting screen sets the title
 * through setAddressText and drives the progress bar returned by getProgressBar. The listener has
 * to be registered before the user can tap, because onClick calls it directly.
 */
package com.galvino.limbrowser.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvino.limbrowser.R;

/**
 * 地址栏
 */

public class AddressBar extends FrameLayout implements View.OnClickListener {
    private LinearLayout addressLayout;
    private ImageButton menuButton;
    private TextView titleView;
    private ProgressBar progressBar;
    private AddressBarListener listener;

    public AddressBar(Context context) {
        this(context, null);
    }

    public AddressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must run before bindListeners, because the views it wires are only found once
        // the layout is attached to this view.
        initViews(context);
        bindListeners();
    }

    private void bindListeners() {
        menuButton.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
    }

    private void initViews(Context context) {
        // With attachToRoot set to true, the inflated layout becomes a child of this FrameLayout,
        // so the findViewById calls below search it.
        LayoutInflater.from(context).inflate(R.layout.inflate_addressbar, this, true);
        menuButton = (ImageButton) findViewById(R.id.ib_address_menu);
        titleView = (TextView) findViewById(R.id.tv_address_title);
        addressLayout = (LinearLayout) findViewById(R.id.ll_addressbar);
        progressBar = (ProgressBar) findViewById(R.id.load_progress);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public void onClick(View v) {
        // Only the two views wired in bindListeners reach this method, and they are told apart by
        // id.
        switch (v.getId()) {
            case R.id.ll_addressbar:
                listener.onTitleClick();
                break;

            case R.id.ib_address_menu:
                listener.onMenuClick();
                break;
        }
    }

    public void setAddressText(String text) {
        this.titleView.setText(text);
    }

    public void setOnAddressBarClickListener(AddressBarListener listener) {
        this.listener = listener;
    }

    public interface AddressBarListener {
        void onTitleClick();

        void onMenuClick();
    }
}
