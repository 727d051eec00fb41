/*
 * Loads a VPN profile off the main thread and registers it once loading finishes. doInBackground
 * calls doImportVpnConfig. That method reuses the profile whose UUID ProfileManager reports, or
 * else parses vpnFile through convertProfile and then embedFiles. onPostExecute runs on the main
 * thread afterwards. It optionally applies the user/password file, then adds the profile, saves it
 * and saves the profile list. mEmbeddedPwFile is the only state passed between the two threads:
 * the background step writes it, and onPostExecute reads it.
 */
package com.midatix.vpn.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class ImportVpnProfileTask extends AsyncTask<Void, Void, VpnProfile> {

    private Context context;
    private VpnProfile vpnProfile;
    private File vpnFile;
    /**
     * Auth user/password file name set by embedFiles during background parsing and read by
     * onPostExecute. It stays null when the profile came from storage, so the embedded-auth step
     * is skipped.
     */
    private String mEmbeddedPwFile;

    public ImportVpnProfileTask (Context context, File vpnFile) {
        this.context = context;
        this.vpnFile = vpnFile;
    }

    @Override
    protected VpnProfile doInBackground(Void... params) {
        return doImportVpnConfig();
    }

    @Override
    protected void onPostExecute(VpnProfile vpnProfile) {
        ProfileManager vpl;
        // A null result from the background step means there is nothing to import, so no profile
        // is added or saved.
        if (vpnProfile != null) {
            vpl = ProfileManager.getInstance(context);

            // Applied before addProfile and the saves, so the stored profile already carries the
            // embedded credentials.
            if (!TextUtils.isEmpty(mEmbeddedPwFile)) {
                ConfigParser.useEmbbedUserAuth(vpnProfile, mEmbeddedPwFile);
            }

            vpl.addProfile(vpnProfile);
            vpl.saveProfile(context, vpnProfile);
            vpl.saveProfileList(context);
        }
    }

    /**
     * Parses vpnFile with ConfigParser. A missing file, a read error or a parse error is printed
     * and yields null. The reader is closed in finally on both the success and the error paths.
     */
    private VpnProfile convertProfile() {
        InputStreamReader isr = null;
        ConfigParser cp = new ConfigParser();
        if (vpnFile.exists()) {
            try {
                isr = new InputStreamReader(new FileInputStream(vpnFile));
                cp.parseConfig(isr);
                VpnProfile vp = cp.convertProfile();
                embedFiles(cp, vp);
                return vp;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ConfigParser.ConfigParseError e) {
                e.printStackTrace();
            } finally {
                if (isr != null) {
                    try {
                        isr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    private VpnProfile doImportVpnConfig() {
        String vpUUID;
        ProfileManager vpl = ProfileManager.getInstance(context);
        // A stored UUID means a profile was saved before, so that profile is returned and the file
        // is not parsed again.
        vpUUID = vpl.getProfileUUID(context);
        if (vpUUID != null) {
            return ProfileManager.get(context, vpUUID);
        } else {
            return convertProfile();
        }
    }

    /**
     * Gives the profile a fixed name and passes each file reference through embedFile. Only file
     * references that are already embedded keep a value; the others become null.
     */
    void embedFiles(ConfigParser cp, VpnProfile vp) {
        vp.mName = "VpnConfig";
        vp.mCaFilename = embedFile(vp.mCaFilename, Utils.FileType.CA_CERTIFICATE, false);
        vp.mClientCertFilename = embedFile(vp.mClientCertFilename, Utils.FileType.CLIENT_CERTIFICATE, false);
        vp.mClientKeyFilename = embedFile(vp.mClientKeyFilename, Utils.FileType.KEYFILE, false);
        vp.mTLSAuthFilename = embedFile(vp.mTLSAuthFilename, Utils.FileType.TLS_AUTH_FILE, false);
        vp.mPKCS12Filename = embedFile(vp.mPKCS12Filename, Utils.FileType.PKCS12, false);
        vp.mCrlFilename = embedFile(vp.mCrlFilename, Utils.FileType.CRL_FILE, true);
        if (cp != null) {
            mEmbeddedPwFile = cp.getAuthUserPassFile();
            mEmbeddedPwFile = embedFile(cp.getAuthUserPassFile(), Utils.FileType.USERPW_FILE, false);
        }
    }

    /**
     * Returns filename unchanged only when VpnProfile.isEmbedded accepts it. Null input and any
     * other name both give null.
     */
    private String embedFile(String filename, Utils.FileType type, boolean onlyFindFileAndNullonNotFound) {
        if (filename == null) {
            return null;
        }

        // Already embedded, nothing to do
        if (VpnProfile.isEmbedded(filename)) {
            return filename;
        }
        return null;
    }
}
