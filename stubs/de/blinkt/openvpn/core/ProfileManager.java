// Small stand-in for the OpenVPN for Android library's ProfileManager class.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.SharedPreferences;

import de.blinkt.openvpn.VpnProfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ProfileManager {
    static final String PREFS_NAME = "VPNList";
    static final String KEY_PROFILES = "vpnlist";
    static final String KEY_LAST_CONNECTED = "lastConnectedProfile";

    private static ProfileManager instance;
    private final Map<String, VpnProfile> profiles = new HashMap<>();

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The context is ignored and nothing is loaded when the instance is made, unlike the library,
     * which reads the saved profile list on first use; here profiles are read from disk one at a
     * time in get.
     */
    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
        }
        return instance;
    }

    public String getProfileUUID(Context context) {
        Set<String> uuids = prefs(context).getStringSet(KEY_PROFILES, null);
        if (uuids == null || uuids.isEmpty()) {
            return null;
        }
        return uuids.iterator().next();
    }

    public static VpnProfile get(Context context, String uuid) {
        if (uuid == null) {
            return null;
        }
        ProfileManager pm = getInstance(context);
        VpnProfile vp = pm.profiles.get(uuid);
        if (vp != null) {
            return vp;
        }
        File file = new File(context.getFilesDir(), uuid + ".vp");
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            vp = (VpnProfile) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
        pm.profiles.put(uuid, vp);
        return vp;
    }

    public void addProfile(VpnProfile profile) {
        profiles.put(profile.getUUIDString(), profile);
    }

    public void saveProfile(Context context, VpnProfile profile) {
        File file = new File(context.getFilesDir(), profile.getUUIDString() + ".vp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(profile);
        } catch (IOException e) {
            VpnStatus.logException("saving profile", e);
        }
    }

    public void saveProfileList(Context context) {
        prefs(context).edit().putStringSet(KEY_PROFILES, new HashSet<>(profiles.keySet())).apply();
    }

    public static void setConntectedVpnProfileDisconnected(Context context) {
        prefs(context).edit().remove(KEY_LAST_CONNECTED).apply();
    }
}
