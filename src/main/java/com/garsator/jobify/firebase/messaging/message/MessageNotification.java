/*
 * Chat-message push: buildIntent copies the index, sender, date, optional chat id and text from
 * the data map into extras, and the constructor reads them back, defaulting absent numbers to -1.
 */
package com.garsator.jobify.firebase.messaging.message;

import android.content.Intent;
import android.util.Log;

import java.util.Map;

public class MessageNotification extends BaseNotification {

    public long messageIndex;
    public long userId;
    public long date;
    public long chatId;
    public String text;

    public MessageNotification(Intent intent) {
        super(intent);

        // The extra key is "index", matching buildIntent's putExtra, not the "messageIndex" key of
        // the data map.
        messageIndex = intent.getLongExtra("index", -1);
        userId = intent.getLongExtra("userId", -1);
        date = intent.getLongExtra("date", -1);
        chatId = intent.getLongExtra("chatId", -1);
        text = intent.getStringExtra("text");
    }

    public static Intent buildIntent(Intent intent, Map<String, String> data) {
        // messageIndex, userId and date are required; a missing or non-numeric value throws
        // NumberFormatException out of the whole build.
        long messageIndex = Long.parseLong(data.get("messageIndex"));
        long userId = Long.parseLong(data.get("userId"));
        long date = Long.parseLong(data.get("date"));
        Log.v("devB","chat = "+data.get("chatId")+" "+data.get("messageIndex"));
        // chatId is optional; when it is absent no extra is written, and the constructor sees -1.
        if (data.get("chatId") != null) {
            long chatId = Long.parseLong(data.get("chatId"));
            intent.putExtra("chatId", chatId);
        }
        String text = data.get("text");

        intent.putExtra("index", messageIndex);
        intent.putExtra("userId", userId);
        intent.putExtra("date", date);
        intent.putExtra("text", text);

        return intent;
    }
}
