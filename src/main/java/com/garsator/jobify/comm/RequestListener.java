/*
 * Runs one network Request through its lifecycle for a screen: it shows a loader on start,
 * processes a successful result in the background, and dispatches to the UI when the request
 * finishes or fails. onDoneBackground stores the result in mResult, and onDone or onError later
 * read it, so handle() chooses onForeground, handleError or onException based on whether a result
 * arrived and whether it succeeded. A dialog from the server, or the generic exception dialog,
 * holds back handle() until the user dismisses it. The host is either an activity or a fragment,
 * and loader, context and finish calls go through whichever one is set.
 */
package com.garsator.jobify.comm;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.approteam.Jobify.R;
import com.garsator.android.comm.Request;
import com.garsator.jobify.activity.SplashActivity;
import com.garsator.jobify.base.JobifyActivity;
import com.garsator.jobify.base.JobifyBaseFragment;
import com.garsator.jobify.bean.Response;
import com.garsator.jobify.session.Session;

public abstract class RequestListener<T> implements Request.Listener<T> {
    /**
     * Template that each later Options() copies; every value it holds comes from the static block
     * below.
     */
    private static Options DEFAULT = new Options();

    static {
        DEFAULT.showLoader = true;
        DEFAULT.showDialogForException = true;
        DEFAULT.allowRetry = false;
        DEFAULT.exitOnFail = false;
        DEFAULT.exitOnException = false;
    }

    /**
     * Never null after construction: a null Options argument becomes a fresh copy of DEFAULT.
     */
    protected Options mOptions;
    /**
     * Each public constructor sets only one of mActivity and mFragment; getContext and
     * finishActivity check mActivity first.
     */
    protected JobifyActivity mActivity;
    protected JobifyBaseFragment mFragment;
    /**
     * Set by onDoneBackground and still null when the request ends in onError with no result,
     * which is how handle() tells the two paths apart.
     */
    protected Response<T> mResult;
    protected Exception mException;


    public RequestListener(JobifyActivity activity) {
        this(activity, null);
    }

    public RequestListener(JobifyBaseFragment fragment) {
        this(fragment, null);
    }


    public RequestListener(JobifyActivity activity, Options options) {
        this(options);
        this.mActivity = activity;
    }

    public RequestListener(JobifyBaseFragment fragment, Options options) {
        this(options);
        this.mFragment = fragment;
    }


    private RequestListener(Options options) {
        this.mOptions = options == null ? new Options() : options;
    }

    @Override
    public void onStart(Request request) {
        Log.v("didi", "onStart(" + request.getUrl() + ")");
        if (mOptions.showLoader) {
            showLoader(request.getUrl());
        }
    }


    protected void showLoader(String from) {
        boolean shown = false;
        if (mActivity != null) {
            mActivity.showLoader();
            shown = true;
            Log.v("didi", "showLoader(" + from + "): mActivity!=null");
        }

        // A fragment shows the loader through its host, and only when that host is a
        // JobifyActivity; a fragment with no activity shows nothing.
        if (mFragment != null && mFragment.getActivity() != null && mFragment.getActivity() instanceof JobifyActivity) {
            ((JobifyActivity) mFragment.getActivity()).showLoader();
            Log.v("didi", "showLoader(" + from + "): mFragment.getActivity()!=null");
            shown = true;
        }

        Log.v("didi", "showLoader(" + from + "): " + shown);
    }

    /**
     * Mirrors showLoader, so whichever host received showLoader receives hideLoader, provided the
     * fragment still has its activity.
     */
    protected void hideLoader(String from) {
        boolean hidden = false;
        if (mActivity != null) {
            mActivity.hideLoader();
            hidden = true;
            Log.v("didi", "hideLoader(" + from + "): mActivity!=null");
        }

        if (mFragment != null && mFragment.getActivity() != null && mFragment.getActivity() instanceof JobifyActivity) {
            ((JobifyActivity) mFragment.getActivity()).hideLoader();
            Log.v("didi", "hideLoader(" + from + "): mFragment.getActivity()!=null");
            hidden = true;
        }

        Log.v("didi", "hideLoader(" + from + "): " + hidden);
    }


    @Override
    public void onDoneBackground(Request request, okhttp3.Response response, final Response<T> result) {
        Log.v("didi", "onDoneBackground(" + request.getUrl() + ")");
        // Stored before the success check so that onDone can also act on failed results.
        mResult = result;
        if (mResult.isSuccessful()) {
            // Only successful results reach the session and onBackground; failed results wait for
            // handleError, which runs after onDone.
            Session.get().handle(request, response, mResult);
            onBackground(mResult.getData());
        }
    }

    /**
     * True when the UI can no longer take dialogs or callbacks: the fragment is hidden, not added,
     * being removed or detached, or its activity is finishing. For example, a fragment that is
     * added but not visible counts as detached.
     */
    protected boolean isFragmentDettached() {
        if (mFragment != null && (!mFragment.isVisible() || !mFragment.isAdded() || mFragment.isRemoving() || mFragment.isDetached())) {
            return true;
        }
        if (mActivity != null && mActivity.isFinishing()) {
            return true;
        }
        if (mFragment != null && mFragment.getActivity() != null && mFragment.getActivity().isFinishing()) {
            return true;
        }

        return false;
    }


    @Override
    public void onDone(Request request, Response<T> response) {
        Log.v("didi", "onDone(" + request.getUrl() + ")");
        // The loader is hidden before the detached check, so it is cleared even when no further
        // callback runs.
        if (mOptions.showLoader) {
            hideLoader(request.getUrl());
        }
        if (isFragmentDettached()) {
            return;
        }

        // Reads mResult from onDoneBackground rather than the response argument, so
        // onDoneBackground must run first; when a server dialog is present, handle() runs once it
        // is dismissed.
        if (mResult.getDialog() != null) {
            showDialog(mResult, mResult.getDialog().getTitle(), mResult.getDialog().getMessage());
        } else {
            handle();
        }
    }

