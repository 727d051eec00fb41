// Small stand-in for the OpenVPN for Android library's VPNLaunchHelper class.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {
    public static void startOpenVpn(VpnProfile profile, Context context) {
        ProfileManager.prefs(context).edit()
                .putString(ProfileManager.KEY_LAST_CONNECTED, profile.getUUIDString()).apply();
        // The library builds this intent with the profile's prepareStartService instead.
        Intent intent = new Intent(context, OpenVPNService.class);
        intent.putExtra(OpenVPNService.EXTRA_PROFILE, profile);
        context.startService(intent);
    }
}
