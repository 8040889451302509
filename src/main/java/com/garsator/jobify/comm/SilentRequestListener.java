/*
 * Base listener for requests that report no errors to the user. The background callback stores the
 * response and, when it succeeded, hands its data to onBackground. On completion it checks that
 * the host is still alive, then passes the stored data to onForeground and shows any server-sent
 * dialog as an alert. onDone reads the field stored in onDoneBackground rather than its own
 * argument, so the background call must come first.
 */
package com.garsator.jobify.comm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

import com.garsator.android.comm.Request;
import com.garsator.jobify.base.JobifyActivity;
import com.garsator.jobify.base.JobifyBaseFragment;
import com.garsator.jobify.bean.Dialog;
import com.garsator.jobify.bean.Response;

public abstract class SilentRequestListener<T> implements Request.Listener<T> {
    protected JobifyActivity activity;
    protected JobifyBaseFragment fragment;
    protected Response<T> result;
    private boolean showRetryMessage = false;

    /**
     * Leaves activity null, so isFragmentDettached always returns true and onDone never reaches
     * onForeground.
     */
    public SilentRequestListener() {
    }

    public SilentRequestListener(JobifyActivity activity) {
        this.activity = activity;
    }

    public SilentRequestListener(JobifyBaseFragment fragment) {
        // The activity is read once, at construction, from the fragment's current host.
        this.activity = (JobifyActivity) fragment.getActivity();
        this.fragment = fragment;
    }

    @Override
    public void onStart(Request request) {

    }

    @Override
    public void onDoneBackground(Request request, okhttp3.Response httpResponse, Response<T> response) {
        // Kept for onDone, which runs after this on another callback.
        result = response;
        if (response.isSuccessful())
            onBackground(response.getData());
    }

    /**
     * True when there is no activity, the activity is finishing, or the fragment is not visible,
     * not added, being removed or detached.
     */
    protected boolean isFragmentDettached() {
        if (activity == null)
            return true;
        if (fragment != null && (!fragment.isVisible() || !fragment.isAdded() || fragment.isRemoving() || fragment.isDetached()) || (activity == null || activity.isFinishing()))
            return true;
        return false;
    }

    @Override
    public void onDone(Request request, Response<T> response) {
        if (isFragmentDettached())
            return;
        // Only non-null data is forwarded.
        if (result != null && result.getData() != null)
            onForeground(result.getData());
        if (result.getDialog() != null)
            showDialog(result.getDialog());
    }

    protected void showDialog(Dialog dialog) {
        showDialog(dialog.getTitle(), dialog.getMessage());
    }

    protected void showDialog(String title, String message) {
        AlertDialog.Builder builder = null;
        // From Lollipop on, the alert uses the platform material alert theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert);
        else
            builder = new AlertDialog.Builder(activity);
        // The positive button has no action, so it only dismisses the dialog.
        builder.setTitle(title).setMessage(message).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    @Override
    public void onError(Request request, Exception error) {

    }

    public void onBackground(T result) {
    }

    public void onForeground(T result) {
    }
}
