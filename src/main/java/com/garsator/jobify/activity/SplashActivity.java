package com.garsator.jobify.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.garsator.android.cache.Cacher;
import com.garsator.android.cache.Policy;
import com.garsator.android.utils.L;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.response.ResponseMigrationStart;
import com.garsator.jobify.session.Session;

import java.util.Date;

/**
 * Launcher. While the splash shows it takes the device location (asking for the permission once),
 * checks whether an account left by an older app version has to be migrated, and picks the next
 * screen: NewUserActivity for a logged-in user who has not finished the profile, MigrationActivity
 * when the server has a migration for the old account, MainActivity otherwise. A push message that
 * opened the splash is handed on to MainActivity.
 */
public class SplashActivity extends com.garsator.jobify.base.SplashActivity {

    private static final long SPLASH_TIME = 1000;
    private static final int REQUEST_LOCATION = 7;

    /**
     * Set once the next screen is being decided, so a late permission result after a recreation
     * does not route twice.
     */
    private boolean mRouted = false;

    @Override
    protected void doWork() {
        if (hasLocationPermission()) {
            Session.get().setHasAllowedLocationAccessn(1);
            takeLocation();
            route();
        } else if (Session.get().shouldRequestLocationPermission()) {
            // Asked only once across launches; routing waits for the answer so the next screen
            // does not cover the permission dialog.
            Session.get().onRequestLocationPermission();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        } else {
            route();
        }
    }

    @Override
    protected long getSplashTime() {
        return SPLASH_TIME;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION) {
            boolean granted = false;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                }
            }
            Session.get().setHasAllowedLocationAccessn(granted ? 1 : 0);
            if (granted) {
                takeLocation();
            }
            route();
        }
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Stores the newest last known location of the enabled providers right away, and asks the best
     * enabled provider for one fresh fix, which is stored when it arrives (the home page refetches
     * once a location appears).
     */
    private void takeLocation() {
        LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        try {
            Location last = null;
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            if (last != null) {
                Session.get().setLocation(last, new Date());
            }

            String provider = null;
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            }
            if (provider != null) {
                locationManager.requestSingleUpdate(provider, sLocationListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            L.d("location", "location permission missing: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            L.d("location", "no location provider: " + e.getMessage());
        }
    }

    /**
     * Static so a fix arriving after the splash has finished does not hold on to the activity.
     */
    private static final LocationListener sLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Session.get().setLocation(location, new Date());
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * A logged-out app that still holds a cached profile (an account left by an older version
     * whose session this version does not have) asks the server whether that account has to be
     * migrated. Logging out empties the cache, so a user who logged out is not asked.
     */
    private void route() {
        if (mRouted) {
            return;
        }
        mRouted = true;

        if (Session.get().isLoggedIn()) {
            setNextIntent(getLoggedInIntent());
        } else if (Session.get().getProfile() != null
                && Cacher.get().getSerializable("profile", Policy.Factory.AlwaysUseCache()) != null) {
            checkMigration();
        } else {
            setNextIntent(getMainIntent());
        }
    }

    /**
     * The server either logs the old account in directly, starts a migration (non-zero migration
     * id) that MigrationActivity completes, or has nothing to migrate. Any failure falls back to
     * MainActivity so the splash never stays on screen.
     */
    private void checkMigration() {
        Jobify.migrationStart((int) Session.get().getProfile().getUserId())
                .setListener(new RequestListener<ResponseMigrationStart>(this, new RequestListener.Options().showLoader(false).showDialogForException(false)) {
                    @Override
                    public void onBackground(ResponseMigrationStart response) {
                        super.onBackground(response);
                        if (response != null && response.getSessionResponse() != null) {
                            Session.get().login(response.getSessionResponse());
                        }
                    }

                    @Override
                    public void onForeground(ResponseMigrationStart response) {
                        super.onForeground(response);
                        if (response == null) {
                            setNextIntent(getMainIntent());
                        } else if (response.getSessionResponse() != null) {
                            setNextIntent(getLoggedInIntent());
                        } else if (response.getMigrationId() != 0) {
                            setNextIntent(MigrationActivity.getIntent(SplashActivity.this, response));
                        } else {
                            setNextIntent(getMainIntent());
                        }
                    }

                    @Override
                    public void onException(Exception exception) {
                        super.onException(exception);
                        setNextIntent(getMainIntent());
                    }

                    @Override
                    public void handleError() {
                        super.handleError();
                        // Session and device errors already restarted the splash, update codes
                        // opened the store; both finished this activity.
                        if (!isFinishing()) {
                            setNextIntent(getMainIntent());
                        }
                    }
                })
                .run();
    }

    private Intent getLoggedInIntent() {
        if (Session.get().newUser) {
            return NewUserActivity.getIntent(this);
        }
        return getMainIntent();
    }

    /**
     * Carries over the action and extras of a notification that opened the splash, so
     * MainActivity handles it as if it had been opened directly.
     */
    private Intent getMainIntent() {
        Intent intent = new Intent(this, MainActivity.class);
        String action = getIntent().getAction();
        if (action != null && !Intent.ACTION_MAIN.equals(action)) {
            intent.setAction(action);
            intent.putExtras(getIntent());
        }
        return intent;
    }
}
