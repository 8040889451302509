package com.garsator.jobify;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsator.android.cache.Cacher;
import com.garsator.android.comm.Request;
import com.garsator.jobify.bean.Response;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.response.ResponseRegisterEmail;
import com.garsator.jobify.response.ResponseSession;
import com.garsator.jobify.billing.BillingClientConnection;
import com.garsator.jobify.database.DBHandler;
import com.garsator.jobify.session.Session;
import com.garsator.stubs.server.StubServer;

import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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

    /**
     * waitFor for screens that animate without end (the home's "feature me" ring): Robolectric moves
     * its clock on with every frame, so the looper would never be idle. Frames are paused and the
     * clock goes on in 20 ms steps while the condition is false. Such a screen is built after
     * ShadowChoreographer.setPaused(true), since its set-up idles the looper too, and once frames
     * are paused every wait of the test goes through here.
     */
    public static void waitWithFrames(BooleanSupplier condition) {
        ShadowChoreographer.setPaused(true);
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the shown TextViews under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Runs a request built by Jobify on this thread, taking the device id from the answer as the
     * app's listeners do, and returns its data; for a test's own set-up.
     */
    @SuppressWarnings("unchecked")
    public static <T> T call(Request<T> request) {
        request.setListener(new Request.Listener<T>() {
            public void onStart(Request request) {
            }

            public void onDoneBackground(Request request, okhttp3.Response http, Response<T> response) {
                if (response.isSuccessful()) {
                    Session.get().handle(request, http, response);
                }
            }

            public void onDone(Request request, Response<T> response) {
            }

            public void onError(Request request, Exception e) {
            }
        });
        Response<T> response = request.executeSync();
        if (response == null || !response.isSuccessful()) {
            throw new AssertionError("request failed: " + (response == null ? request.getException() : response.getCode()));
        }
        return response.getData();
    }

    /** Signs up by email on the server, completes the profile and logs the app in as that user. */
    public static ResponseSession logIn(String email, String firstName) {
        ResponseRegisterEmail registration = call(Jobify.registerEmail(email));
        ResponseSession session = call(Jobify.verifyEmail(email, registration.getVerificationId(), Integer.parseInt(sServer.lastCode(email))));
        Session.get().login(session);
        call(Jobify.insertUserProfile(firstName, "Tester", "12/05/1990", "", false));
        Session.get().setNewUser(false);
        Session.get().insertProfileData(firstName, "Tester", "12/05/1990", false);
        return session;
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
