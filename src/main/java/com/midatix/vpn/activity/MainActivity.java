/*
 * Main VPN screen: shows the selected server line, connects or disconnects it through the OpenVPN
 * service, and mixes in interstitial and native ads plus rating and upgrade prompts. A Handler
 * sequences the background work: onCreate starts the server list load and a delayed rating prompt,
 * the presenter's onLoad posts MSG_LOAD_SERVER_LINE, and that step schedules
 * MSG_CHECK_NEW_VERSION, which can cancel the pending rating prompt. VpnStatus callbacks drive the
 * button text, colours and state icon through updateState. adsActionType is shared between the
 * connect path, the line switch and the ad close callback, so it decides what happens after an ad.
 */
package com.midatix.vpn.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.midatix.vpn.R;
import com.midatix.vpn.app.BaseActivity;
import com.midatix.vpn.bean.VpnConfig;
import com.midatix.vpn.contract.LoadVpnConfigContract;
import com.midatix.vpn.presenter.LoadVpnConfigPresenterImpl;
import com.midatix.vpn.utils.InterstitialAdManager;
import com.midatix.vpn.utils.Log;
import com.midatix.vpn.utils.Utils;
import com.midatix.vpn.utils.VpnConfigParser;
import com.midatix.vpn.view.EvaluateDialog;
import com.midatix.vpn.view.TitleLayout;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.Connection;
import de.blinkt.openvpn.core.OpenVPNManagement;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.IOException;

