/*
 * A title bar view that inflates a fixed layout with a left icon and text, a centre text and a
 * right icon, and routes taps on the left area and the right icon. A left tap finishes the
 * attached activity if one was set, and otherwise goes to the click listener. A right tap goes to
 * the listener whenever one is set. Call setParentActivity before setLeftView, because setLeftView
 * reads the activity to decide whether the left text shows.
 */
package com.midatix.vpn.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midatix.vpn.R;

public class TitleLayout extends RelativeLayout implements View.OnClickListener {
    private ImageView leftView;
    private ImageView rightView;
    private Activity parentActivity;
    private TitleLayoutClickListener titleLayoutClickListener;
    private TextView leftTextView;
    private TextView centerTextView;
    private LinearLayout leftLayout;

    /**
     * The left text is shown only if a parent activity is already set, and setting the activity
     * later does not update it.
     */
    public void setLeftView(int resId) {
        if (parentActivity != null) {
            leftTextView.setVisibility(VISIBLE);
        } else {
            leftTextView.setVisibility(GONE);
        }
        leftView.setImageResource(resId);
    }

    public TitleLayout(Context context) {
        this(context, null);
    }

    public TitleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Inflates into this view itself, so the lookups below find ids inside the title layout. Click
     * handlers go on the left container and the right icon only.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.title_view_layout, this);
        leftView = (ImageView) findViewById(R.id.leftImage);
        leftTextView = (TextView) findViewById(R.id.leftTextView);
        centerTextView = (TextView) findViewById(R.id.centerTextView);
        rightView = (ImageView) findViewById(R.id.rightImage);
        leftLayout = (LinearLayout) findViewById(R.id.left_layout);
        leftLayout.setOnClickListener(this);
        rightView.setOnClickListener(this);
    }

    public void setCenterTextView(int resId) {
        centerTextView.setText(resId);
    }

    public void setRightView(int resId) {
        rightView.setImageResource(resId);
    }

    public void setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public void setTitleLayoutClickListener(TitleLayoutClickListener listener) {
        this.titleLayoutClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                // When an activity is set, the listener never hears left taps. Otherwise the
                // listener gets R.id.leftImage rather than the container's id, so callers match
                // image ids for both sides.
                if (parentActivity != null) {
                    parentActivity.finish();
                } else {
                    if (titleLayoutClickListener != null) {
                        titleLayoutClickListener.onTitleViewClick(R.id.leftImage);
                    }
                }
                break;
            case R.id.rightImage:
                if (titleLayoutClickListener != null) {
                    titleLayoutClickListener.onTitleViewClick(R.id.rightImage);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives R.id.leftImage or R.id.rightImage.
     */
    public interface TitleLayoutClickListener {
        void onTitleViewClick(int viewId);
    }
}
