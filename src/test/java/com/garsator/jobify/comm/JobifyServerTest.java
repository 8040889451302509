/*
 * Exercises requests against real HTTP servers in three cases. The first is a full login on the
 * stub server followed by a profile read. The second is a forged session that the server refuses,
 * so the default listener logs out and reopens the splash screen. The third is a plain local
 * server whose literal body null must reach the listener's onError.
 */
package com.garsator.jobify.comm;

import android.content.Intent;

import com.fasterxml.jackson.core.type.TypeReference;
import com.garsator.android.comm.Request;
import com.garsator.jobify.TestJobifyApplication;
import com.garsator.jobify.activity.SplashActivity;
import com.garsator.jobify.activity.SupportActivity;
import com.garsator.jobify.bean.Response;
import com.garsator.jobify.response.ResponseProfileWithRating;
import com.garsator.jobify.response.ResponseSession;
import com.garsator.jobify.session.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JobifyServerTest {

    @Test
    public void aNewDeviceGetsItsIdAndALoggedInUserReadsTheProfile() {
        ResponseSession session = TestJobifyApplication.logIn("server.test@example.com", "Ada");
        // A positive device id shows that an id came back with the registration or verification
        // answers and was stored through Session.handle.
        assertTrue(Session.get().getDeviceId() > 0);
        ResponseProfileWithRating profile = TestJobifyApplication.call(Jobify.getProfile());
        assertEquals(session.getProfile().getUserId(), profile.getUserId());
        assertEquals("Ada", profile.getFirstName());
    }

    @Test
    public void anUnknownSessionIsRefusedAndLogsTheAppOut() {
        ResponseSession real = TestJobifyApplication.logIn("forged.session@example.com", "Eve");
        ResponseSession forged = new ResponseSession();
        // Adding 1000 to the real session id gives an id other than the one the server issued,
        // while the profile stays that of a real user.
        forged.setSessionId(real.getSessionId() + 1000);
        forged.setToken("forged");
        forged.setProfile(real.getProfile());
        Session.get().login(forged);
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();

        // The empty anonymous subclass keeps RequestListener's default handling, which is what
        // logs out and starts the splash screen here.
        Jobify.getProfile().setListener(new RequestListener<ResponseProfileWithRating>(activity) {
        }).run();

        TestJobifyApplication.waitFor(() -> !Session.get().isLoggedIn());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The device id outlives this logout, unlike the device code case in RequestListenerTest.
        assertTrue(Session.get().getDeviceId() > 0);
    }

    @Test
    public void aNullAnswerReachesTheListenerAsAnError() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from getAddress below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A content length of 4 matches the four bytes of the body.
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("null".getBytes());
            exchange.close();
        });
        server.start();
        List<Exception> errors = new ArrayList<>();
        // a listener that, like the chat's read mark, leaves the answer alone
        Request.build("http://127.0.0.1:" + server.getAddress().getPort() + "/read", false)
                .setType(new TypeReference<Response<Void>>() {}).setListener(new Request.Listener<Void>() {
                    public void onStart(Request request) {
                    }

                    public void onDoneBackground(Request request, okhttp3.Response http, Response<Void> response) {
                    }

                    public void onDone(Request request, Response<Void> response) {
                    }

                    public void onError(Request request, Exception e) {
                        errors.add(e);
                    }
                }).run();
        // The server is stopped in finally so a timeout does not leave it running for later tests.
        try {
            TestJobifyApplication.waitFor(() -> !errors.isEmpty());
        } finally {
            server.stop(0);
        }
        assertTrue(errors.get(0) != null);
    }
}
