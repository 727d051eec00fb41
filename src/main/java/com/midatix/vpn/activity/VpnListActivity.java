/*
 * Lists VPN servers in two tabs, free (hlIndex 0) and VIP (hlIndex 1), using lists held by the
 * VpnConfigParser singleton. The presenter fetches configuration on every resume, and again when
 * the right action-bar icon is tapped while no load is running. Its callbacks post messages to the
 * handler, which swaps the action-bar icon or refreshes the adapter with the list for the selected
 * tab. Tabs switch in onTouch: the pressed tint shows on touch down, and the switch happens on
 * release or cancel. Picking a row saves that config and returns to MainActivity, except that VIP
 * rows send non-VIP users to VipPayActivity.
 */
package com.midatix.vpn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.midatix.vpn.R;
import com.midatix.vpn.adapter.VpnListAdapter;
import com.midatix.vpn.app.BaseActivity;
import com.midatix.vpn.bean.VpnConfig;
import com.midatix.vpn.contract.LoadVpnConfigContract;
import com.midatix.vpn.presenter.LoadVpnConfigPresenterImpl;
import com.midatix.vpn.utils.Utils;
import com.midatix.vpn.utils.VpnConfigParser;
import com.midatix.vpn.view.RecycleViewDivider;
import com.midatix.vpn.view.TitleLayout;
import com.midatix.vpn.view.WrapContentLinearLayoutManager;

import java.util.List;

