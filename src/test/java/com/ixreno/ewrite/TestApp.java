package com.ixreno.ewrite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.ixreno.ble.BleService;
import com.ixreno.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * What the job tests share: the stand-in server the app is pointed at, the pen service that
 * MainActivity binds, and running the main looper while replies come back from other threads.
 */
public final class TestApp {
    private static StubServer server;

    private TestApp() {
    }

    /** The stand-in server (one per test JVM), with the app's base-URL setting pointed at it. */
    public static synchronized StubServer server() throws IOException {
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("ewrite.server.url", server.baseUrl());
        return server;
    }

    /** Lets bindService(BleService) hand the app the service's binder, as the host does. */
    public static void bindPenService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, BleService.class);
        BleService service = Robolectric.buildService(BleService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, BleService.class), service.onBind(intent));
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
