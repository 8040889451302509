package com.garsator.jobify.utils;

/**
 * Answer of the create-profile prompt (Utils.showDialogCreateProfile): false when the user agreed
 * to log in or create a profile, true when the prompt was declined or cancelled.
 */
public interface DialogDelegate {
    void onClick(boolean cancel);
}