public class MainActivity extends BaseActivity implements TitleLayout.TitleLayoutClickListener,
        VpnStatus.StateListener, InterstitialAdManager.IAdsCloseListener, View.OnClickListener,
        LoadVpnConfigContract.View {
    /**
     * Handler message ids; onDestroy removes all three so no delayed step reaches a destroyed
     * activity.
     */
    private static final int MSG_POP_EVALUTE_ID = 256;
    private static final int MSG_LOAD_SERVER_LINE = 257;
    private static final int MSG_CHECK_NEW_VERSION = 258;

    /**
     * Values for adsActionType: the line switch runs only when an ad closes, while the connected
     * state shows an ad whenever the value is not SHOW_ADS_NONE_TYPE.
     */
    private static final int SWITCH_VPN_LINE_TYPE = 0;
    private static final int VPN_CONNECTED_TYPE = 1;
    private static final int SHOW_ADS_NONE_TYPE = -1;

    /**
     * Request code for the system VPN permission screen, also passed by launchVPN when it calls
     * onActivityResult directly.
     */
    private static final int START_VPN_PROFILE = 70;
    private ImageView vpnIcon;
    private TextView vpnName;
    private ImageView vpnConnStateView;
    private Button vpnConnButton;
    private LinearLayout linesLayout;
    private InterstitialAdManager interstitialAdManager;
    /**
     * Set by any root command in execeuteSUcmd that exits with 0; once true, launchVPN skips the
     * chown step.
     */
    private boolean mCmfixed = false;
    private int adsActionType = SHOW_ADS_NONE_TYPE;

    private boolean isVip = false;
    private NativeExpressAdView mAdView;
    private LinearLayout rootAdView;
    private View blank;
    private TextView cancelBnt;
    private TextView disconnectBnt;
    /**
     * True only after the native ad reports a load; while false, onResume rebuilds the ad overlay
     * and the overlay shows its blank placeholder.
     */
    private boolean isLoaded = false;
    /**
     * True while the disconnect overlay is attached; back presses and removeAdsView check it.
     */
    private boolean isPopDisplayAdsView = false;
    private VideoController mVideoController;
    /**
     * Set in onDestroy so delayed handler messages never open a dialog on a finishing activity.
     */
    private boolean isFinished = false;
    /**
     * Last level reported to updateState; onConnect reads it to tell a connect still in progress
     * from a settled state.
     */
    private VpnStatus.ConnectionStatus connectionStatus = VpnStatus.ConnectionStatus.UNKNOWN_LEVEL;
    private LoadVpnConfigContract.Presenter presenter;

    /**
     * Stays null until the bind in onResume completes, so stopVpn called before then only marks
     * the profile disconnected.
     */
    protected OpenVPNService mService;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            OpenVPNService.LocalBinder binder = (OpenVPNService.LocalBinder) service;
            mService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mService = null;
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_POP_EVALUTE_ID) {
                if (Utils.isExpire(MainActivity.this)) {
                    String expireflag = Utils.getExpireflag(MainActivity.this);
                    if (!expireflag.equals("like") && !isFinished) {
                        showEvalute();
                    }
                }
            } else if (msg.what == MSG_LOAD_SERVER_LINE) {
                // The line is refreshed only while the button reads connect, i.e. when not
                // connected or connecting.
                if (vpnConnButton.getText().equals(MainActivity.this.getString(R.string.connect))) {
                    VpnConfig vpnConfig = Utils.getCurUsingVpnConfig();
                    if (vpnConfig != null) {
                        // If the saved line is not in the free list, the first free entry replaces
                        // it and is saved; for example, saved "A" with free lines [B, C] becomes
                        // B. An empty list keeps the saved line.
                        if (VpnConfigParser.getInstance().getFreeVpnList().size() > 0) {
                            boolean isExit = false;
                            for (int index = 0; index < VpnConfigParser.getInstance().getFreeVpnList().size(); index++) {
                                if (vpnConfig.linename.equals(VpnConfigParser.getInstance().getFreeVpnList().
                                        get(index).linename)) {
                                    isExit = true;
                                    break;
                                }
                            }
                            if (!isExit) {
                                vpnConfig = VpnConfigParser.getInstance().getFreeVpnList().get(0);
                                Utils.saveCurUsingVpnConfig(vpnConfig);
                            }
                        }
                        vpnIcon.setImageResource(vpnConfig.getIconResource());
                        vpnName.setText(vpnConfig.linename);
                    }
                    // The version check is chained here, 5 seconds after the line refresh, so it
                    // runs only after the server list has loaded and only when the button reads
                    // connect.
                    handler.sendEmptyMessageDelayed(MSG_CHECK_NEW_VERSION, 5000);
                }
            } else if (msg.what == MSG_CHECK_NEW_VERSION) {
                if (Utils.isUpgrade()) {
                    // A pending upgrade cancels the pending rating prompt, so both dialogs never
                    // stack; declining the upgrade schedules the rating again.
                    handler.removeMessages(MSG_POP_EVALUTE_ID);
                    if (Utils.isUpgradeDue() && !isFinished) {
                        showUpdate();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interstitialAdManager = InterstitialAdManager.getInstance(this);
        interstitialAdManager.setCloseListener(this);
        isVip = Utils.isVip();
        // With neither extra set, any running VPN is stopped and a fresh connection started with
        // the current line; mService is still null here, so the stop only updates the profile.
        if (getIntent() != null) {
            boolean isSplash = getIntent().getBooleanExtra("splash", false);
            boolean no_connect = getIntent().getBooleanExtra("no_connect", false);
            updateUI();
            if (!isSplash && !no_connect) {
                stopVpn();
                launchVPN();
            }
        }
        // The rating prompt fires 10 seconds after start unless the upgrade check removes it
        // first.
        handler.sendEmptyMessageDelayed(MSG_POP_EVALUTE_ID, 10000);
        presenter = new LoadVpnConfigPresenterImpl(this);
        // The presenter reports success through onLoad, which drives the handler chain.
        presenter.load("https://servers.example/android.json", true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is added on every resume and removed only in onDestroy.
        VpnStatus.addStateListener(this);
        // Bind to the service
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction(OpenVPNService.START_SERVICE);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        // Interstitials are preloaded only for non-VIP users and only when none is ready.
        if (!interstitialAdManager.isAdsLoaded() && !isVip) {
            interstitialAdManager.loadAds();
        }
        // Until a native ad has loaded, each resume rebuilds the overlay view and requests a new
        // ad.
        if (!isLoaded)
            initNativeAdsView();
    }

    @Override
    public void onAdClosed() {
        // Only the line switch waits for the ad to close; the connected type needs nothing further
        // here.
        switch (adsActionType) {
            case SWITCH_VPN_LINE_TYPE:
                switchVpnLine();
                break;
        }
    }

    /**
     * Second step of the rating flow: Yes stores "like", which stops further rating prompts, and
     * opens the store page; No stores "none".
     */
    private void showFullStarEvaluateDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.like_layout, null, false);

        EvaluateDialog.Builder builder = new EvaluateDialog.Builder(this);
        builder.setTilte("Evalute")
                .setContentView(view);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Utils.setExpireflag(MainActivity.this, "like");
                Intent localIntent = new Intent(Intent.ACTION_VIEW);
                localIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
                // resolveActivity returns null when no app handles the market scheme, and a toast
                // is shown instead of starting an intent that would fail.
                if (localIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(localIntent);
                } else {
                    Utils.showToast(MainActivity.this, "Your system is not installed 'App Store' app.");
                }
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utils.setExpireflag(MainActivity.this, "none");
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * First step of the rating flow; Yes leads to the store dialog, No stores "none".
     */
    private void showEvalute() {
        EvaluateDialog.Builder builder = new EvaluateDialog.Builder(this);
        builder.setTilte("Evalute")
                .setMessage("Do you like VPN Hotspot ?");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showFullStarEvaluateDialog();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utils.setExpireflag(MainActivity.this, "none");
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Yes opens the store page and finishes this activity; No sets the upgrade-due flag and
     * reschedules the rating prompt for 10 seconds later.
     */
    private void showUpdate() {
        EvaluateDialog.Builder builder = new EvaluateDialog.Builder(this);
        builder.setTilte("Upgrade")
                .setMessage("New Version Available, Upgrade ?");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));

                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                    finish();
                } else {
                    Utils.showToast(MainActivity.this, "Not found App Store.");
                }
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Utils.setUpgradeDueFlag();
                handler.sendEmptyMessageDelayed(MSG_POP_EVALUTE_ID, 10000);
            }
        });

        builder.create().show();
    }


    /**
     * Removing any attached overlay first is needed because adding a view that already has a
     * parent throws. When no ad has loaded, the blank placeholder takes the ad's place.
     */
    private void displayNativeAds() {
        removeAdsView();

        if (!isLoaded) {
            mAdView.setVisibility(View.GONE);
            blank.setVisibility(View.VISIBLE);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.topMargin = (int) getResources().getDimension(R.dimen.activity_vertical_margin);
        params.bottomMargin = (int) getResources().getDimension(R.dimen.activity_vertical_margin);
        addContentView(rootAdView, params);

        isPopDisplayAdsView = true;
        // The connect button stays disabled until removeAdsView detaches the overlay, so
        // disconnect goes through the overlay's buttons.
        vpnConnButton.setEnabled(false);

    }

    /**
     * A VIP user disconnects directly; others get the ad overlay, whose disconnect button calls
     * stopVpn.
     */
    private void startOrStopVpn() {
        if (VpnStatus.isVPNActive()) {
            if (isVip)
                stopVpn();
            else
                displayNativeAds();
        } else {
            launchVPN();
        }
    }

    /**
     * Stops the tunnel only when the service is bound and has a management interface; the profile
     * is marked disconnected either way.
     */
    private void stopVpn() {
        ProfileManager.setConntectedVpnProfileDisconnected(this);
        if (mService != null && mService.getManagement() != null)
            mService.getManagement().stopVPN(false);

    }

    /**
     * Marking VPN_CONNECTED_TYPE here makes updateState show an interstitial when the connected
     * state arrives.
     */
    private void launchVPN() {
        adsActionType = VPN_CONNECTED_TYPE;

        // prepare returns an intent only when the user still has to grant VPN permission; null
        // means permission is already held.
        Intent intent = VpnService.prepare(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean usecm9fix = prefs.getBoolean("useCM9Fix", false);
        boolean loadTunModule = prefs.getBoolean("loadTunModule", false);

        // Optional root steps from preferences run before connecting; each call blocks until its
        // command exits.
        if (loadTunModule)
            execeuteSUcmd("insmod /system/lib/modules/tun.ko");

        if (usecm9fix && !mCmfixed)
            execeuteSUcmd("chown system /dev/tun");

        if (intent != null) {
            VpnStatus.updateStateString("USER_VPN_PERMISSION", "", R.string.state_user_vpn_permission,
                    VpnStatus.ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
            // Ask the user for VPN permission
            try {
                startActivityForResult(intent, START_VPN_PROFILE);
            } catch (ActivityNotFoundException ane) {
                VpnStatus.logError(R.string.no_vpn_support_image);
            }
        } else {
            // Permission already granted, so the result path runs at once as if the system screen
            // returned OK.
            onActivityResult(START_VPN_PROFILE, Activity.RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == START_VPN_PROFILE) {
            if (resultCode == Activity.RESULT_OK) {
                // The stored profile gets the selected server before launch; a missing profile
                // means no start.
                VpnProfile vpnProfile = swapVpnProfile();
                if (vpnProfile != null) {
                    VPNLaunchHelper.startOpenVpn(vpnProfile, this);
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                VpnStatus.updateStateString("USER_VPN_PERMISSION_CANCELLED", "",
                        R.string.state_user_vpn_permission_cancelled,
                        VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
                // Refusing VPN permission closes the screen after posting the cancelled state.
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The overlay is detached on pause, which also re-enables the connect button.
        removeAdsView();
    }

    @Override
    protected void onDestroy() {
        // Teardown mirrors onResume and onCreate: listener, service binding, pending messages,
        // presenter.
        Log.i("hyperVpn", MainActivity.class.getSimpleName() + " onDestroy...");
        VpnStatus.removeStateListener(this);
        unbindService(mConnection);
        isLoaded = false;
        adsActionType = SHOW_ADS_NONE_TYPE;
        handler.removeMessages(MSG_POP_EVALUTE_ID);
        handler.removeMessages(MSG_LOAD_SERVER_LINE);
        handler.removeMessages(MSG_CHECK_NEW_VERSION);

        presenter.onDestroy();

        isFinished = true;
        Utils.saveVip();
        super.onDestroy();
    }

    /**
     * Builds the disconnect overlay off-screen; it is attached only by displayNativeAds.
     */
    private void initNativeAdsView() {
        rootAdView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.disconnect_layout, null, false);
        mAdView = (NativeExpressAdView) rootAdView.findViewById(R.id.adView);
        disconnectBnt = (TextView) rootAdView.findViewById(R.id.disconnect);
        cancelBnt = (TextView) rootAdView.findViewById(R.id.cancel);

        disconnectBnt.setOnClickListener(this);
        cancelBnt.setOnClickListener(this);
        disconnectBnt.setText(getString(R.string.disconnected));
        disconnectBnt.setEnabled(true);

        blank = rootAdView.findViewById(R.id.blank);

        // Video ads start muted.
        mAdView.setVideoOptions(new VideoOptions.Builder()
                .setStartMuted(true)
                .build());

        mVideoController = mAdView.getVideoController();
        mVideoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                Log.d("hyperVpn", "Video playback is finished.");
                super.onVideoEnd();
            }
        });

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                isLoaded = true;
                mAdView.setVisibility(View.VISIBLE);
                blank.setVisibility(View.GONE);
                Log.i("hyperVpn", "native ads has been loaded.");
            }

            // A failed load immediately requests another ad, so retries continue with no limit
            // while the view exists.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                mAdView.loadAd(new AdRequest.Builder().build());
                Log.i("hyperVpn", "reload native ads.");
                isLoaded = false;
            }
        });

        mAdView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void initContentView() {
        getCustomActionbar().setLeftView(R.drawable.menu_icon);
        getCustomActionbar().setRightView(R.drawable.vip_icon);
        getCustomActionbar().setTitleLayoutClickListener(this);

        vpnIcon = (ImageView) findViewById(R.id.vpn_icon);
        vpnName = (TextView) findViewById(R.id.vpn_name);
        vpnConnStateView = (ImageView) findViewById(R.id.vpn_connect_state);
        vpnConnButton = (Button) findViewById(R.id.vpn_connect_button);
        vpnConnButton.setOnClickListener(this);

        linesLayout = (LinearLayout) findViewById(R.id.lines);
        linesLayout.setOnClickListener(this);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }


    @Override
    public void onTitleViewClick(int viewId) {
        switch (viewId) {
            case R.id.leftImage:
                Intent i1 = new Intent(this, AboutActivity.class);
                i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i1);
                break;
            case R.id.rightImage:
                Intent i = new Intent(this, VipPayActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                break;
        }
    }

    /**
     * Tapping while the connection is starting or awaiting a server reply pauses it with the
     * no-network reason instead of toggling.
     */
    public void onConnect() {
        if (connectionStatus == VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET
                || connectionStatus == VpnStatus.ConnectionStatus.LEVEL_START)
            VpnStatus.updateStatePause(OpenVPNManagement.pauseReason.noNetwork);
        else
            startOrStopVpn();
    }

    /**
     * Runs the command through su and waits for it; a zero exit code sets mCmfixed, and I/O or
     * interrupt errors are logged to VpnStatus.
     */
    private void execeuteSUcmd(String command) {
        ProcessBuilder pb = new ProcessBuilder("su", "-c", command);
        try {
            Process p = pb.start();
            int ret = p.waitFor();
            if (ret == 0)
                mCmfixed = true;
        } catch (InterruptedException | IOException e) {
            VpnStatus.logException("SU command", e);
        }
    }


    private void cancelAnim() {
        try {
            AnimationDrawable animation = (AnimationDrawable) vpnConnStateView.getDrawable();
            if (animation != null) {
                animation.stop();
            }
        } catch (ClassCastException e) {
        }

        vpnConnStateView.setImageResource(R.drawable.disconnected);
    }

    private void startAnim() {
        vpnConnStateView.setImageResource(R.drawable.conn_anim);
        AnimationDrawable anim = (AnimationDrawable) vpnConnStateView.getDrawable();
        anim.start();
    }

    /**
     * This activity finishes after opening the line list.
     */
    private void switchVpnLine() {
        Intent i = new Intent(this, VpnListActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(i);
        finish();
    }

    /**
     * With an interstitial ready for a non-VIP user, the switch is deferred to onAdClosed via
     * SWITCH_VPN_LINE_TYPE; otherwise it happens at once.
     */
    public void onConnectedVpnlayoutClick() {
        if (interstitialAdManager.isAdsLoaded() && !isVip) {
            adsActionType = SWITCH_VPN_LINE_TYPE;
            interstitialAdManager.showAds();
        } else {
            switchVpnLine();
        }
    }

    /**
     * Shows the saved line; nothing changes when no line is saved.
     */
    private void updateUI() {
        VpnConfig vpnConfig = Utils.getCurUsingVpnConfig();
        if (vpnConfig != null) {
            vpnIcon.setImageResource(vpnConfig.getIconResource());
            vpnName.setText(vpnConfig.linename);
        }
    }


    @Override
    public void updateState(String status, String logmessage, int localizedResId, VpnStatus.ConnectionStatus level) {
        Log.i("hyperVpn", "state: " + status);
        Log.i("hyperVpn", "logmessage: " + logmessage);
        Log.i("hyperVpn", "ConnectionStatus: " + level);

        connectionStatus = level;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (level) {
                    // connecting
                    case LEVEL_START:
                    case LEVEL_CONNECTING_NO_SERVER_REPLY_YET:
                        vpnConnStateView.setImageResource(R.drawable.connecting);
                        vpnConnButton.setText(R.string.connecting);
                        vpnConnButton.setBackgroundResource(R.drawable.shape_green);
                        break;
                    // connected
                    case LEVEL_CONNECTED:
                        vpnConnButton.setText(R.string.disconnected);
                        vpnConnButton.setBackgroundResource(R.drawable.shape_red);
                        vpnConnStateView.setImageResource(R.drawable.connected);
                        // The ad shows on every connected update while adsActionType is not
                        // SHOW_ADS_NONE_TYPE; launchVPN sets it and onDestroy resets it.
                        if (adsActionType != SHOW_ADS_NONE_TYPE) {
                            if (!isVip) {
                                interstitialAdManager.showAds();
                            }
                        }
                        break;

                    // Levels not listed here, such as waiting for user input, leave the views
                    // unchanged.
                    case LEVEL_NONETWORK:
                    case LEVEL_NOTCONNECTED:
                        vpnConnButton.setText(R.string.connect);
                        vpnConnButton.setBackgroundResource(R.drawable.shape_connect);
                        vpnConnStateView.setImageResource(R.drawable.disconnected);
                        break;
                }

            }
        });
    }

    // point the stored profile at the currently selected server
    private VpnProfile swapVpnProfile() {
        ProfileManager vpl = ProfileManager.getInstance(this);
        // Loads the profile whose UUID ProfileManager holds for this context.
        VpnProfile profile = ProfileManager.get(this, vpl.getProfileUUID(this));
        VpnConfig vpnConfig = Utils.getCurUsingVpnConfig();
        if (vpnConfig != null && profile != null) {
            String serverip = vpnConfig.host;
            String serverport = vpnConfig.port;
            // Only the first connection entry is rewritten with the selected host and port; the
            // profile is returned unchanged when no line is saved.
            Connection conn = profile.mConnections[0];
            conn.mServerName = serverip;
            conn.mServerPort = serverport;
        }
        return profile;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vpn_connect_button:
                onConnect();
                break;
            case R.id.lines:
                onConnectedVpnlayoutClick();
                break;
            // Overlay buttons: disconnect stops the VPN and closes the overlay, cancel only closes
            // it.
            case R.id.disconnect:
                stopVpn();
                removeAdsView();
                break;
            case R.id.cancel:
                removeAdsView();
                break;
        }
    }

    /**
     * Always re-enables the connect button, even when no overlay was attached.
     */
    private void removeAdsView() {
        if (isPopDisplayAdsView) {
            if (rootAdView != null) {
                ViewGroup viewGroup = (ViewGroup) rootAdView.getParent();
                if (viewGroup != null)
                    viewGroup.removeView(rootAdView);
            }
            isPopDisplayAdsView = false;
        }
        vpnConnButton.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // Back first dismisses the overlay; only without one does the screen close.
        if (isPopDisplayAdsView) {
            removeAdsView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showLoading(boolean b) {
    }

    @Override
    public void showErrorMessage() {

    }

    /**
     * Presenter success callback: the free line list is parsed before the handler checks the saved
     * line against it.
     */
    @Override
    public void onLoad() {
        Utils.parserJsonline();
        handler.sendEmptyMessage(MSG_LOAD_SERVER_LINE);
    }
}
