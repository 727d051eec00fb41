/*
 * Downloads VPN line configuration text from a URL asynchronously with OkHttp and stores it
 * through Utils.saveVpnConfigLines, falling back to a built-in JSON document when the request
 * fails or returns a non-2xx status. load starts the request and keeps its Call in a field so that
 * onStop can cancel it, and a cancelled request ends without saving anything or calling the
 * listener. In the other outcomes shown, the listener gets onSuccess once either the downloaded or
 * the default configuration has been saved.
 */
package com.midatix.vpn.model;

import com.midatix.vpn.contract.LoadVpnConfigContract;
import com.midatix.vpn.utils.Log;
import com.midatix.vpn.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * MVP Architecture.
 * Model class to download files from specific URL.
 */
public class LoadVpnConfigModelImpl implements LoadVpnConfigContract.Model {

    /**
     * Holds the request from the latest load call and is null until the first one; each load
     * overwrites it, and onStop cancels whatever it holds at that moment.
     */
    private Call call;

    /**
     * Returns at once: the download, the save and the listener callback all happen later on an
     * OkHttp worker thread, so listener code cannot assume it runs on the caller's thread.
     */
    @Override
    public void load(String url, final boolean force, final OnLoadCompletedListener listener) {
        // A new client is built on every load, so no client settings are shared between loads.
        OkHttpClient httpClient = new OkHttpClient();
        // Request.Builder.url throws IllegalArgumentException for a string that is not a valid
        // http or https URL, and that exception reaches the caller here, before anything is
        // enqueued.
        Request request = new Request.Builder()
                .url(url)
                .build();
        // Assigned before enqueue, so an onStop that comes right after load can already cancel
        // this request.
        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp reports a cancelled call through onFailure; returning here means a
                // request stopped by onStop saves nothing and calls no listener method.
                if (call.isCanceled()) {
                    return;
                }
                Log.e("hyperVpn", "load default lines failure.");
                // On a network failure the built-in lines are saved instead, so a configuration
                // has been stored before the listener is told.
                onDefaltVpnConfig();
                // The listener gets onSuccess on this path too, so to the caller a failed download
                // looks the same as a good one, with the default lines saved.
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful is true only for HTTP status 200 through 299; any other status,
                // such as 404 or 500, falls through to the default-lines path below.
                if (response != null && response.isSuccessful()) {
                    Log.e("hyperVpn", "load server lines successfully.");
                    // string() reads the whole body into memory and closes the response, so this
                    // path needs no explicit close.
                    String data = response.body().string();
                    // The raw body is saved without being parsed here, so any content that comes
                    // with a 2xx status is stored as the configuration.
                    Utils.saveVpnConfigLines(data);
                    if (listener != null) {
                        listener.onSuccess();
                    }
                    // The return keeps the success path from going on to overwrite the downloaded
                    // data with the defaults below.
                    return;
                }

                // Releases the connection held by the non-2xx response, whose body is never read.
                response.close();
                Log.e("hyperVpn", "load default lines failure.");
                // Same fallback as in onFailure: a bad status and a network error both end with
                // the default lines saved and onSuccess reported.
                onDefaltVpnConfig();
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        });
    }

    //Save the default vpn config lines.
    private void onDefaltVpnConfig() {
        // Fallback document with a "lines" array of 7 entries, a "vip" array of 14 entries and a
        // top-level "version"; each entry has linename, host, password, port and icon, and port is
        // a JSON string rather than a number. The extra spaces after some commas and braces are
        // ordinary JSON whitespace.
        String defaultJsonData = "{\n" +
                "\"lines\": [\n" +

                "{\n" +
                "\"linename\": \"Hyper Speed\",\n" +
                "\"host\": \"hyper.vpnhost.example\",\n" +
                "\"password\": \"PASSWORD_PLACEHOLDER\",\n" +
                "\"port\": \"110\",\n" +
                "\"icon\": \"OP3.png\"\n" +
                "},\n" +

                "{\n" +
                "\"linename\": \"United States\",\n" +
                "\"host\": \"us.vpnhost.example\",\n" +
                "\"password\": \"PASSWORD_PLACEHOLDER\",\n" +
                "\"port\": \"110\",\n" +
                "\"icon\": \"US.png\"\n" +
                "},\n" +

                "{\n" +
                "\"linename\": \"United Kingdom\",\n" +
                "\"host\": \"uk.vpnhost.example\",\n" +
                "\"password\": \"PASSWORD_PLACEHOLDER\",\n" +
                "\"port\": \"110\",\n" +
                "\"icon\": \"UK.png\"\n" +
                "},\n" +

                "{\n" +
                "\"linename\": \"Germany\",\n" +
                "\"host\": \"ger.vpnhost.example\",\n" +
                "\"password\": \"PASSWORD_PLACEHOLDER\",\n" +
                "\"port\": \"110\",\n" +
                "\"icon\": \"GER.png\"\n" +
                "},\n" +

                "{\n" +
                "\"linename\": \"Netherlands\",\n" +
                "\"host\": \"nl.vpnhost.example\",\n" +
                "\"password\": \"PASSWORD_PLACEHOLDER\",\n" +
                "\"port\": \"110\",\n" +
                "\"icon\": \"NL.png\"\n" +
                "},\n" +

                "{\n" +
                "\"linename\": \"France\",\n" +
                "\"host\": \"fr.vpnhost.example\",\n" +
                "\"password\": \"PASSWORD_PLACEHOLDER\",\n" +
                "\"port\": \"110\",\n" +
                "\"icon\": \"FR.png\"\n" +
                "},                \n" +

                "{\n" +
                "\"linename\": \"Japan\",\n" +
                "\"host\": \"jp.vpnhost.example\",\n" +
                "\"password\": \"PASSWORD_PLACEHOLDER\",\n" +
                "\"port\": \"110\",\n" +
                "\"icon\": \"JP.png\"\n" +
                "}                                                 \n" +
                "],\n" +

                "\"vip\":[\n" +
                "{\n" +
                "\"linename\": \"VIP - Hyper Speed\",\n" +
                "\"host\": \"hypervip.vpnhost.example\",\n" +
                "\"password\": \"PASSWORD_PLACEHOLDER\",\n" +
                "\"port\": \"110\",\n" +
                "\"icon\": \"OP3.png\"\n" +
                "},\n" +

                "{\n" +
                "\"linename\": \"VIP - Video Optimization\",\n" +
                "\"host\": \"video.vpnhost.example\",\n" +
                "\"password\": \"PASSWORD_PLACEHOLDER\",\n" +
                "\"port\": \"110\",\n" +
                "\"icon\": \"VIDEO.png\"\n" +
                "},\n" +

                "{\n" +
                "\"linename\": \"VIP - US - East\",\n" +
                "\"host\": \"vipuse.vpnhost.example\",\n" +
                "\"password\": \"PASSWORD_PLACEHOLDER\",\n" +
                "\"port\": \"110\",\n" +
                "\"icon\": \"US.png\"\n" +
                "},\n" +

                "{\n" +
                "\"linename\": \"VIP - US - West\",\n" +
                "\"host\": \"vipusw.vpnhost.example\",\n" +
                "\"password\": \"PASSWORD_PLACEHOLDER\",\n" +
                "\"port\": \"110\",\n" +
                "\"icon\": \"US.png\"\n" +
                "},\n" +

                "{\n" +
                "\"linename\": \"VIP - United Kingdom\",\n" +
                "\"host\": \"vipuk.vpnhost.example\",\n" +
                "\"password\": \"PASSWORD_PLACEHOLDER\",\n" +
                "\"port\": \"110\",\n" +
                "\"icon\": \"UK.png\"\n" +
                "},\n" +

                "{\n" +
                "\"linename\": \"VIP - Germany\",\n" +
                "\"host\": \"vipger.vpnhost.example\",\n" +
                "\"password\": \"PASSWORD_PLACEHOLDER\",\n" +
                "\"port\": \"110\",\n" +
                "\"icon\": \"GER.png\"\n" +
                "},\n" +

                "{\n" +
                "\"linename\": \"VIP - Netherlands\",\n" +
                "\"host\": \"vipnl.vpnhost.example\",\n" +
                "\"password\": \"PASSWORD_PLACEHOLDER\",\n" +
                "\"port\": \"110\",\n" +
                "\"icon\": \"NL.png\"\n" +
                "},\n" +

                "{\n" +
                "\"linename\": \"VIP - France\",\n" +
                "\"host\": \"vipfr.vpnhost.example\",\n" +
                "\"password\": \"PASSWORD_PLACEHOLDER\",\n" +
                "\"port\": \"110\",\n" +
                "\"icon\": \"FR.png\"\n" +
                "}, \n" +

                "{\n" +
                "\"linename\": \"VIP - Italy\",\n" +
                "\"host\": \"vipit.vpnhost.example\",\n" +
                "\"password\": \"PASSWORD_PLACEHOLDER\",\n" +
                "\"port\": \"110\",\n" +
                "\"icon\": \"ITA.png\"\n" +
                "},               \n" +

                "{\n" +
                "\"linename\": \"VIP - Japan\",\n" +
                "\"host\": \"vipjp.vpnhost.example\",\n" +
                "\"password\": \"PASSWORD_PLACEHOLDER\",\n" +
                "\"port\": \"110\",\n" +
                "\"icon\": \"JP.png\"\n" +
                "},\n" +

                "{\n" +
                "\"linename\": \"VIP - Australia\",\n" +
                "\"host\": \"vipaus.vpnhost.example\",\n" +
                "\"password\": \"PASSWORD_PLACEHOLDER\",\n" +
                "\"port\": \"110\",\n" +
                "\"icon\": \"AUS.png\"\n" +
                "},     \n" +

                "{\n" +
                "\"linename\": \"VIP - Turkey\",\n" +
                "\"host\": \"viptr.vpnhost.example\",\n" +
                "\"password\": \"PASSWORD_PLACEHOLDER\",\n" +
                "\"port\": \"110\",\n" +
                "\"icon\": \"TR.png\"\n" +
                "},    \n" +

                "{\n" +
                "\"linename\": \"VIP - India\",\n" +
                "\"host\": \"vipind.vpnhost.example\",\n" +
                "\"password\": \"PASSWORD_PLACEHOLDER\",\n" +
                "\"port\": \"110\",\n" +
                "\"icon\": \"IND.png\"\n" +
                "},   \n" +

                "{\n" +
                "\"linename\": \"VIP - Singapore\",\n" +
                "\"host\": \"vipsig.vpnhost.example\",\n" +
                "\"password\": \"PASSWORD_PLACEHOLDER\",\n" +
                "\"port\": \"110\",\n" +
                "\"icon\": \"SIG.png\"\n" +
                "}\n" +
                "],\n" +
                "\"version\":\"7.0\"\n" +
                "}\n";

        // Saved through the same call as a downloaded body, so code that reads the saved
        // configuration gets the same format in both cases.
        Utils.saveVpnConfigLines(defaultJsonData);
    }

    @Override
    public void onStop() {
        // Before the first load, call is null and this does nothing; only the most recent request
        // can be cancelled from here.
        if (null != call) {
            call.cancel();
        }
    }
}
