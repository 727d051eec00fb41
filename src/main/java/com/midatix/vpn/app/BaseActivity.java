/*
 * Base activity that builds each screen in code: a vertical LinearLayout holding a TitleLayout
 * and, below it, the layout named by the subclass's getContentViewId. onCreate then calls
 * initContentView, so subclasses look up their views there, after the content exists. The title
 * bar can be fetched, hidden or shown.
 */
package com.midatix.vpn.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.midatix.vpn.view.TitleLayout;

/**
 * Lays out the title bar above the subclass's content layout.
 */
public abstract class BaseActivity extends Activity {
    private TitleLayout titleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        titleLayout = new TitleLayout(this);
        rootLayout.addView(titleLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Passing rootLayout as the root attaches the inflated views to it, after the title bar.
        LayoutInflater.from(this).inflate(getContentViewId(), rootLayout);
        setContentView(rootLayout);
        initContentView();
    }

    protected abstract void initContentView();

    protected abstract int getContentViewId();

    public TitleLayout getCustomActionbar() {
        return titleLayout;
    }

    public void hideActionbar() {
        titleLayout.setVisibility(View.GONE);
    }

    public void showActionbar() {
        titleLayout.setVisibility(View.VISIBLE);
    }
}
