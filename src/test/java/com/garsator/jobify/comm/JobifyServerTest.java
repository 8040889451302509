package com.garsator.jobify.comm;

import android.content.Intent;

import com.garsator.jobify.TestJobifyApplication;
import com.garsator.jobify.activity.SplashActivity;
import com.garsator.jobify.activity.SupportActivity;
import com.garsator.jobify.response.ResponseProfileWithRating;
import com.garsator.jobify.response.ResponseSession;
import com.garsator.jobify.session.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JobifyServerTest {

    @Test
    public void aNewDeviceGetsItsIdAndALoggedInUserReadsTheProfile() {
        ResponseSession session = TestJobifyApplication.logIn("server.test@example.com", "Ada");
        assertTrue(Session.get().getDeviceId() > 0);
        ResponseProfileWithRating profile = TestJobifyApplication.call(Jobify.getProfile());
        assertEquals(session.getProfile().getUserId(), profile.getUserId());
        assertEquals("Ada", profile.getFirstName());
    }

    @Test
    public void anUnknownSessionIsRefusedAndLogsTheAppOut() {
        ResponseSession real = TestJobifyApplication.logIn("forged.session@example.com", "Eve");
        ResponseSession forged = new ResponseSession();
        forged.setSessionId(real.getSessionId() + 1000);
        forged.setToken("forged");
        forged.setProfile(real.getProfile());
        Session.get().login(forged);
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();

        Jobify.getProfile().setListener(new RequestListener<ResponseProfileWithRating>(activity) {
        }).run();

        TestJobifyApplication.waitFor(() -> !Session.get().isLoggedIn());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Session.get().getDeviceId() > 0);
    }
}
