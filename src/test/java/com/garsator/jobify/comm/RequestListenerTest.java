/*
 * Feeds hand-made answer codes straight to RequestListener callbacks, without any network, and
 * checks how each code affects the session and the screen. Each test starts logged in with device
 * id 3 and a fresh SupportActivity. Session codes log out and restart at the splash screen, and
 * the device code also drops the device id. Other codes close the screen only when the options ask
 * for exit on fail.
 */
package com.garsator.jobify.comm;

import android.content.Intent;

import com.garsator.android.comm.Request;
import com.garsator.jobify.activity.SplashActivity;
import com.garsator.jobify.activity.SupportActivity;
import com.garsator.jobify.bean.Response;
import com.garsator.jobify.response.ResponseProfileNewWithConnections;
import com.garsator.jobify.response.ResponseSession;
import com.garsator.jobify.response.ResponseUserConnection;
import com.garsator.jobify.session.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import okhttp3.Protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequestListenerTest {

    private SupportActivity activity;

    @Before
    public void loggedInOnADevice() {
        // A stub OkHttp response carrying a deviceId header of 3, from which Session.handle takes
        // the device id as it would from a real answer.
        okhttp3.Response http = new okhttp3.Response.Builder().request(new okhttp3.Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK").header("deviceId", "3").build();
        // The request and body are passed as null, so only the header is given to handle.
        Session.get().handle(null, http, null);
        ResponseSession session = new ResponseSession();
        session.setSessionId(8);
        session.setToken("t");
        session.setProfile(new ResponseProfileNewWithConnections(new ResponseUserConnection(new ArrayList<>(), new ArrayList<>(), new ArrayList<>())));
        Session.get().login(session);
        activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
    }

    private void answer(String code) {
        answer(code, null);
    }

    private void answer(String code, RequestListener.Options options) {
        Response<Object> result = new Response<>();
        result.setCode(code);
        Request request = Request.build("http://127.0.0.1/x", true);
        RequestListener<Object> listener = new RequestListener<Object>(activity, options) {
        };
        // Both callbacks are called on the test thread, in the order onDoneBackground then onDone.
        listener.onDoneBackground(request, null, result);
        listener.onDone(request, result);
    }

    private void assertRestartedAtSplash() {
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aSessionCodeLogsOutAndRestarts() {
        answer("auth.session_expired");
        assertFalse(Session.get().isLoggedIn());
        // The device id 3 set in the set-up is kept after a session logout.
        assertEquals(3, Session.get().getDeviceId());
        assertRestartedAtSplash();
    }

    @Test
    public void theDeviceCodeAlsoForgetsTheDevice() {
        answer("auth.device_not_active");
        assertFalse(Session.get().isLoggedIn());
        try {
            // Reading the id now throws NumberFormatException, which is how the test tells that
            // nothing is stored.
            Session.get().getDeviceId();
            throw new AssertionError("device kept");
        } catch (NumberFormatException expected) {
            // no device id is stored any more
        }
        assertRestartedAtSplash();
    }

    @Test
    public void otherCodesChangeNothing() {
        answer("error.general");
        assertTrue(Session.get().isLoggedIn());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anOtherCodeClosesAScreenThatAsksToExitOnFail() {
        // This uses the same code as the previous test, but with exitOnFail the screen finishes
        // while the user stays logged in.
        answer("error.general", new RequestListener.Options().exitOnFail(true));
        assertTrue(Session.get().isLoggedIn());
        assertTrue(activity.isFinishing());
    }
}
