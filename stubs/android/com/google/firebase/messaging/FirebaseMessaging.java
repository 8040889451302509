// Stand-in for com.google.firebase.messaging.FirebaseMessaging of Firebase Cloud Messaging
// (firebase-messaging), which cannot be had here: topic subscriptions, recorded in memory (a topic
// named "/topics/x" is recorded as "x", as the service names it) and readable by tests through
// getSubscribedTopics().
package com.google.firebase.messaging;

import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final String TAG = "FirebaseMessaging";
    private static final String TOPIC_PREFIX = "/topics/";

    private static FirebaseMessaging sInstance;

    private final Set<String> mTopics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    public synchronized void subscribeToTopic(String topic) {
        String name = topicName(topic);
        mTopics.add(name);
        Log.i(TAG, "subscribed to " + name);
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        String name = topicName(topic);
        mTopics.remove(name);
        Log.i(TAG, "unsubscribed from " + name);
    }

    /** Stand-in only: the topics subscribed to now, in subscription order, without "/topics/". */
    public synchronized Set<String> getSubscribedTopics() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(mTopics));
    }

    private static String topicName(String topic) {
        return topic.startsWith(TOPIC_PREFIX) ? topic.substring(TOPIC_PREFIX.length()) : topic;
    }
}
