/*
 * An androidx DialogFragment that builds an AlertDialog from its arguments bundle, keyed by the
 * FragmentYesNoDialogBuilder constants. A button appears only when its label is non-null, and each
 * button sends its EXTRA_ID and EXTRA_TYPE to the MediaEngine instance that MediaEngine.get
 * returns for that id. Yes calls performMediaTake, no calls performMediaChoose and neutral calls
 * performCancel. Because the state lives in the arguments rather than in fields, a dialog the
 * system recreates still reaches the same engine.
 */
package com.garsator.android.media.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

@SuppressWarnings("unused")
public class FragmentSupportYesNoDialog extends DialogFragment {

    /**
     * The arguments bundle has to be set before the dialog is shown, because every value is read
     * from getArguments here.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        String title = getArguments().getString(FragmentYesNoDialogBuilder.EXTRA_TITLE);
        String yesName = getArguments().getString(FragmentYesNoDialogBuilder.EXTRA_YES);
        String noName = getArguments().getString(FragmentYesNoDialogBuilder.EXTRA_NO);
        String neutralName = getArguments().getString(FragmentYesNoDialogBuilder.EXTRA_CANCEL);
        String message = getArguments().getString(FragmentYesNoDialogBuilder.EXTRA_MESSAGE);
        // -1 means no icon. A missing key makes getInt return 0, which passes the check and is
        // given to setIcon.
        int icon = getArguments().getInt(FragmentYesNoDialogBuilder.EXTRA_ICON);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (icon != -1) {
            builder.setIcon(icon);
        }

        if (title != null) {
            builder.setTitle(title);
        }

        if (message != null) {
            builder.setMessage(message);
        }

        // The yes label maps to the positive button, which starts taking new media.
        if (yesName != null) {
            builder.setPositiveButton(yesName, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    onYes();
                }
            });
        }
        if (noName != null) {
            builder.setNegativeButton(noName, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    onNo();
                }
            });
        }
        if (neutralName != null) {
            builder.setNeutralButton(neutralName, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    onNeutral();
                }
            });
        }

        // Create the AlertDialog object and return it
        return builder.create();
    }

    protected void onNeutral() {
        // The neutral button cancels the engine's current operation.
        MediaEngine.get(getArguments().getInt(FragmentYesNoDialogBuilder.EXTRA_ID)).performCancel();
    }

    protected void onNo() {
        // The no button asks the engine to pick existing media of the stored type.
        MediaEngine.get(getArguments().getInt(FragmentYesNoDialogBuilder.EXTRA_ID)).performMediaChoose(
                getArguments().getInt(FragmentYesNoDialogBuilder.EXTRA_ID), getArguments().getInt(FragmentYesNoDialogBuilder.EXTRA_TYPE));
    }

    protected void onYes() {
        // The yes button asks the engine to capture new media of the stored type.
        MediaEngine.get(getArguments().getInt(FragmentYesNoDialogBuilder.EXTRA_ID)).performMediaTake(
                getArguments().getInt(FragmentYesNoDialogBuilder.EXTRA_ID), getArguments().getInt(FragmentYesNoDialogBuilder.EXTRA_TYPE));
    }
}
