/*
 * Checks how the app hands its push token to the stub server and subscribes to messaging topics.
 * The first test starts the splash screen, takes the registration start it issued, and runs that
 * service by hand on the test thread. The second test runs the service over and over and changes
 * the server's copy of the token, the stored last-send time and the stored token between runs, so
 * it can see when the service sends again. The two helpers read the server's token for this device
 * and run one registration pass.
 */
package com.garsator.jobify.jobs;

import android.content.Intent;

import com.garsator.jobify.TestJobifyApplication;
import com.garsator.jobify.activity.SplashActivity;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.firebase.messaging.FirebaseRegistrationService;
import com.garsator.jobify.session.Session;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

import static com.garsator.jobify.TestJobifyApplication.call;
import static com.garsator.jobify.TestJobifyApplication.waitFor;
import static com.garsator.jobify.jobs.MessageJobsTest.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageRegistrationJobsTest {

    private static String serversToken() {
        // Reads the token the stub server keeps for the current session's device id, so each check
        // compares against what was actually received.
        return TestJobifyApplication.server().pushToken(Session.get().getDeviceId());
    }

    /** The start of the registration service among the services the app started. */
    private static Intent startedRegistration() {
        // getNextStartedService removes each intent it returns, so every service start before the
        // registration one is dropped; if the queue runs out first, the test fails.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (started.getComponent() != null && FirebaseRegistrationService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        throw new AssertionError("the registration service was not started");
    }

    private static void runRegistration(Intent start) {
        // handleIntent runs the service's work for this one intent right away, with no background
        // thread.
        Robolectric.buildIntentService(FirebaseRegistrationService.class, start).create().handleIntent();
    }

    @Test
    public void theSplashRegistersThePushTokenWithTheServerAndSubscribesTheTopics() throws Exception {
        TestJobifyApplication.logIn(unique("device"), "Dora");
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        Intent start = startedRegistration();

        runRegistration(start);
        // Read after the service has run, so this is the token the service had to send.
        String token = FirebaseInstanceId.getInstance().getToken();
        waitFor(() -> token.equals(serversToken()));
        Set<String> topics = FirebaseMessaging.getInstance().getSubscribedTopics();
        // containsAll lets the app subscribe to more topics than these three.
        assertTrue(topics.containsAll(Set.of("global", "android", "a1")));
    }

    @Test
    public void theTokenIsSentAgainOnlyWhenItChangedOrTheLastSendingIsOlderThanTwelveHours() throws Exception {
        TestJobifyApplication.logIn(unique("device"), "Dino");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FirebaseRegistrationService.class);
        String token = FirebaseInstanceId.getInstance().getToken();
        runRegistration(start);
        waitFor(() -> token.equals(serversToken()));

        // Puts a different token on the server. The next pass skips sending only if it sees its
        // own token as unchanged and recently sent.
        call(Jobify.registerGcm("meanwhile-elsewhere"));
        runRegistration(start);
        // Gives a send that should not happen time to arrive before the check; the condition on
        // the next line is already true.
        Thread.sleep(500);
        waitFor(() -> true);
        assertEquals("meanwhile-elsewhere", serversToken());

        // Moves the last send one minute past the refresh limit, so only the age rule can cause
        // this resend.
        Session.get().setGcmLastServerUpdate(System.currentTimeMillis() - Session.GCM_REFRESH_TOKEN_TIME - 60000);
        runRegistration(start);
        waitFor(() -> token.equals(serversToken()));

        call(Jobify.registerGcm("meanwhile-elsewhere"));
        // The last send is fresh from the pass above, so only the stored token differing from the
        // current one can cause this resend.
        Session.get().setPushToken("an-earlier-token");
        runRegistration(start);
        waitFor(() -> token.equals(serversToken()));
    }
}
