package com.garsator.jobify;

import android.app.Application;

import com.amplitude.api.Amplitude;
import com.approteam.Jobify.R;
import com.facebook.FacebookSdk;
import com.garsator.android.cache.Cacher;
import com.garsator.jobify.billing.BillingClientConnection;
import com.garsator.jobify.database.DBHandler;
import com.garsator.jobify.session.Session;

/**
 * Sets up the process-wide singletons before any activity or service runs: the object cache, the
 * session, the message database, the billing connection, analytics and the Facebook SDK.
 */
public class JobifyApplication extends Application {

    /**
     * Amplitude project key. Nothing in the app names one, so this is the app's own constant.
     */
    private static final String AMPLITUDE_API_KEY = "jobify-android";

    @Override
    public void onCreate() {
        super.onCreate();

        // Session's constructor reads the cached profile back, so the cache comes first.
        Cacher.init(this);
        Session.init(this);
        DBHandler.init(this);
        BillingClientConnection.init(this);

        Amplitude.getInstance().initialize(this, AMPLITUDE_API_KEY);

        // LoginManager and AccessToken need an initialised SDK; the application id is set here so
        // it does not depend on the manifest meta-data.
        FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
        FacebookSdk.sdkInitialize(this);
    }
}
