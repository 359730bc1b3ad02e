package com.galvino.limbrowser.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Builds every screen in one order: window, layout, views, status bar, listeners, data. The status
 * bar comes after the views, since a screen may style it through a view that initViews finds.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(getLayoutId());
        initViews();
        initStatusBar();
        initListeners();
        initData();
    }

    protected void initWindow() {
    }

    protected void initStatusBar() {
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initListeners();

    protected abstract void initData();
}
