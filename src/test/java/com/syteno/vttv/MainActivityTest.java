/*
 * Drives MainActivity under Robolectric against the local LicenseServer. With license.api.url
 * pointing at it, launch must open a lock dialog showing the TV code, register the device with
 * check_device, send check, and send another check after three seconds of main-looper time. A
 * second test points the URL at a closed port and expects the lock dialog with the fallback code.
 * The helpers poll both the main looper and the server's request list, because the app's network
 * replies arrive on other threads.
 */
package com.syteno.vttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import stubs.LicenseServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Its last eight characters, upper-cased, give the expected TV code E5F60718.
     */
    private static final String ANDROID_ID = "a1b2c3d4e5f60718";
    private static final String MODEL = "Living Room TV";

    private LicenseServer server;

    @After
    public void closeLockScreen() throws Exception {
        // The lock dialog and the polling live in statics that outlast a test in this sandbox.
        for (String name : new String[] {"dismissLockDialog", "stopPolling"}) {
            // The private statics are found by name, so renaming them in DVTShopLicenseManager
            // fails every test here; invoke takes null because they are static.
            Method method = DVTShopLicenseManager.class.getDeclaredMethod(name);
            method.setAccessible(true);
            method.invoke(null);
        }
        // Clearing the property keeps one test's server URL from reaching the next test.
        System.clearProperty("license.api.url");
        if (server != null) server.stop();
    }

    @Test
    public void startRegistersDeviceAndLocksUntilActive() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, ANDROID_ID);
        ShadowBuild.setModel(MODEL);
        server = new LicenseServer();
        // Set before setup() so the checks started in onCreate can use this server.
        System.setProperty("license.api.url", server.url());

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.syteno.vttv");
        // Confirms the manifest's launcher entry is MainActivity, so the test starts the activity
        // a user would.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, launch).setup();

        String text = lockScreenText();
        System.out.println("Lock dialog: " + text);
        assertTrue(text, text.contains("E5F60718"));
        // Two requests are expected, check_device and check; their order is not asserted, so
        // request() finds each by action.
        awaitRequests(2);
        Map<String, String> registered = request("check_device");
        assertEquals(ANDROID_ID, registered.get("device_id"));
        assertEquals(MODEL, registered.get("model"));
        assertEquals("E5F60718", request("check").get("tv_code"));

        // Advancing the paused main looper three seconds runs the scheduled poll, which must add a
        // third request, a check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        awaitRequests(3);
        assertEquals("check", server.requests.get(2).get("action"));
    }

    @Test
    public void lockScreenOpensWhenServerCannotBeReached() throws Exception {
        int port;
        // Binding port 0 yields a free port, and closing the socket leaves nothing listening, so
        // the app's connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("license.api.url", "http://127.0.0.1:" + port + "/iptv/license_api.php");

        Robolectric.buildActivity(MainActivity.class).setup();

        // LicenseRulesTest shows null and seven-character ids such as unknown both give NOVAVIP8,
        // the code expected when no ANDROID_ID is set.
        assertTrue(lockScreenText().contains("NOVAVIP8"));
    }

    private static String lockScreenText() throws InterruptedException {
        // Up to 200 rounds of 50 ms, about ten seconds; each round runs due main-looper tasks so
        // work posted back from background threads can open the dialog.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                // innerText joins the text of every view in the dialog, so callers search it with
                // contains.
                return shadowOf(dialog.getWindow().getDecorView()).innerText();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the lock dialog did not open");
    }

    private void awaitRequests(int count) throws InterruptedException {
        // Waits up to about ten seconds; the final assertEquals also fails if more requests than
        // expected arrived.
        for (int i = 0; i < 200 && server.requests.size() < count; i++) {
            Thread.sleep(50);
        }
        assertEquals(count, server.requests.size());
    }

    /**
     * Returns the first recorded request with that action; the list holds only requests the server
     * answered with 200.
     */
    private Map<String, String> request(String action) {
        for (Map<String, String> params : server.requests) {
            if (action.equals(params.get("action"))) return params;
        }
        throw new AssertionError("no " + action + " request");
    }
}
