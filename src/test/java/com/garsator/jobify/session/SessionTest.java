/*
 * Robolectric tests of the shared Session from Session.get(): which headers prepare puts on a
 * Request, how handle takes a device id from a response's deviceId header, and how login and
 * invalidateSession change the session state. The helpers build okhttp responses with or without
 * that header and a ResponseSession for a given user. They also read back the headers a Request
 * holds. Each test runs in one order: handle, then login, then prepare or invalidate.
 */
package com.garsator.jobify.session;


import com.garsator.android.cache.Cacher;
import com.garsator.android.cache.Policy;
import com.garsator.android.comm.Request;
import com.garsator.jobify.database.DBHandler;
import com.garsator.jobify.response.ResponseMessage;
import com.garsator.jobify.response.ResponseProfileNewWithConnections;
import com.garsator.jobify.response.ResponseSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Map;

import okhttp3.Protocol;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @SuppressWarnings("unchecked")
    private static Map<String, String> headers(Request request) throws Exception {
        // Reads the private field mHeaders by reflection, so renaming that field makes every test
        // here fail with NoSuchFieldException.
        Field field = Request.class.getDeclaredField("mHeaders");
        field.setAccessible(true);
        return (Map<String, String>) field.get(request);
    }

    private static Response httpResponse(String deviceId) {
        Response.Builder builder = new Response.Builder().request(new okhttp3.Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK");
        // The deviceId header is added only for a non-null id, so httpResponse(null) gives a 200
        // response without it.
        if (deviceId != null) {
            builder.header("deviceId", deviceId);
        }
        return builder.build();
    }

    private static ResponseSession sessionFor(long userId) {
        ResponseProfileNewWithConnections profile = new ResponseProfileNewWithConnections();
        profile.setUserId(userId);
        ResponseSession response = new ResponseSession();
        // Test one reads these values back as the sessionId header "41" and the token header
        // "secret".
        response.setSessionId(41);
        response.setToken("secret");
        response.setNewUser(true);
        response.setProfile(profile);
        return response;
    }

    @Test
    public void prepareSendsHardwareHeadersUntilTheServerGivesADevice() throws Exception {
        Session session = Session.get();
        Request first = Request.build("http://127.0.0.1/", true);
        session.prepare(first);
        Map<String, String> sent = headers(first);
        assertNotNull(sent.get("uid"));
        assertEquals("1", sent.get("operatingSystem"));
        // With no device yet, the hardware uid is sent in its place.
        assertNull(sent.get("deviceId"));
        assertEquals("11", sent.get("api-version"));

        // The deviceId header "77" of this response becomes the session's device for the requests
        // that follow.
        session.handle(first, httpResponse("77"), null);
        Request second = Request.build("http://127.0.0.1/", true);
        session.prepare(second);
        assertEquals("77", headers(second).get("deviceId"));
        // Once the device is known, uid is no longer sent, and there is no sessionId before login.
        assertNull(headers(second).get("uid"));
        assertNull(headers(second).get("sessionId"));

        session.login(sessionFor(5));
        Request third = Request.build("http://127.0.0.1/", true);
        session.prepare(third);
        assertEquals("41", headers(third).get("sessionId"));
        assertEquals("secret", headers(third).get("token"));
        // Login keeps the device id 77 taken from the earlier response.
        assertEquals(77, session.getDeviceId());
    }

    @Test
    public void handleIgnoresResponsesWithoutADevice() {
        Session session = Session.get();
        // A null response, and responses without the header both before and after "9", leave the
        // device at 9.
        session.handle(null, null, null);
        session.handle(null, httpResponse(null), null);
        session.handle(null, httpResponse("9"), null);
        session.handle(null, httpResponse(null), null);
        assertEquals(9, session.getDeviceId());
    }

    @Test
    public void invalidateSessionLogsOutButKeepsTheDevice() {
        Session session = Session.get();
        session.handle(null, httpResponse("12"), null);
        session.login(sessionFor(5));
        assertTrue(session.isLoggedIn());
        assertTrue(session.newUser);
        ResponseMessage message = new ResponseMessage();
        message.setMessageIndex(1);
        message.setDate(new Date());
        // A message with index 1 is stored for id 3, so the check below shows that
        // invalidateSession empties it back to index 0.
        DBHandler.getInstance().addSingleMessage(message, 3);

        session.invalidateSession();

        assertFalse(session.isLoggedIn());
        assertNull(Cacher.get().getSerializable("profile", Policy.Factory.AlwaysUseCache()));
        assertEquals(0, DBHandler.getInstance().getLastMessageIndex(3));
        assertEquals(12, session.getDeviceId());
    }
}
