/*
 * Serves answers to LoadVpnConfigPresenterImpl from a MockWebServer. It then checks the free and
 * VIP lists held by VpnConfigParser, the saved lines, and Utils.isUpgrade(). The view double
 * parses the saved lines in onLoad and sets the loaded flag. load() clears that flag, starts a
 * load and waits until onLoad has run. destroyDuringALoadKeepsTheSavedLines instead drives the
 * presenter by hand, because its load must never reach onLoad.
 */
package com.midatix.vpn.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.midatix.vpn.Host;
import com.midatix.vpn.contract.LoadVpnConfigContract;
import com.midatix.vpn.utils.Utils;
import com.midatix.vpn.utils.VpnConfigParser;

import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadVpnConfigPresenterImplTest {
    /**
     * A is a complete line entry, and B is the same entry with only its linename changed.
     */
    private static final String A = "{\"linename\":\"A\",\"host\":\"a.example\",\"password\":\"p\",\"port\":\"1\",\"icon\":\"us.png\"}";
    private static final String B = A.replace("\"A\"", "\"B\"");

    private final AtomicBoolean loaded = new AtomicBoolean();
    // parses the lines on load, as the screens do
    private final LoadVpnConfigContract.View view = new LoadVpnConfigContract.View() {
        @Override
        public void onLoad() {
            Utils.parserJsonline();
            loaded.set(true);
        }

        @Override
        public void showLoading(boolean flag) {
        }

        @Override
        public void showErrorMessage() {
        }
    };

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
    }

    private void load(String url) throws Exception {
        loaded.set(false);
        new LoadVpnConfigPresenterImpl(view).load(url, true);
        Host.waitFor(loaded::get);
    }

    private static MockWebServer serve(MockResponse response) throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(response);
        server.start();
        return server;
    }

    private static void assertLines(int free, int vip) {
        assertEquals(free, VpnConfigParser.getInstance().getFreeVpnList().size());
        assertEquals(vip, VpnConfigParser.getInstance().getVipVpnList().size());
    }

    @Test
    public void fetchedLinesFillTheFreeAndVipLists() throws Exception {
        // One free line and two VIP lines are served with version 10.0. The VIP list keeps the
        // server's order, with B second, and isUpgrade then reports true.
        MockWebServer server = serve(new MockResponse().setBody("{\"lines\":[" + A + "],\"vip\":[" + A + "," + B + "],\"version\":\"10.0\"}"));
        load(server.url("/android.json").toString());
        server.shutdown();
        assertLines(1, 2);
        assertEquals("B", VpnConfigParser.getInstance().getVipVpnList().get(1).linename);
        assertTrue(Utils.isUpgrade());
    }

    @Test
    public void failedFetchGivesTheDefaultLines() throws Exception {
        // A 500 answer falls back to the default lines, 7 free and 14 VIP, and isUpgrade stays
        // false.
        MockWebServer server = serve(new MockResponse().setResponseCode(500));
        load(server.url("/android.json").toString());
        assertLines(7, 14);
        assertFalse(Utils.isUpgrade());

        // With the server shut down and {} saved, neither the fetch nor the saved JSON yields
        // lines, so the defaults are used again.
        server.shutdown();
        Utils.saveVpnConfigLines("{}");
        load(server.url("/android.json").toString());
        assertLines(7, 14);
    }

    @Test
    public void destroyDuringALoadKeepsTheSavedLines() throws Exception {
        // NO_RESPONSE takes the request but never answers, so the load is still pending once
        // takeRequest returns.
        MockWebServer server = serve(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        Utils.saveVpnConfigLines("saved");
        LoadVpnConfigPresenterImpl presenter = new LoadVpnConfigPresenterImpl(view);
        presenter.load(server.url("/android.json").toString(), true);
        server.takeRequest();
        // Destroying while the load is pending must keep it from overwriting the saved lines or
        // calling onLoad. The sleep and the looper idle give any late result time to arrive before
        // the checks.
        presenter.onDestroy();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        server.shutdown();
        assertEquals("saved", Utils.getVpnConfigLinesFromCache());
        assertFalse(loaded.get());
    }

    @Test
    public void linesWithoutVipLinesParseToFalse() {
        // A lines list with an empty vip array makes parserJsonline return false.
        Utils.saveVpnConfigLines("{\"lines\":[" + A + "],\"vip\":[],\"version\":\"1\"}");
        assertFalse(Utils.parserJsonline());
    }
}
