/*
 * Handles the confirmed deletion of every saved registration: it empties the registration bag,
 * persists the empty bag, clears the current registration code, turns saved registrations off,
 * returns the activity to its registration screen and then closes the dialog if one was set.
 */
package com.amazon.workspaces.view.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.amazon.workspaces.activities.PresessionActivity;
import com.amazon.workspaces.model.SavedRegistrationBag;
import com.amazon.workspaces.util.Preferences;

/**
 * An {@link android.view.View.OnClickListener} to respond to the deletion of all saved registrations
 */
public class RegistrationsDeleteClickListener implements View.OnClickListener {
    private PresessionActivity mPresessionActivity;
    /**
     * Cleared in place, so any other holder of this same bag sees it emptied.
     */
    private SavedRegistrationBag mSavedRegistrationBag;
    private AlertDialog mAlertDialog;
    private final String mCurrentRegistrationCode;

    public RegistrationsDeleteClickListener(PresessionActivity presessionActivity,
                                            SavedRegistrationBag savedRegistrationBag,
                                            String currentRegistrationCode) {
        mPresessionActivity = presessionActivity;
        mSavedRegistrationBag = savedRegistrationBag;
        mCurrentRegistrationCode = currentRegistrationCode;
    }

    @Override
    public void onClick(View v) {
        mSavedRegistrationBag.clearAllRegistrationCodes();
        // The bag is persisted after clearing so the empty list replaces the stored codes.
        Preferences.saveRegistrationCodes(mPresessionActivity, mSavedRegistrationBag);
        Preferences.setCurrentRegCode(mPresessionActivity, "");
        Preferences.setEnabledSavedRegistrations(mPresessionActivity, false);
        mPresessionActivity.showRegistration();

        // Dismissal comes last and is skipped when setAlertDialogToDismiss was never called.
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
