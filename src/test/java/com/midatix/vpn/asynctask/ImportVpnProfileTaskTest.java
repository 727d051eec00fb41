/*
 * Runs ImportVpnProfileTask on a config file in the cache folder and reads back the profile that
 * ProfileManager reports as stored. setUp first waits for the startup import, then clears the
 * VPNList preferences and calls Host.newProcess() again. After that, stored() finds a profile only
 * if the import under test saved one.
 */
package com.midatix.vpn.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.midatix.vpn.Host;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ProfileManager;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImportVpnProfileTaskTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private VpnProfile stored() {
        return ProfileManager.get(app, ProfileManager.getInstance(app).getProfileUUID(app));
    }

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        // the app imports its bundled config when it starts
        Host.waitFor(() -> stored() != null);
        // from here on, a device that has no profile yet
        app.getSharedPreferences("VPNList", 0).edit().clear().commit();
        Host.newProcess();
    }

    private VpnProfile importConfig(String config) throws Exception {
        File file = new File(app.getCacheDir(), "test.ovpn");
        // A null config writes no file, which tests the task on a missing file. The caller deletes
        // the file left by the earlier import before doing this.
        if (config != null) {
            FileWriter writer = new FileWriter(file);
            writer.write(config);
            writer.close();
        }
        // get() blocks until the background work ends. Idling the main looper afterwards runs the
        // task's main-thread completion before the profile is read.
        new ImportVpnProfileTask(app, file).execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        return stored();
    }

    @Test
    public void configFileBecomesTheStoredProfile() throws Exception {
        // The remote line gives the server name and port. The ca block is kept with INLINE_TAG in
        // front. The two lines of auth-user-pass become the username and password.
        VpnProfile profile = importConfig("client\nremote us.vpnhost.example 443 tcp\n<ca>\nCERT\n</ca>\n"
                + "<auth-user-pass>\nuser\nsecret\n</auth-user-pass>\n");
        assertEquals("us.vpnhost.example", profile.mConnections[0].mServerName);
        assertEquals("443", profile.mConnections[0].mServerPort);
        assertEquals(VpnProfile.INLINE_TAG + "CERT\n", profile.mCaFilename);
        assertEquals("user", profile.mUsername);
        assertEquals("secret", profile.mPassword);
    }

    @Test
    public void brokenOrMissingConfigLeavesNoProfile() throws Exception {
        // This config has no client line and never closes its ca block, and it must store nothing.
        assertNull(importConfig("remote us.vpnhost.example 443\n<ca>\nCERT\n"));
        new File(app.getCacheDir(), "test.ovpn").delete();
        assertNull(importConfig(null));
    }
}
