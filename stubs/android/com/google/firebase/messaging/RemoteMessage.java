// Stand-in for com.google.firebase.messaging.RemoteMessage of Firebase Cloud Messaging
// (firebase-messaging), which cannot be had here: one push, with its data payload and its optional
// notification payload (title and body). Tests build one with RemoteMessage.Builder.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {

    private final String mTo;
    private final Map<String, String> mData;
    private final Notification mNotification;

    private RemoteMessage(String to, Map<String, String> data, Notification notification) {
        mTo = to;
        mData = Collections.unmodifiableMap(new LinkedHashMap<>(data));
        mNotification = notification;
    }

    public String getTo() {
        return mTo;
    }

    /** The data payload; empty when the push has none. */
    public Map<String, String> getData() {
        return mData;
    }

    /** The notification payload, or null when the push has none. */
    public Notification getNotification() {
        return mNotification;
    }

    public static class Notification {
        private final String mTitle;
        private final String mBody;

        private Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }
    }

    public static class Builder {
        private final String mTo;
        private final Map<String, String> mData = new LinkedHashMap<>();
        private Notification mNotification;

        public Builder(String to) {
            mTo = to;
        }

        public Builder addData(String key, String value) {
            mData.put(key, value);
            return this;
        }

        public Builder setData(Map<String, String> data) {
            mData.clear();
            mData.putAll(data);
            return this;
        }

        /** Stand-in only (the real builder has none): gives the push a notification payload. */
        public Builder setNotification(String title, String body) {
            mNotification = new Notification(title, body);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(mTo, mData, mNotification);
        }
    }
}
