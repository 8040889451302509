/*
 * Splash screen that waits for both a minimum display time and a destination intent before moving
 * on. When Google Play services are available, onCreate starts the Firebase registration service,
 * schedules mJumper after getSplashTime and calls doWork, while subclasses supply the target
 * through setNextIntent. Whichever arrives last, the timer or the intent, triggers the jump, and a
 * touch can skip the remaining delay.
 */
package com.garsator.jobify.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.approteam.Jobify.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.garsator.android.utils.L;
import com.garsator.jobify.firebase.messaging.FirebaseRegistrationService;

public abstract class SplashActivity extends JobifyActivity {

	/**
	 * Hides the inherited mHandler; this separate handler is the one mJumper is posted to.
	 */
	private Handler mHandler; 
	Intent nextIntent; 
	/**
	 * Set once the timer has fired with no intent yet; it tells setNextIntent to post the jump
	 * itself.
	 */
	boolean mHandlerDone = false; 
	
	protected void setNextIntent(Intent intent) {
		// nextIntent and mHandlerDone are always read and written under the mJumper lock. That way
		// the timer and the intent setter cannot both conclude that the other has not arrived yet.
		synchronized (mJumper) {
			nextIntent = intent; 
			
			if (mHandlerDone) {
				mHandler.post(mJumper);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    mHandler = new Handler();
		if (isGooglePlayServicesAvailable(this)) {
			L.d("DAVOR","this phone does have google play services");
			startService(new Intent(this, FirebaseRegistrationService.class));

			mHandler.postDelayed(mJumper, getSplashTime());
			doWork();
		}else{
			L.d("DAVOR","this phone does not have google play services");
		}
	}

	@Override
	public int getContentView(Bundle savedInstanceState) {
		return R.layout.activity_splash;
	}

	private Runnable mJumper = new Runnable() {
		@Override
		public void run() {
			synchronized (mJumper) {
				// Starts nothing if the activity is already finishing.
				if (!isFinishing() && nextIntent != null) {
					startActivity(nextIntent);
					finish();
				} else {
					mHandlerDone = true;
				}
			}
		} 
	};
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	synchronized (mJumper) {
			// Skips the wait only when an intent is known. Removing the delayed post first stops
			// the jump from running twice.
			if (isCancelableByTouch() && nextIntent != null) {
				// Remove the jump delay, and run it right away instead! 
				mHandler.removeCallbacks(mJumper);
				mHandler.post(mJumper); 
			}
			
			return super.onTouchEvent(event);
    	}
    }

	protected boolean isCancelableByTouch() {
		return true;
	}

	protected abstract void doWork();
	protected abstract long getSplashTime();

	/**
	 * When the problem is user-resolvable, shows the resolution dialog with request code 2404. Any
	 * failure returns false, and onCreate then schedules nothing.
	 */
	public boolean isGooglePlayServicesAvailable(Activity activity) {
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
		if(status != ConnectionResult.SUCCESS) {
			if(googleApiAvailability.isUserResolvableError(status)) {
				googleApiAvailability.getErrorDialog(activity, status, 2404).show();
			}
			return false;
		}
		return true;
	}
}
