/*
 * Fills one argument Bundle through chained setters, each returning the builder, and then turns it
 * into a fragment of either dialog class. The constructor always sets the id, type and icon keys,
 * while the title, message and three label keys exist only if their setter ran.
 */
package com.garsator.android.media.helper;

import android.os.Bundle;

/**
 * Collects the arguments of the take/choose/cancel dialog and makes either the framework or the
 * androidx dialog fragment from them. A label left null hides its button; icon -1 means no icon.
 */
class FragmentYesNoDialogBuilder {
    static final String EXTRA_TITLE = "media.dialog.title";
    static final String EXTRA_YES = "media.dialog.yes";
    static final String EXTRA_NO = "media.dialog.no";
    static final String EXTRA_CANCEL = "media.dialog.cancel";
    static final String EXTRA_MESSAGE = "media.dialog.message";
    static final String EXTRA_ICON = "media.dialog.icon";
    /**
     * Id under which the MediaEngine answering the dialog is registered (MediaEngine.get).
     */
    static final String EXTRA_ID = "media.dialog.id";
    static final String EXTRA_TYPE = "media.dialog.type";

    private final Bundle mArguments = new Bundle();

    FragmentYesNoDialogBuilder(int id, int type) {
        mArguments.putInt(EXTRA_ID, id);
        mArguments.putInt(EXTRA_TYPE, type);
        mArguments.putInt(EXTRA_ICON, -1);
    }

    /**
     * Each setter overwrites its key, so a second call replaces the first, and a null label stored
     * here hides that button.
     */
    FragmentYesNoDialogBuilder setTitle(String title) {
        mArguments.putString(EXTRA_TITLE, title);
        return this;
    }

    FragmentYesNoDialogBuilder setMessage(String message) {
        mArguments.putString(EXTRA_MESSAGE, message);
        return this;
    }

    FragmentYesNoDialogBuilder setYes(String yes) {
        mArguments.putString(EXTRA_YES, yes);
        return this;
    }

    FragmentYesNoDialogBuilder setNo(String no) {
        mArguments.putString(EXTRA_NO, no);
        return this;
    }

    FragmentYesNoDialogBuilder setCancel(String cancel) {
        mArguments.putString(EXTRA_CANCEL, cancel);
        return this;
    }

    FragmentYesNoDialogBuilder setIcon(int icon) {
        // Replaces the -1 default set by the constructor; passing -1 again means no icon.
        mArguments.putInt(EXTRA_ICON, icon);
        return this;
    }

    FragmentYesNoDialog build() {
        FragmentYesNoDialog dialog = new FragmentYesNoDialog();
        // Each dialog gets its own copy, so building twice or calling a setter after build leaves
        // an already built dialog's arguments unchanged.
        dialog.setArguments(new Bundle(mArguments));
        return dialog;
    }

    FragmentSupportYesNoDialog buildSupport() {
        FragmentSupportYesNoDialog dialog = new FragmentSupportYesNoDialog();
        dialog.setArguments(new Bundle(mArguments));
        return dialog;
    }
}
