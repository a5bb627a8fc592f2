/*
 * Dismisses an alert dialog on each click; the dialog is handed in through setAlertDialog after
 * the listener is constructed.
 */
package com.amazon.workspaces.view.listeners;

import android.app.AlertDialog;
import android.view.View;

/**
 * The {@link android.view.View.OnClickListener} used to dismiss a {@link android.app.AlertDialog}
 */
public class AlertDialogDismissListener implements View.OnClickListener {

    private AlertDialog mAlertDialog;

    @Override
    public void onClick(final View v) {
        // Clicks before a dialog is set do nothing.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    public void setAlertDialog(AlertDialog alertDialog) {
        mAlertDialog = alertDialog;
    }
}
