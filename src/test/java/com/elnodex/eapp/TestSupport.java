/*
 * Helpers shared by the Robolectric tests: a once-only start of the local configuration server,
 * reflective access to the web view that CordovaActivity keeps private, and polling for work done
 * on other threads.
 */
package com.elnodex.eapp;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;

import java.lang.reflect.Field;
import java.net.BindException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import configserver.ConfigServer;

/** Shared test plumbing: the configuration-server stand-in, Cordova's web view, waiting. */
public final class TestSupport {

    /**
     * Only read and written inside the synchronized startServer, and set even after a bind
     * failure, so no test tries to start the server twice.
     */
    private static boolean serverUp;

    /** Starts stubs/server on the port that res/values' base URL names, unless it already runs. */
    public static synchronized void startServer() throws Exception {
        if (!serverUp) {
            try {
                // Port 8090 has to match the base URL in the app's resources; a BindException
                // means something already listens there, and that is taken to be the server.
                ConfigServer.start(Paths.get("stubs/server/apps.json"), 8090);
            } catch (BindException e) {
                // started by hand, as the README shows
            }
            serverUp = true;
        }
    }

    public static CordovaWebView appView(CordovaActivity activity) throws Exception {
        // Looked up on CordovaActivity itself, because getDeclaredField does not find the field
        // through a subclass such as MainActivity.
        Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        return (CordovaWebView) field.get(activity);
    }

    /** Waits up to 5 s for a condition that a background thread makes true. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 250 checks 20 ms apart give about 5 s; the check after the loop makes a condition that
        // turns true only at the very end still pass.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
