// Small stand-in for the OpenVPN for Android library's ConfigParser class.
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigParser {
    public static class ConfigParseError extends Exception {
        public ConfigParseError(String reason) {
            super(reason);
        }
    }

    // option name -> arguments (index 0 is the name) of its first occurrence that has any
    private final Map<String, List<String>> options = new HashMap<>();

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader br = new BufferedReader(reader);
        String line;
        while ((line = br.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            if (line.startsWith("<") && line.endsWith(">") && !line.startsWith("</")) {
                String tag = line.substring(1, line.length() - 1);
                String end = "</" + tag + ">";
                StringBuilder block = new StringBuilder();
                while (true) {
                    String inner = br.readLine();
                    if (inner == null) {
                        throw new ConfigParseError("No closing tag found for <" + tag + ">");
                    }
                    if (inner.trim().equals(end)) {
                        break;
                    }
                    block.append(inner).append('\n');
                }
                add(Arrays.asList(tag, VpnProfile.INLINE_TAG + block));
            } else {
                // Arguments are split on whitespace only, so a quoted argument containing spaces
                // is split apart, unlike the library's parser, which honours quotes and escapes.
                String[] args = line.split("\\s+");
                add(Arrays.asList(args));
            }
        }
    }

    private void add(List<String> args) {
        options.merge(args.get(0), args, (old, neu) -> old.size() > 1 ? old : neu);
    }

    private String arg(String name) {
        List<String> args = options.get(name);
        return args != null && args.size() > 1 ? args.get(1) : null;
    }

    /**
     * Only the first remote and the file options below are read here; the library's convertProfile
     * also reads many other options, such as proto and cipher.
     */
    public VpnProfile convertProfile() throws ConfigParseError {
        List<String> remote = options.get("remote");
        if (remote == null) {
            throw new ConfigParseError("No remote in config");
        }
        if (remote.size() < 2) {
            throw new ConfigParseError("remote without host");
        }
        VpnProfile vp = new VpnProfile();
        Connection conn = vp.mConnections[0];
        conn.mServerName = remote.get(1);
        if (remote.size() > 2) {
            conn.mServerPort = remote.get(2);
        } else if (arg("port") != null) {
            conn.mServerPort = arg("port");
        }
        vp.mCaFilename = arg("ca");
        vp.mClientCertFilename = arg("cert");
        vp.mClientKeyFilename = arg("key");
        vp.mTLSAuthFilename = arg("tls-auth");
        vp.mPKCS12Filename = arg("pkcs12");
        vp.mCrlFilename = arg("crl-verify");
        return vp;
    }

    public String getAuthUserPassFile() {
        return arg("auth-user-pass");
    }

    public static void useEmbbedUserAuth(VpnProfile vp, String inlinedata) {
        String[] lines = inlinedata.substring(VpnProfile.INLINE_TAG.length()).split("\n");
        vp.mUsername = lines[0];
        if (lines.length > 1) {
            vp.mPassword = lines[1];
        }
    }
}
