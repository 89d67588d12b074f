package com.calvidor.app;

import android.os.Looper;

import com.calvidor.app.model.User;
import com.calvidor.backend.BackendServer;

import org.robolectric.Shadows;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Points the app at the backend stand-in, with its seed data, and waits for work that crosses
 * threads.
 */
public final class TestBackend {

    private TestBackend() {
    }

    public static BackendServer start() {
        BackendServer server = BackendServer.start();
        server.reset();
        AppConfig.putString("api_base_url", server.url());
        AppConfig.putString("upload_base_url", server.url());
        AppConfig.putString("amap_base_url", server.url());
        AppConfig.putString("site_base_url", server.url());
        User.setCurrentUser(null);
        return server;
    }

    /**
     * Runs the main looper, moving its clock on, until condition holds; fails after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
