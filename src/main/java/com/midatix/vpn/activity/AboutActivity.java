/*
 * Shows an about screen with the app version and five tappable labels, routing each tap through
 * one click handler. In initContentView the activity registers itself as the listener for every
 * label, and onClick picks an action by view id: opening a web page in a browser, composing an
 * email through a chooser, opening the app's store listing, or starting the detail screen.
 */
package com.midatix.vpn.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.midatix.vpn.BuildConfig;
import com.midatix.vpn.R;
import com.midatix.vpn.app.BaseActivity;
import com.midatix.vpn.utils.Utils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initContentView() {
        getCustomActionbar().setParentActivity(this);

        TextView privacy = (TextView)findViewById(R.id.privacy);
        TextView tos = (TextView)findViewById(R.id.tos);
        TextView support = (TextView)findViewById(R.id.support);
        TextView feedback = (TextView)findViewById(R.id.feedback);
        TextView about = (TextView)findViewById(R.id.about);
        TextView version = (TextView)findViewById(R.id.version);

        // Prefixes the version name with V, so version name 9.0 shows as V9.0.
        version.setText("V"+BuildConfig.VERSION_NAME);

        privacy.setOnClickListener(this);
        tos.setOnClickListener(this);
        support.setOnClickListener(this);
        feedback.setOnClickListener(this);
        about.setOnClickListener(this);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_aboout;
    }

    public void onPrivacyPolicy(View v) {
        Utils.startBrowser(this, "http://www.sample-apps.example");
    }

    public void onTermsService(View v) {
        Utils.startBrowser(this, "http://www.sample-apps.example");
    }

    public void onFeedback(View v) {
            Uri uri = Uri.parse("mailto:support@mail.example");
            // Wraps the send intent in a chooser so the user picks which mail app handles it.
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, uri), "Please choose:"));
    }

    public void onSupportVpn(View v) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=" + getPackageName()));
            // Checks that some installed app can handle the store link before starting it, because
            // startActivity throws ActivityNotFoundException when nothing resolves; without a
            // match a toast is shown instead.
            if (i.resolveActivity(getPackageManager()) != null) {
                startActivity(i);
            }else{
                Utils.showToast(this, "Not found App Store.");
            }
    }

    public void onAbout(View v){
        Intent i = new Intent(this, AboutDetailActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    @Override
    public void onClick(View v){
        // A view id other than the five registered labels falls through with no action.
        switch (v.getId()){
            case R.id.privacy:
                onPrivacyPolicy(v);
                break;
            case R.id.tos:
                onTermsService(v);
                break;
            case R.id.feedback:
                onFeedback(v);
                break;
            case R.id.support:
                onSupportVpn(v);
                break;
            case R.id.about:
                onAbout(v);
                break;
        }
    }
}
