/*
 * Describes one selectable VPN server line: host and port as strings, a display name, a password
 * and an icon file name. It is serializable so it can be stored or passed between components.
 * getIconResource turns the icon name into a bundled drawable id for display, falling back to a
 * default image.
 */
package com.midatix.vpn.bean;

import com.midatix.vpn.R;

import java.io.Serializable;
import java.util.Locale;

public class VpnConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    public String host;
    public String port;
    public String linename;
    public String icon;
    public String password;
    /**
     * Lower-cases the icon name under Locale.ROOT and trims it before matching, so " US.PNG "
     * selects R.drawable.us. icon must be non-null, or toLowerCase throws NullPointerException.
     * Any name not listed keeps the rainbow drawable.
     */
    public int getIconResource() {
        int iconResource = R.drawable.rainbow;
            switch (icon.toLowerCase(Locale.ROOT).trim()) {
                case "us.png":
                    iconResource = R.drawable.us;
                    break;
                case "ger.png":
                    iconResource = R.drawable.ger;
                    break;
                case "fr.png":
                    iconResource = R.drawable.fr;
                    break;
                case "nl.png":
                    iconResource = R.drawable.nl;
                    break;
                case "jp.png":
                    iconResource = R.drawable.jp;
                    break;
                case "ita.png":
                    iconResource = R.drawable.ita;
                    break;
                case "ind.png":
                    iconResource = R.drawable.ind;
                    break;
                // The incoming name carries a 2 suffix but maps to the kor drawable.
                case "kor2.png":
                    iconResource = R.drawable.kor;
                    break;
                case "sig.png":
                    iconResource = R.drawable.sig;
                    break;
                case "ca.png":
                    iconResource = R.drawable.ca;
                    break;
                case "aus.png":
                    iconResource = R.drawable.aus;
                    break;
                case "uk.png":
                    iconResource = R.drawable.uk;
                    break;
                case "tr.png":
                    iconResource = R.drawable.tr;
                    break;
                case "video.png":
                    iconResource = R.drawable.video;
                    break;
                case "op3.png":
                    iconResource = R.drawable.op3;
                    break;
                case "br.png":
                    iconResource = R.drawable.br;
                    break;
                case "za.png":
                    iconResource = R.drawable.za;
                    break;
                case "hk.png":
                    iconResource = R.drawable.hk;
                    break;
            }

        return iconResource;
    }

}
