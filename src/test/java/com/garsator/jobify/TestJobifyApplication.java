package com.garsator.jobify;

import com.garsator.android.cache.Cacher;
import com.garsator.jobify.billing.BillingClientConnection;
import com.garsator.jobify.database.DBHandler;
import com.garsator.jobify.session.Session;

import java.lang.reflect.Field;

/**
 * Robolectric makes a new Application for every test but keeps static fields, so the process-wide
 * singletons are dropped before the real initialisation runs again, as on a fresh process.
 */
public class TestJobifyApplication extends JobifyApplication {

    @Override
    public void onCreate() {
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
