/*
 * Shows a detail about screen with the action bar hidden, filling its version label the same way
 * as the main about screen.
 */
package com.midatix.vpn.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.midatix.vpn.BuildConfig;
import com.midatix.vpn.R;
import com.midatix.vpn.app.BaseActivity;

public class AboutDetailActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initContentView() {
        hideActionbar();

        TextView version = (TextView)findViewById(R.id.version);

        // Produces text such as V9.0 from version name 9.0.
        version.setText("V"+BuildConfig.VERSION_NAME);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_about_detail;
    }


}
