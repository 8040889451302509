/*
 * Runs the guest start-up under Robolectric: the splash screen starts the main screen and
 * finishes, and the main screen then shows category names from the server.
 */
package com.garsator.jobify.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.approteam.Jobify.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.garsator.jobify.TestJobifyApplication.texts;
import static com.garsator.jobify.TestJobifyApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void aGuestLaunchesTheAppAndReachesTheHomeTabWithTheServersCategories() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Moves the main looper clock on two seconds so that work the splash screen posts with a
        // delay gets to run before its next activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        // The main pager opens on its third page, index 2.
        assertEquals(2, pager.getCurrentItem());
        // Category names arrive asynchronously, so the test waits for one before checking for
        // another.
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("Home Services"));
        assertTrue(texts(main.getWindow().getDecorView()).contains("Events"));
    }
}