    @Override
    public void onError(Request request, Exception exception) {
        Log.v("didi", "onError(" + request.getUrl() + ")");
        if (mOptions.showLoader) {
            hideLoader(request.getUrl());
        }

        // Kept so that handle() can pass it to onException when no mResult exists.
        mException = exception;
        // With the dialog enabled, handle() runs only after dismissal; if the UI is detached or
        // has no context, neither the dialog nor handle() runs.
        if (mOptions.showDialogForException) {
            if (isFragmentDettached()) {
                return;
            }

            if (getContext() == null) {
                return;
            }

            String message = getContext().getString(R.string.error_general);
            showDialog(null, getContext().getString(R.string.error), message);
        } else {
            handle();
        }
    }

    /**
     * Single dispatch point for both paths: no result means the request ended in an exception, a
     * successful result goes to onForeground, and any other result goes to handleError.
     */
    private void handle() {
        if (mResult == null) {
            onException(mException);
        } else if (mResult.isSuccessful()) {
            onForeground(mResult.getData());
        } else {
            handleError();
        }
    }

    /**
     * Closes the activity itself or the fragment's host; if a fragment no longer has an activity,
     * nothing is finished.
     */
    private void finishActivity() {
        if (mActivity != null) {
            mActivity.finish();
        } else if (mFragment.getActivity() != null) {
            mFragment.getActivity().finish();
        }
    }

    /**
     * A missing device clears both device and session. A session failure clears only the session.
     * Both restart at SplashActivity. Either update code opens the store listing and closes the
     * screen. Any other code goes to onUnknownError.
     */
    public void handleError() {
        if (ErrorHandler.isDeviceMissing(mResult.getCode())) {
            Session.get().invalidateDevice();
            Session.get().invalidateSession();
            finishActivity();
            // The activity has only been asked to finish, and it is still the context that
            // launches SplashActivity.
            getContext().startActivity(new Intent(getContext(), SplashActivity.class));
        } else if (ErrorHandler.isSessionFailure(mResult.getCode())) {
            Session.get().invalidateSession();
            finishActivity();
            getContext().startActivity(new Intent(getContext(), SplashActivity.class));
        } else if (ErrorHandler.isUpdateAvailable(mResult.getCode())) {
            // The market: URI opens the store app; if no app can handle it,
            // ActivityNotFoundException triggers the web listing instead.
            try {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
            }

            finishActivity();
        } else if (ErrorHandler.isUpdateNeeded(mResult.getCode())) {
            try {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
            }
            finishActivity();
        } else {
            onUnknownError(mResult);
        }
    }


    /**
     * Returns null when a fragment is no longer attached to an activity; onError checks for this
     * before it builds its dialog.
     */
    private Context getContext() {
        if (mActivity != null) {
            return mActivity;
        }
        return mFragment.getActivity();
    }

    protected void showDialog(Response<T> result, String title, String message) {
        if (isFragmentDettached()) {
            return;
        }

        // The OK handler does nothing by itself; every way of closing the dialog ends in the
        // dismiss listener, which continues the flow through handle().
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        RequestListener.this.handle();
                    }
                })
                .show();

        // AlertDialog.getButton returns null until the dialog is shown, so the colour is set after
        // show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(dialog.getContext().getResources().getColor(R.color.blue));

    }

    /**
     * Hook called from onDoneBackground with the data of a successful result, before onDone runs;
     * it does nothing by default.
     */
    public void onBackground(T result) {

    }

    /**
     * Hook called from handle() with the data of a successful result, after any dialog has been
     * dismissed.
     */
    public void onForeground(T result) {

    }

    /**
     * Closes the screen only when exitOnException is set; an override that still wants this must
     * call super.
     */
    public void onException(Exception exception) {

        if (mOptions.exitOnException) {
            finishActivity();
        }
    }

    /**
     * Reached from handleError for any code that none of the ErrorHandler checks match; closes the
     * screen only when exitOnFail is set.
     */
    public void onUnknownError(Response<T> response) {

        if (mOptions.exitOnFail) {
            finishActivity();
        }
    }

    /**
     * Each setter returns this so calls can chain, for example new
     * Options().showLoader(false).exitOnFail(true).
     */
    public static class Options {

        private boolean showLoader;
        private boolean allowRetry;
        private boolean exitOnFail;
        private boolean showDialogForException;
        private boolean exitOnException;

        /**
         * Copies DEFAULT, so a plain new Options() has showLoader and showDialogForException true,
         * and allowRetry, exitOnFail and exitOnException false.
         */
        public Options() {
            // DEFAULT itself is built through this constructor, while it is still null
            if (DEFAULT != null) {
                showLoader = DEFAULT.showLoader;
                showDialogForException = DEFAULT.showDialogForException;
                allowRetry = DEFAULT.allowRetry;
                exitOnException = DEFAULT.exitOnException;
                exitOnFail = DEFAULT.exitOnFail;
            }
        }

        public Options showLoader(boolean showLoader) {
            this.showLoader = showLoader;
            return this;
        }

        public Options allowRetry(boolean allowRetry) {
            this.allowRetry = allowRetry;
            return this;
        }

        public Options exitOnFail(boolean exitOnFail) {
            this.exitOnFail = exitOnFail;
            return this;
        }

        public Options exitOnException(boolean exitOnException) {
            this.exitOnException = exitOnException;
            return this;
        }

        public Options showDialogForException(boolean showDialogForException) {
            this.showDialogForException = showDialogForException;
            return this;
        }
    }
}
