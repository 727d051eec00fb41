/*
 * Keeps a process-wide handle on the application object and, at startup, copies the OpenVPN config
 * bundled in the APK assets into private storage, then hands that file to ImportVpnProfileTask.
 * onCreate sets the static instance before the import, so getInstance and getContext return null
 * until onCreate has run. Activities are added to and removed from the shared list by whoever
 * calls push and pop.
 */
package com.midatix.vpn.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.midatix.vpn.asynctask.ImportVpnProfileTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FlashVpnApplication extends Application {
    private static final String VPN_CONFIG_ASSET = "client.ovpn";
    private static FlashVpnApplication instance;
    private List<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before importVpnProfile, so code reached from the import can already use getContext.
        instance = this;
        importVpnProfile();
    }

    public static FlashVpnApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public void push(Activity activity) {
        activities.add(activity);
    }

    public void pop(Activity activity) {
        activities.remove(activity);
    }

    // Copy the bundled OpenVPN config out of the assets and import it as the stored VPN profile.
    private void importVpnProfile() {
        // The copy lands in the app's files directory under the asset's own name, and is rewritten
        // on every start because FileOutputStream truncates the file.
        File vpnFile = new File(getFilesDir(), VPN_CONFIG_ASSET);
        try {
            InputStream in = getAssets().open(VPN_CONFIG_ASSET);
            OutputStream out = new FileOutputStream(vpnFile);
            byte[] buffer = new byte[4096];
            int count;
            // read returns -1 at the end of the asset, which ends the loop.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The task is started whether or not the copy succeeded.
        new ImportVpnProfileTask(this, vpnFile).execute();
    }
}
