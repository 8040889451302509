/*
 * Adapts four kinds of host to one interface used by the media helper: a framework Activity, an
 * androidx FragmentActivity, a framework Fragment and an androidx Fragment. Through it the helper
 * starts activities for a result, shows the yes/no dialog, checks and requests permissions and
 * reaches the choose callback. Each StaticBuilder.build overload returns an anonymous
 * implementation that forwards to the host it captured. Framework hosts show the dialog from
 * builder.build() on a framework fragment manager, while androidx hosts use buildSupport() on a
 * support manager. getCallback casts the host itself, so the host has to implement
 * MediaEngine.MediaChooseCallback or a ClassCastException follows.
 */
package com.garsator.android.media.helper;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

/**
 * Callers use this to work with any of the four hosts through one set of methods.
 */
interface ActivityManager {
    void startActivityForResult(Intent intent, int code);

    void show(FragmentYesNoDialogBuilder builder, String tag);

    Context getContext();

    int checkCallingOrSelfPermission(String permission);

    void requestPermissions(String[] permissions, int code);

    MediaEngine.MediaChooseCallback getCallback();

    class StaticBuilder {
        /**
         * The private constructor leaves only the static build overloads.
         */
        private StaticBuilder() {
        }

        /**
         * FragmentActivity is a subclass of Activity, so this overload is picked only when the
         * argument's static type is a plain Activity.
         */
        public static ActivityManager build(final Activity activity) {
            return new ActivityManager() {
                @Override
                public void startActivityForResult(Intent intent, int code) {
                    activity.startActivityForResult(intent, code);
                }

                @Override
                public void show(FragmentYesNoDialogBuilder builder, String tag) {
                    // The dialog goes through the activity's framework fragment manager.
                    builder.build().show(activity.getFragmentManager(), tag);
                }

                @Override
                public Context getContext() {
                    return activity;
                }

                @Override
                public int checkCallingOrSelfPermission(String permission) {
                    return activity.checkCallingOrSelfPermission(permission);
                }

                @Override
                public void requestPermissions(String[] permissions, int code) {
                    // Activity.requestPermissions exists only from API 23 (M), so below that this
                    // call does nothing.
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                        activity.requestPermissions(permissions, code);
                }

                @Override
                public MediaEngine.MediaChooseCallback getCallback() {
                    // The activity itself is cast to the callback type, so it has to implement
                    // MediaChooseCallback.
                    return (MediaEngine.MediaChooseCallback) activity;
                }
            };
        }

        /**
         * This overload is picked when the static type is FragmentActivity, and it routes the
         * dialog through the support fragment manager.
         */
        public static ActivityManager build(final FragmentActivity activity) {
            return new ActivityManager() {
                @Override
                public void startActivityForResult(Intent intent, int code) {
                    activity.startActivityForResult(intent, code);
                }

                @Override
                public void show(FragmentYesNoDialogBuilder builder, String tag) {
                    builder.buildSupport().show(activity.getSupportFragmentManager(), tag);
                }

                @Override
                public Context getContext() {
                    return activity;
                }

                @Override
                public int checkCallingOrSelfPermission(String permission) {
                    return activity.checkCallingOrSelfPermission(permission);
                }

                @Override
                public void requestPermissions(String[] permissions, int code) {
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                        activity.requestPermissions(permissions, code);
                }

                @Override
                public MediaEngine.MediaChooseCallback getCallback() {
                    return (MediaEngine.MediaChooseCallback) activity;
                }
            };
        }

        /**
         * For a framework Fragment, results and permission replies come back to the fragment, and
         * the dialog goes into its child fragment manager.
         */
        public static ActivityManager build(final Fragment fragment) {
            return new ActivityManager() {
                @Override
                public void startActivityForResult(Intent intent, int code) {
                    fragment.startActivityForResult(intent, code);
                }

                @Override
                public void show(FragmentYesNoDialogBuilder builder, String tag) {
                    builder.build().show(fragment.getChildFragmentManager(), tag);
                }

                @Override
                public Context getContext() {
                    // getActivity is null while the fragment is detached, so this and the
                    // permission check need an attached fragment.
                    return fragment.getActivity();
                }

                @Override
                public int checkCallingOrSelfPermission(String permission) {
                    // This dereferences getActivity, so the fragment has to be attached when it is
                    // called.
                    return fragment.getActivity().checkCallingOrSelfPermission(permission);
                }

                @Override
                public void requestPermissions(String[] permissions, int code) {
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                        fragment.requestPermissions(permissions, code);
                }

                @Override
                public MediaEngine.MediaChooseCallback getCallback() {
                    // The fragment, not its activity, is cast to the callback type, so the
                    // fragment has to implement MediaChooseCallback.
                    return (MediaEngine.MediaChooseCallback) fragment;
                }
            };
        }

        /**
         * This is the androidx Fragment version; it uses buildSupport for the dialog.
         */
        public static ActivityManager build(final androidx.fragment.app.Fragment fragment) {
            return new ActivityManager() {
                @Override
                public void startActivityForResult(Intent intent, int code) {
                    fragment.startActivityForResult(intent, code);
                }

                @Override
                public void show(FragmentYesNoDialogBuilder builder, String tag) {
                    builder.buildSupport().show(fragment.getChildFragmentManager(), tag);
                }

                @Override
                public Context getContext() {
                    return fragment.getActivity();
                }

                @Override
                public int checkCallingOrSelfPermission(String permission) {
                    return fragment.getActivity().checkCallingOrSelfPermission(permission);
                }

                @Override
                public void requestPermissions(String[] permissions, int code) {
                    // Unlike the other three hosts, this one has no API-level check before
                    // requestPermissions.
                    fragment.requestPermissions(permissions, code);
                }

                @Override
                public MediaEngine.MediaChooseCallback getCallback() {
                    return (MediaEngine.MediaChooseCallback) fragment;
                }
            };
        }
    }
}
