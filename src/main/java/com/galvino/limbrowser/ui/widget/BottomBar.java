/*
 * Bottom toolbar that inflates five image buttons (back, forward, home, refresh, more) into
 * itself. Every tap is passed, together with the tapped view, to a single BottomBarListener, which
 * tells the buttons apart by view id.
 */
package com.galvino.limbrowser.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.galvino.limbrowser.R;

/**
 * 底部栏
 */

public class BottomBar extends LinearLayout implements View.OnClickListener {
    private ImageButton backButton, forwardButton, refreshButton, homeButton, moreButton;
    private BottomBarListener listener;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The buttons have to exist before bindListeners assigns click handlers to them.
        initViews(context);
        bindListeners();
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.inflate_bottombar, this, true);
        backButton = (ImageButton) findViewById(R.id.ib_back);
        forwardButton = (ImageButton) findViewById(R.id.ib_forward);
        homeButton = (ImageButton) findViewById(R.id.ib_home);
        refreshButton = (ImageButton) findViewById(R.id.ib_refresh);
        moreButton = (ImageButton) findViewById(R.id.ib_more);
    }

    @Override
    public void onClick(View v) {
        // When no listener is registered the tap is dropped rather than failing.
        if (listener != null)
            listener.onBottomBtnClick(v);
    }

    public void setOnBottomBarClickListener(BottomBarListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the raw button view, so the receiver compares v.getId() with the ib_ ids to know
     * which button was pressed.
     */
    public interface BottomBarListener {
        void onBottomBtnClick(View v);
    }
}
