/*
 * Turns a JSON line-configuration document into free and VIP lists of VpnConfig beans plus a
 * version string, all kept in a lazily created singleton. onParser fills this state. The getters
 * return the live lists, and CopyOnWriteArrayList lets readers iterate while a later parse clears
 * and refills them.
 */
package com.midatix.vpn.utils;

import com.midatix.vpn.bean.VpnConfig;
import com.midatix.vpn.contract.Parser;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VpnConfigParser implements Parser {

    /**
     * volatile is needed for the double-checked locking below, so another thread never sees a
     * partly built instance.
     */
    private static volatile VpnConfigParser instance;

    private VpnConfigParser() {
        freeVpnList.clear();
        vipVpnList.clear();
    }

    public static VpnConfigParser getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two racing
        // threads from each creating one.
        if(instance == null) {
            synchronized (VpnConfigParser.class) {
                if(instance == null) {
                    instance = new VpnConfigParser();
                }
            }
        }
        return instance;
    }

    private VpnConfig jsonObjectToBean(JSONObject object) throws JSONException {
        VpnConfig vpnConfig = new VpnConfig();
        // getString throws JSONException if any of the five keys is missing, which aborts the
        // whole parse in onParser.
        vpnConfig.linename = object.getString("linename");
        vpnConfig.host = object.getString("host");
        vpnConfig.password = object.getString("password");
        vpnConfig.port = object.getString("port");
        vpnConfig.icon = object.getString("icon");

        return vpnConfig;
    }

    /**
     * Parses a JSON document with a "lines" array (free lines), a "vip" array
     * (VIP lines) and a "version" string. Each line has "linename", "host",
     * "password", "port" and "icon".
     */
    @Override
    public synchronized boolean onParser(String vpnConfigURL) {
        try {
            // The argument is parsed as JSON text itself.
            JSONObject obj = new JSONObject(vpnConfigURL);
            JSONArray tmpArray = obj.getJSONArray("lines");

            // Each list is cleared only after its array is found. If a later key fails, the free
            // list is already replaced while the VIP list and version keep older or partial
            // contents.
            this.freeVpnList.clear();
            for(int i = 0; i < tmpArray.length(); i++) {
                JSONObject tmp = tmpArray.getJSONObject(i);
                VpnConfig vpnConfig = jsonObjectToBean(tmp);

                if(vpnConfig != null) {
                    this.freeVpnList.add(vpnConfig);
                }
            }

            tmpArray = obj.getJSONArray("vip");
            this.vipVpnList.clear();
            for(int i = 0; i < tmpArray.length(); i++) {
                JSONObject tmp = tmpArray.getJSONObject(i);
                VpnConfig vpnConfig = jsonObjectToBean(tmp);
                if(vpnConfig != null) {
                    this.vipVpnList.add(vpnConfig);
                }
            }

            // "version" is required as well. For example, three free lines with an empty "vip"
            // array still stores the lists and version but returns false.
            this.version = obj.getString("version");

            // 只有免费列表和VIP列表都非空，才返回true
            return this.freeVpnList.size() > 0 && this.vipVpnList.size() > 0;
        } catch (JSONException e) {
            // Any JSON error ends with false after the stack trace is printed.
            e.printStackTrace();
        }

        return false;
    }

    public String getVersion() {
        return this.version;
    }

    public CopyOnWriteArrayList<VpnConfig> getFreeVpnList() {
        return this.freeVpnList;
    }

    public CopyOnWriteArrayList<VpnConfig> getVipVpnList() {
        return this.vipVpnList;
    }

    private CopyOnWriteArrayList<VpnConfig> freeVpnList = new CopyOnWriteArrayList<VpnConfig>();
    private CopyOnWriteArrayList<VpnConfig> vipVpnList = new CopyOnWriteArrayList<VpnConfig>();
    private String version = "";
}
