/*
 * Fragment base with shared helpers: back and settings click listeners that forward to the host
 * activity, a queue that defers work until onCreate, view setters that do nothing without a view,
 * keyboard hiding and alert dialogs. Runnables passed to postOnCreate before onCreate are stored
 * and posted to a handler during onCreate. Runnables passed after that run at once on the calling
 * thread.
 */
package com.garsator.jobify.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.garsator.android.utils.Utils;
import com.garsator.jobify.utils.DialogDelegate;

import java.util.ArrayList;
import java.util.List;

public abstract class JobifyFragment extends JobifyBaseFragment {

    /**
     * Casts the host activity to SettingsCallback on each click, so a host that doesn't implement
     * it throws ClassCastException.
     */
    protected View.OnClickListener settingsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((SettingsCallback) getActivity()).onSettings();
        }
    };
    protected View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().onBackPressed();
        }
    };
    /**
     * Created in onCreate and used only to post the queued runnables.
     */
    private Handler mOnCreateHandler;
    /**
     * Created lazily by postOnCreate. Entries stay in the list after they are posted.
     */
    private List<Runnable> mPendingRunnables;
    private boolean calledOnCreate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before the queue is drained, so any postOnCreate call from here on runs directly
        // instead of queuing.
        calledOnCreate = true;
        mOnCreateHandler = new Handler();
        if (mPendingRunnables != null && mPendingRunnables.size() > 0) {
            for (Runnable r : mPendingRunnables) {
                // Posted rather than run inline, so the runnables execute after onCreate returns,
                // in the order they were queued.
                mOnCreateHandler.post(r);
            }
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Wraps the caller's delegate so a null delegate is allowed; otherwise the button result is
     * passed through unchanged.
     */
    public void dialogProfile(final DialogDelegate delegate) {
        Utils.showDialogCreateProfile(getActivity(), new DialogDelegate() {
            @Override
            public void onClick(boolean isOk) {
                if (delegate != null)
                    delegate.onClick(isOk);
            }
        });
    }

    /**
     * Before onCreate the runnable is queued. Afterwards it runs synchronously on the caller's
     * thread.
     */
    public void postOnCreate(Runnable runnable) {
        if (calledOnCreate) {
            runnable.run();
        } else {
            if (mPendingRunnables == null) {
                mPendingRunnables = new ArrayList<>();
            }
            mPendingRunnables.add(runnable);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Turns on options-menu callbacks for every subclass before the layout is inflated.
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Silently skipped while there is no view. The id must refer to a TextView, or the cast
     * throws.
     */
    protected void setTextValue(String text, int resourceId) {
        if (getView() != null) {
            ((TextView) getView().findViewById(resourceId)).setText(text);
        }
    }

    /**
     * Also skipped while there is no view. The id has to exist in the inflated layout.
     */
    protected void hideElement(int resourceId) {
        if (getView() != null)
            getView().findViewById(resourceId).setVisibility(View.GONE);
    }

    public static void hideKeyboard(Activity activity) {

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showErrorDialog(String title, String message) {
        AlertDialog.Builder dialogBuilder;
        // On Lollipop and newer the platform Material alert theme is applied; older versions use
        // the default dialog theme.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            dialogBuilder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert);

        } else {
            dialogBuilder = new AlertDialog.Builder(getContext());
        }
        // The positive button's listener is empty, so a click only triggers the dialog's normal
        // dismissal.
        dialogBuilder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Must be implemented by a host activity whose views use settingsListener.
     */
    public interface SettingsCallback {
        void onSettings();
    }
}
