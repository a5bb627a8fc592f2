package com.amazon.workspaces.view.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.amazon.workspaces.activities.PresessionActivity;
import com.amazon.workspaces.model.SavedRegistration;
import com.amazon.workspaces.model.SavedRegistrationBag;
import com.amazon.workspaces.util.Preferences;

/**
 *  An {@link android.view.View.OnClickListener} to respond to a click on a delete saved registration dialog
 */
public class RegistrationDeleteClickListener implements View.OnClickListener {
    private PresessionActivity mPresessionActivity;
    private SavedRegistrationBag mSavedRegistrationBag;
    private AlertDialog mAlertDialog;
    /**
     * The entry removed on click is fixed when the listener is built.
     */
    private final SavedRegistration mSavedRegistrationToDelete;

    public RegistrationDeleteClickListener(PresessionActivity presessionActivity,
                                           SavedRegistrationBag savedRegistrationBag,
                                           final SavedRegistration savedRegistrationToDelete) {
        mPresessionActivity = presessionActivity;
        mSavedRegistrationBag = savedRegistrationBag;
        mSavedRegistrationToDelete = savedRegistrationToDelete;
    }

    @Override
    public void onClick(View v) {
        // The bag is changed in memory first and then written out, so the stored codes match what
        // remains.
        mSavedRegistrationBag.removeSavedRegistration(mSavedRegistrationToDelete);
        Preferences.saveRegistrationCodes(mPresessionActivity, mSavedRegistrationBag);

        // Delete current registration code if there are no more saved registrations
        if (mSavedRegistrationBag.getSavedRegistrationsAsList().isEmpty()) {
            Preferences.setCurrentRegCode(mPresessionActivity, "");
        }
        // The registration screen is refreshed before the dialog is dismissed. If no dialog was
        // set, only the data and the screen change.
        mPresessionActivity.showRegistration();

        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * Sets a {@link android.app.AlertDialog} to be dismissed on click
     *
     * @param alertDialog The alert dialog to track
     */
    public void setAlertDialogToDismiss(AlertDialog alertDialog) {
        mAlertDialog = alertDialog;
    }
}
