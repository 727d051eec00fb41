/*
 * Test helpers that stand in for the process and system around the app under Robolectric.
 * newProcess nulls static singletons by reflection and resets the VPN status, so state from one
 * test does not carry into the next. vpnService and playStore register binders for the bind
 * intents the app sends, while next, startedService and waitFor read and drive what the app asked
 * for.
 */
package com.midatix.vpn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;

import com.midatix.vpn.bean.Vip;
import com.midatix.vpn.utils.InterstitialAdManager;
import com.midatix.vpn.utils.VpnConfigParser;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the app in Robolectric, for the start command and the tests. */
public class Host {
    /** Clears the app's singletons, as a new process would. */
    public static void newProcess() throws Exception {
        // Each field name must match exactly, or getDeclaredField throws NoSuchFieldException.
        setStatic(Vip.class, "instance", null);
        setStatic(InterstitialAdManager.class, "instance", null);
        setStatic(ProfileManager.class, "instance", null);
        setStatic(VpnConfigParser.class, "instance", null);
        // A not-connected status makes the main screen start out offering Connect.
        VpnStatus.updateStateString("NOPROCESS", "", 0, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Serves MainActivity's bind with an OpenVPNService, and returns it. */
    public static OpenVPNService vpnService() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created but not started; binding to an intent with the START_SERVICE
        // action returns its binder.
        OpenVPNService service = Robolectric.buildService(OpenVPNService.class).create().get();
        Intent intent = new Intent(app, OpenVPNService.class).setAction(OpenVPNService.START_SERVICE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, OpenVPNService.class), service.onBind(intent));
        return service;
    }

    /** Installs the Play Store, with the given billing binder if any. */
    public static void playStore(IBinder billing) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Installing the package makes the Play Store look present. With a null binder, no billing
        // service is registered, so billing never answers; SplashActivityTest relies on that.
        shadowOf(app.getPackageManager()).installPackage(store);
        if (billing != null) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(store.packageName),
                    new ComponentName(store.packageName, "InAppBillingService"), billing);
        }
    }

    /** Builds the activity the app started last, of the given class. */
    public static <T extends Activity> T next(Class<T> cls) {
        // getNextStartedActivity removes the intent from the queue, and the assertion fails if a
        // different activity was started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The activity is built with the app's own intent, so extras such as "splash" reach it.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The service start the app asked for, binds passed over. */
    public static Intent startedService() {
        Intent intent;
        do {
            // Queued intents with the START_SERVICE action are skipped over.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (OpenVPNService.START_SERVICE.equals(intent.getAction()));
        return intent;
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of a 20 ms sleep and a looper idle, about ten seconds. The sleep
        // gives background threads time to post their results, and idle then runs them.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }
}
