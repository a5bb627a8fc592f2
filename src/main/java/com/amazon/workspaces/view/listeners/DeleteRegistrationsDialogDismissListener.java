/*
 * Closes the presession activity's delete-registrations dialog on click and switches the
 * saved-registrations preference back on, so backing out of the dialog leaves saved registrations
 * enabled.
 */
package com.amazon.workspaces.view.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.amazon.workspaces.activities.PresessionActivity;
import com.amazon.workspaces.util.Preferences;

/**
 *  The {@link android.view.View.OnClickListener} used to dismiss the {@link PresessionActivity}'s delete
 *  saved registration {@link android.app.AlertDialog}
 */
public class DeleteRegistrationsDialogDismissListener implements View.OnClickListener {
    private PresessionActivity mActivity;
    private AlertDialog mAlertDialog;

    public DeleteRegistrationsDialogDismissListener(PresessionActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
        // Runs even when no dialog was set, so the preference is enabled on every click.
        Preferences.setEnabledSavedRegistrations(mActivity, true);
    }

    public void setAlertDialog(AlertDialog alertDialog) {
        mAlertDialog = alertDialog;
    }
}
