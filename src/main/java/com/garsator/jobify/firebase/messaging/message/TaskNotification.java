/*
 * Task-status push: buildIntent copies the task id, type code and incoming value into extras,
 * throwing NumberFormatException if any of them is missing or non-numeric. The constructor reads
 * them back and turns the type code into a string resource id for the status label.
 */
package com.garsator.jobify.firebase.messaging.message;

import android.content.Intent;

import com.approteam.Jobify.R;
import com.garsator.jobify.firebase.messaging.FirebaseMessagingServices;

import java.util.Map;

public class TaskNotification extends BaseNotification {

    public long taskId;
    public int incoming;
    public int type;

    public TaskNotification(Intent intent) {
        super(intent);

        taskId = intent.getLongExtra("taskId", -1);
        // incoming defaults to 0 when absent, unlike the -1 defaults used for the id and type.
        incoming = intent.getIntExtra("incoming", 0);
        // Both new-accepted and accepted codes map to the same accepted label.
        switch (intent.getIntExtra("type", -1)) {
            case FirebaseMessagingServices.TYPE_NEW_TASK_PENDING:
                type = R.string.pending;
                break;

            case FirebaseMessagingServices.TYPE_NEW_TASK_ACCEPTED:
            case FirebaseMessagingServices.TYPE_TASK_ACCEPTED:
                type = R.string.accepted;
                break;

            case FirebaseMessagingServices.TYPE_TASK_REJECTED:
                type = R.string.rejected;
                break;

            case FirebaseMessagingServices.TYPE_TASK_COMPLETED:
                type = R.string.completed;
                break;

            case FirebaseMessagingServices.TYPE_TASK_CANCELED:
                type = R.string.canceled;
                break;

            // TYPE_TASK_RATING and an absent type get -1 rather than a resource id.
            default:
                type = -1;
        }
    }

    public static Intent buildIntent(Intent intent, Map<String, String> data) {
        long taskId = Long.parseLong(data.get("taskId"));
        int type = Integer.parseInt(data.get("type"));
        int incoming = Integer.parseInt(data.get("incoming"));

        intent.putExtra("taskId", taskId);
        intent.putExtra("type", type);
        intent.putExtra("incoming", incoming);

        return intent;
    }
}
