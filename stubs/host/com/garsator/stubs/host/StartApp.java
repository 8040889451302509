// Stands in for the Android device that starts the app: starts the replacement server, then
// launches the app's launcher activity under Robolectric as Android would, follows it to the
// screen it reaches and prints that screen and the texts it shows. Run it with the README's start
// command; it is not one of the tests.
package com.garsator.stubs.host;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsator.jobify.JobifyApplication;
import com.garsator.jobify.activity.SplashActivity;
import com.garsator.stubs.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = JobifyApplication.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        StubServer server = StubServer.start(Integer.getInteger("port", 0));
        System.setProperty("jobify.url", server.url());
        System.out.println("replacement server: " + server.url());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        Activity activity = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        System.out.println("launched: " + activity.getClass().getName());
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null || activity instanceof SplashActivity) {
            if (next == null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                continue;
            }
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("moved on to: " + activity.getClass().getName());
        }
        // the screen's requests answer on background threads; let them land
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("screen: " + activity.getClass().getName());
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        server.stop();
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
