package com.veldetra.sleepyalarm;

import static com.veldetra.sleepyalarm.TestSupport.context;
import static com.veldetra.sleepyalarm.TestSupport.idle;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.util.function.BooleanSupplier;

/** The outside services as StubServer answers them, and the wait for Volley's answers. */
final class ServerSupport {

    private ServerSupport() {
    }

    /** Starts StubServer on a free port and points the given base URL preferences at it. */
    static HttpServer startStubServer(String... baseUrlKeys) throws Exception {
        HttpServer server = (HttpServer) Class.forName("StubServer").getMethod("start", int.class).invoke(null, 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context()).edit();
        for (String key : baseUrlKeys) editor.putString(key, base);
        editor.commit();
        return server;
    }

    /** Idles the main looper until the condition holds (Volley answers on its own threads). */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(25);
        }
        return false;
    }
}
