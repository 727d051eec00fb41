/*
 * Static helpers. VPN config lines and the current config are kept in ACache, the rate prompt and
 * upgrade timers in SharedPreferences named hyperVpn, and purchase fields are read from purchase
 * JSON. Config lines must be saved before parserJsonline can parse them. getCurUsingVpnConfig
 * falls back to the parser's free list, so it depends on that parse having run. Helpers without a
 * Context parameter use the application context from FlashVpnApplication.
 */
package com.midatix.vpn.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.midatix.vpn.BuildConfig;
import com.midatix.vpn.app.FlashVpnApplication;
import com.midatix.vpn.bean.Vip;
import com.midatix.vpn.bean.VpnConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private static final String VPN_CONFIG_LINES = "vpnConfigLines";
    private static final String CUR_USING_VPN_CONFIG = "curUsingVpnConfig";
    private static final String VIP = "vip";
    private static final String PREFERENCES = "hyperVpn";
    private static final String EXPIRE_TIME = "expireTime";
    private static final String EXPIRE_FLAG = "expireflag";
    private static final String UPGRADE_DUE_TIME = "upgradeDueTime";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms; the L suffix makes the constant a long, matching the
     * timestamps it is compared with.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

    public static void saveVpnConfigLines(String lines) {
        ACache.get(FlashVpnApplication.getContext()).put(VPN_CONFIG_LINES, lines);
    }

    public static String getVpnConfigLinesFromCache() {
        return ACache.get(FlashVpnApplication.getContext()).getAsString(VPN_CONFIG_LINES);
    }

    public static boolean parserJsonline() {
        String lines = getVpnConfigLinesFromCache();
        // Null lines, as before any save, give false without making a parser; otherwise the result
        // is whatever onParser returns.
        return lines != null && new CommonParser().createNewParser(0).onParser(lines);
    }

    public static void saveCurUsingVpnConfig(VpnConfig vpnConfig) {
        ACache.get(FlashVpnApplication.getContext()).put(CUR_USING_VPN_CONFIG, vpnConfig);
    }

    public static VpnConfig getCurUsingVpnConfig() {
        VpnConfig vpnConfig = (VpnConfig) ACache.get(FlashVpnApplication.getContext()).getAsObject(CUR_USING_VPN_CONFIG);
        // A saved config wins; with none saved, the first free line from VpnConfigParser is used,
        // and with no free lines the result is null.
        if (vpnConfig == null && VpnConfigParser.getInstance().getFreeVpnList().size() > 0) {
            vpnConfig = VpnConfigParser.getInstance().getFreeVpnList().get(0);
        }
        return vpnConfig;
    }

    public static boolean isVip() {
        return Vip.getInstance().isVip();
    }

    public static void saveVip() {
        ACache.get(FlashVpnApplication.getContext()).put(VIP, Vip.getInstance());
    }

    /**
     * Each of these three parses the whole JSON again and throws JSONException if the key is
     * missing or can't be converted to the asked type.
     */
    public static long getPurchaseTime(String purchaseJson) throws JSONException {
        return new JSONObject(purchaseJson).getLong("purchaseTime");
    }

    public static String getpurchaseToken(String purchaseJson) throws JSONException {
        return new JSONObject(purchaseJson).getString("purchaseToken");
    }

    public static boolean getAutoRenewing(String purchaseJson) throws JSONException {
        return new JSONObject(purchaseJson).getBoolean("autoRenewing");
    }

    public static long getTimeStamp() {
        return System.currentTimeMillis();
    }

    public static void startBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static boolean isGooglePlayServiceAvailable(Context context) {
        try {
            // Only tests whether the com.android.vending package is installed, by whether
            // getPackageInfo throws NameNotFoundException.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // The rate prompt is due once a day has passed since it was first asked for.
    public static boolean isExpire(Context context) {
        // The first call stores now and returns false, so the day counts from the first check, not
        // from install. Example: first check at T, a call at T + 23 h gives false, at T + 24 h
        // true, and it stays true since nothing here resets the stored time.
        SharedPreferences preferences = getPreferences(context);
        long firstTime = preferences.getLong(EXPIRE_TIME, 0);
        if (firstTime == 0) {
            preferences.edit().putLong(EXPIRE_TIME, getTimeStamp()).apply();
            return false;
        }
        return getTimeStamp() - firstTime >= ONE_DAY;
    }

    public static String getExpireflag(Context context) {
        return getPreferences(context).getString(EXPIRE_FLAG, "");
    }

    public static void setExpireflag(Context context, String flag) {
        getPreferences(context).edit().putString(EXPIRE_FLAG, flag).apply();
    }

    public static boolean isUpgrade() {
        try {
            // Both versions are parsed as doubles, so "1.10" counts as 1.1. Example: server "1.5"
            // against app "1.4" gives true; "1.2.3" doesn't parse and gives false.
            return Double.parseDouble(VpnConfigParser.getInstance().getVersion())
                    > Double.parseDouble(BuildConfig.VERSION_NAME);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static void setUpgradeDueFlag() {
        // Stores now as the moment the upgrade was declined, which isUpgradeDue counts the day
        // from.
        getPreferences(FlashVpnApplication.getContext()).edit().putLong(UPGRADE_DUE_TIME, getTimeStamp()).apply();
    }

    // Due when the upgrade was never declined, or a day has passed since.
    public static boolean isUpgradeDue() {
        long declinedTime = getPreferences(FlashVpnApplication.getContext()).getLong(UPGRADE_DUE_TIME, 0);
        // Example: declined at T, a check at T + 12 h gives false and at T + 24 h true.
        return declinedTime == 0 || getTimeStamp() - declinedTime >= ONE_DAY;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
