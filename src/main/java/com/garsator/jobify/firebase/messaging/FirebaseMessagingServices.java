/*
 * Turns each incoming Firebase push that has a notification part into a system notification, and,
 * when the push also carries data, into an in-app local broadcast. onMessageReceived drops
 * messages without a notification part and shows plain ones with a default launch intent.
 * Otherwise it asks BaseNotification.buildIntent to translate the data map, by its type code, into
 * an action and extras. sendNotification points that intent at MainActivity or SplashActivity
 * depending on the session's login state and returns a time-derived notification id.
 * sendLocalBroadcast then attaches that id as the "_id" extra that BaseNotification reads back.
 */
package com.garsator.jobify.firebase.messaging;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.approteam.Jobify.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garsator.android.utils.L;
import com.garsator.jobify.activity.MainActivity;
import com.garsator.jobify.activity.SplashActivity;
import com.garsator.jobify.firebase.messaging.message.BaseNotification;
import com.garsator.jobify.session.Session;

import java.util.Map;

public class FirebaseMessagingServices extends FirebaseMessagingService {

    /**
     * Action strings that BaseNotification.buildIntent sets on the intent for each group of type
     * codes.
     */
    public static final String ACTION_MESSAGE_RECEIVED = "jobify.message.received";
    public static final String ACTION_TASK_UPDATED = "jobify.task.updated";
    public static final String ACTION_PROFILE_REVIEW = "jobify.profile.review";

	private static final String TAG = "Firebase";

    /**
     * Values of the "type" key in a push's data map; BaseNotification and TaskNotification switch
     * on these numbers, so they must match the data payload.
     */
    public static final int TYPE_MESSAGE = 1;
    public static final int TYPE_NEW_TASK_PENDING = 2;
    public static final int TYPE_NEW_TASK_ACCEPTED = 3;
    public static final int TYPE_TASK_CANCELED = 4;
    public static final int TYPE_TASK_ACCEPTED = 5;
    public static final int TYPE_TASK_REJECTED = 6;
    public static final int TYPE_TASK_COMPLETED = 7;
    public static final int TYPE_TASK_RATING = 8;
    public static final int TYPE_PROFILE = 9;

    @Override
	public void onMessageReceived(RemoteMessage message) {
		super.onMessageReceived(message);
		L.v("devA", "onMessageReceived");

        // Only pushes with a notification part are handled; data-only messages return here without
        // showing or broadcasting anything.
        if (message == null || message.getNotification() == null) {
            return;
        }

        final String title = message.getNotification().getTitle();
        final String body = message.getNotification().getBody();

        int notificationId;

        // Without data there is no type to route on, so a default launch intent is used and no
        // local broadcast is sent.
        if (message.getData() == null || message.getData().isEmpty()) {
            L.v("devA", "onMessageReceived(" + title + ", " + body + ")");
            sendNotification(title, body, null);
            return;
        }

		Map<String, String> data = message.getData();
		L.v("devA", "onMessageReceived DATA(" + title + ", " + body + ")");

		// buildIntent returns null for a missing or unknown type, and sendNotification then falls
		// back to a fresh launch intent; a non-numeric type throws NumberFormatException out of
		// this method before anything is shown.
		notificationId = sendNotification(title, body, BaseNotification.buildIntent(data));

        // A second, fresh intent is built so the broadcast carries only the action and extras, not
        // the activity class and flags that sendNotification set on the first. The broadcast
        // depends on the session's notification setting, while the system notification above is
        // shown regardless.
        if (Session.get().isNotification()) {
            sendLocalBroadcast(notificationId, BaseNotification.buildIntent(data));
        }
	}

	/**
	 * Create and show a simple notification for a received message.
	 * 
	 * @param title
	 *            notification title.
	 * @param message
	 *            notification text.
	 * @param intent
	 *            intent to open when the notification is clicked, or null.
	 * @return the id of the shown notification.
	 */

	private int sendNotification(String title, String message, Intent intent) {

        // Logged-in users land in MainActivity and others in SplashActivity; setClass keeps the
        // action and extras of a built intent while making it explicit.
        if (intent == null) {
            intent = new Intent(this, Session.get().isLoggedIn() ? MainActivity.class : SplashActivity.class);
        } else {
            intent.setClass(this, Session.get().isLoggedIn() ? MainActivity.class : SplashActivity.class);
        }
		// With CLEAR_TOP plus SINGLE_TOP, if the target activity is already in the task, the
		// activities above it are cleared and the existing instance receives the intent instead of
		// a new one being created.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The id is the low 32 bits of the current time in milliseconds, so it can be negative,
        // and two pushes handled in the same millisecond share an id, the later one replacing the
        // earlier.
        int notificationId = (int) System.currentTimeMillis();

		// FLAG_ONE_SHOT makes this pending intent usable for a single launch only. The request code
		// is the notification's id, so each notification keeps its own intent and extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);

		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// setAutoCancel removes the notification from the shade when it is tapped; the launcher
		// icon serves as both the small and the large icon.
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, (String) null)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
			.setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setPriority(Notification.PRIORITY_MAX)
			.setContentIntent(pendingIntent)
            .setDefaults(Notification.DEFAULT_ALL);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder.build().flags |= Notification.FLAG_AUTO_CANCEL;
        // Posting under the time-derived id gives each push its own entry rather than replacing
        // the previous one.
        notificationManager.notify(notificationId, notificationBuilder.build());

        return notificationId;
	}

    /**
     * Sends the routed intent to in-process receivers, with the notification id stored as "_id" so
     * BaseNotification's constructor can read it back as mNotificationId; a null intent from an
     * unknown type sends nothing.
     */
    private void sendLocalBroadcast(int notificationId, Intent intent) {
        if (intent == null) {
            return;
        }

        LocalBroadcastManager
                .getInstance(this)
                .sendBroadcast(intent.putExtra("_id", notificationId));
    }
}