public class VpnListActivity extends BaseActivity implements View.OnTouchListener,
        VpnListAdapter.OnItemClickListener, TitleLayout.TitleLayoutClickListener,
        LoadVpnConfigContract.View{
    /**
     * Message ids used to move presenter callbacks onto the handler's thread, where the views are
     * updated.
     */
    private static final int LOAD_COMPLETED_MSG_ID = 514;
    private static final int SHOW_ERRMSG_MSG_ID = 513;
    private static final int SHOW_LOADING_MSG_ID = 512;

    private Button tabItem0;
    private Button tabItem1;
    private RecyclerView vpnRecyclerView;
    /**
     * Selected tab: 0 means the free list and 1 means the VIP list; it decides which list loads
     * and how item positions are resolved.
     */
    private int hlIndex = 0;
    private VpnListAdapter vpnListAdapter;
    private LoadVpnConfigContract.Presenter presenter;

    /**
     * Created during construction, so it handles messages on the thread that built the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_LOADING_MSG_ID:
                    // showLoading boxes its flag into msg.obj; true selects the cached icon, and
                    // false selects the autorenew icon.
                    boolean pullToRefresh = (Boolean) msg.obj;
                    if (pullToRefresh) {
                        getCustomActionbar().setRightView(R.drawable.ic_cached_white_24dp);
                    } else {
                        getCustomActionbar().setRightView(R.drawable.ic_autorenew_white_24dp);
                    }
                    break;

                case LOAD_COMPLETED_MSG_ID:
                    // After a load, only the list for the currently selected tab is pushed to the
                    // adapter.
                    if (hlIndex == 0) {
                        updateDataChanged(VpnConfigParser.getInstance().getFreeVpnList());
                    } else if (hlIndex == 1) {
                        updateDataChanged(VpnConfigParser.getInstance().getVipVpnList());
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showActionbar();
        getCustomActionbar().setLeftView(R.drawable.ic_ab_back_material);
        getCustomActionbar().setCenterTextView(R.string.choose);
        getCustomActionbar().setRightView(R.drawable.ic_autorenew_white_24dp);
        getCustomActionbar().setTitleLayoutClickListener(this);
        presenter = new LoadVpnConfigPresenterImpl(this);
        // The adapter starts on the free list to match the initial hlIndex of 0, and receives the
        // saved config from Utils.
        vpnListAdapter = new VpnListAdapter(this, VpnConfigParser.getInstance().getFreeVpnList(),
                Utils.getCurUsingVpnConfig(), this);
        if (vpnListAdapter != null) {
            vpnRecyclerView.setAdapter(vpnListAdapter);
            vpnListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initContentView() {
        tabItem0 = (Button) findViewById(R.id.tab_item0);
        tabItem1 = (Button) findViewById(R.id.tab_item1);
        vpnRecyclerView = (RecyclerView)findViewById(R.id.vpn_list);
        tabItem0.setOnTouchListener(this);
        tabItem1.setOnTouchListener(this);
        tabItem0.setBackgroundResource(R.drawable.tab_radius_left);
        tabItem1.setBackgroundResource(android.R.color.transparent);
        tabItem0.setTextColor(getResources().getColor(android.R.color.white));
        tabItem1.setTextColor(getResources().getColor(R.color.tab_color));
        vpnRecyclerView = (RecyclerView)findViewById(R.id.vpn_list);
        vpnRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        vpnRecyclerView.setItemAnimator(new DefaultItemAnimator());
        vpnRecyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A reload on every resume keeps the list current after returning from other screens.
        presenter.load("https://server.example/android.json", true);
    }

    /**
     * Swaps the list on the existing adapter, reattaches it and notifies, so the whole list
     * redraws.
     */
    private void updateDataChanged(List<VpnConfig> vpnConfigList) {
        if (vpnListAdapter != null) {
            vpnListAdapter.setVpnConfigList(vpnConfigList);
            vpnRecyclerView.setAdapter(vpnListAdapter);
            vpnListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.vpn_list_layout;
    }

    /**
     * Both tab buttons route here. Returning true consumes the event; an unrelated view returns
     * false.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean isCallBack = false;
        if (view.getId() == R.id.tab_item0) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // A press on the tab that is already selected returns false at once, with no tint
                // and no reload.
                if (hlIndex == 0) {
                    return isCallBack;
                }
                tabItem0.setBackgroundResource(R.color.tab_color_20);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL
                    || motionEvent.getAction() == MotionEvent.ACTION_UP) {
                tabItem0.setBackgroundResource(R.drawable.tab_radius_left);
                tabItem1.setBackgroundResource(android.R.color.transparent);
                tabItem0.setTextColor(getResources().getColor(android.R.color.white));
                tabItem1.setTextColor(getResources().getColor(R.color.tab_color));
                hlIndex = 0;
                updateDataChanged(VpnConfigParser.getInstance().getFreeVpnList());
            }
            isCallBack = true;
        } else if (view.getId() == R.id.tab_item1) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (hlIndex == 1) {
                    return isCallBack;
                }
                tabItem1.setBackgroundResource(R.color.tab_color_20);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL
                    || motionEvent.getAction() == MotionEvent.ACTION_UP) {
                tabItem1.setBackgroundResource(R.drawable.tab_radius_right);
                tabItem0.setBackgroundResource(android.R.color.transparent);
                tabItem1.setTextColor(getResources().getColor(android.R.color.white));
                tabItem0.setTextColor(getResources().getColor(R.color.tab_color));
                hlIndex = 1;
                updateDataChanged(VpnConfigParser.getInstance().getVipVpnList());
            }
            isCallBack = true;
        }
        return isCallBack;
    }

    @Override
    public void onItemClick(int position) {
        VpnConfig curUsingVpnConfig = null;
        if (hlIndex == 0) {
            if (VpnConfigParser.getInstance().getFreeVpnList().size() > 0) {
                curUsingVpnConfig = VpnConfigParser.getInstance().getFreeVpnList().get(position);
            }
        } else if (hlIndex == 1) {
            // Non-VIP users on the VIP tab are sent to the payment screen, and this activity stays
            // open.
            if (!Utils.isVip()) {
                Intent gotoVipPay = new Intent(this, VipPayActivity.class);
                gotoVipPay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(gotoVipPay);
                return;
            }
            if (VpnConfigParser.getInstance().getVipVpnList().size() > 0) {
                curUsingVpnConfig = VpnConfigParser.getInstance().getVipVpnList().get(position);
            }
        }

        // With no config chosen, nothing is saved, yet the app still returns to the main screen.
        if (curUsingVpnConfig != null) {
            Utils.saveCurUsingVpnConfig(curUsingVpnConfig);
        }

        Intent gotoMain = new Intent(this, MainActivity.class);
        gotoMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(gotoMain);
        finish();
    }

    @Override
    public void onTitleViewClick(int viewId) {
        // The right icon reloads only when the presenter is idle; any other title view acts as
        // back.
        if (viewId == R.id.rightImage) {
            if (!presenter.isLoading()) {
                presenter.load("https://server.example/android.json", true);
            }
        } else {
            gotoBack();
        }
    }

    private void gotoBack() {
        Intent gotoMain = new Intent(this, MainActivity.class);
        // The "no_connect" extra separates a plain back navigation from choosing a server in
        // onItemClick.
        gotoMain.putExtra("no_connect", true);
        gotoMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(gotoMain);
        finish();
    }

    @Override
    public void onBackPressed() {
        gotoBack();
    }

    @Override
    public void onLoad() {
        // Parsing runs on the caller's thread; only the adapter refresh is handed to the handler.
        Utils.parserJsonline();
        handler.sendEmptyMessage(LOAD_COMPLETED_MSG_ID);
    }

    @Override
    public void showLoading(boolean pullToRefresh) {
        Message message = handler.obtainMessage(SHOW_LOADING_MSG_ID);
        message.obj = pullToRefresh;
        handler.sendMessage(message);
    }

    @Override
    public void showErrorMessage() {
        Message message = handler.obtainMessage(SHOW_ERRMSG_MSG_ID);
        handler.sendMessage(message);
    }

    @Override
    protected void onDestroy() {
        // The presenter is stopped and queued messages are removed, so no handler work touches
        // this activity's views after it is destroyed.
        presenter.onDestroy();
        handler.removeMessages(LOAD_COMPLETED_MSG_ID);
        handler.removeMessages(SHOW_LOADING_MSG_ID);
        handler.removeMessages(SHOW_ERRMSG_MSG_ID);
        super.onDestroy();
    }
}
