package com.garsator.jobify;

import android.os.Looper;

import com.garsator.android.cache.Cacher;
import com.garsator.jobify.billing.BillingClientConnection;
import com.garsator.jobify.database.DBHandler;
import com.garsator.jobify.session.Session;
import com.garsator.stubs.server.StubServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric makes a new Application for every test but keeps static fields, so the process-wide
 * singletons are dropped before the real initialisation runs again, as on a fresh process. The
 * replacement server is started once, before any app code reads the jobify.url setting; tests make
 * their own users on it.
 */
public class TestJobifyApplication extends JobifyApplication {

    private static StubServer sServer;

    public static StubServer server() {
        return sServer;
    }

    /**
     * Lets the main looper run the posted work and the requests' background threads answer, until
     * the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Override
    public void onCreate() {
        if (sServer == null) {
            System.setProperty("java.awt.headless", "true");
            sServer = StubServer.start(0);
            System.setProperty("jobify.url", sServer.url());
        }
        reset(Cacher.class, "instance");
        reset(Session.class, "instance");
        reset(DBHandler.class, "handler");
        reset(BillingClientConnection.class, "instance");
        super.onCreate();
    }

    private static void reset(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
