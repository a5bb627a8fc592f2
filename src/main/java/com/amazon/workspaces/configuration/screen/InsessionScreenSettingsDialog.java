/*
 * Shows an alert dialog with one spinner for screen resolution and one for scroll direction, fills
 * both from stored preferences through WorkspacesScreenConfigurationUtil, and applies the choices
 * when OK is pressed. On OK, a resolution index that differs from the stored one is turned into a
 * ScreenResolution and sent to the session manager, and then both positions are stored. The
 * four-argument constructor supplies the session, the contexts and the view. With the no-argument
 * constructor these stay null, and onCreateDialog takes them from the hosting activity instead.
 * The spinner fields are set in onCreateDialog and read by the OK button, so they exist only after
 * the dialog has been created.
 */
package com.amazon.workspaces.configuration.screen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Spinner;

import com.amazon.workspaces.R;
import com.amazon.workspaces.session.SessionManager;
import com.amazon.workspaces.util.Preferences;
import com.amazon.workspaces.views.InSessionView;

public class InsessionScreenSettingsDialog extends DialogFragment {

    private SessionManager sessionManager;
    private Context applicationContext;
    /**
     * Its current size is the basis for the Default and HDPI resolutions.
     */
    private InSessionView mSessionView;
    /**
     * Both spinners are assigned in onCreateDialog; until then they are null.
     */
    private Spinner mScreenResolutionSpinner;
    private Spinner mScrollDirectionSpinner;

    // activityContext is used to initialize the spinners. We use applicationContext at other places
    private Context activityContext;

    /**
     * The framework's constructor, for a dialog restored with its activity: onCreateDialog then
     * takes the session and its view from that activity.
     */
    public InsessionScreenSettingsDialog() {
    }

    /**
     * All four values are kept as given; the application context is later used to read and write
     * preferences.
     */
    public InsessionScreenSettingsDialog(SessionManager sessionManager, Context context, InSessionView view,
                                         Context activityContext) {
       this.sessionManager = sessionManager;
       this.applicationContext = context;
       this.mSessionView = view;
       this.activityContext = activityContext;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null sessionManager means the no-argument constructor was used, so all four values are
        // refilled from the activity, and the view is looked up by its id in the activity's
        // layout.
        if (sessionManager == null) {
            sessionManager = SessionManager.getsInstance();
            applicationContext = getActivity().getApplicationContext();
            mSessionView = (InSessionView) getActivity().findViewById(R.id.inSessionView);
            activityContext = getActivity();
        }
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.insession_settings_dialog, null);

        // title
        builder.setView(view)
                .setTitle(R.string.alert_dialog_settings_title);

        // buttons
        // Add the action buttons OK and Cancel
        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                onDialogPositiveClick(InsessionScreenSettingsDialog.this.applicationContext,
                        InsessionScreenSettingsDialog.this, InsessionScreenSettingsDialog.this.mSessionView,
                        InsessionScreenSettingsDialog.this.mScreenResolutionSpinner,
                        InsessionScreenSettingsDialog.this.mScrollDirectionSpinner);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                InsessionScreenSettingsDialog.this.onDialogNegativeClick(InsessionScreenSettingsDialog.this);
                dialog.dismiss();
            }
        });

        // The spinners must be found before the two util calls below, and initialize must run
        // before update, because update selects positions in the adapters that initialize
        // installs.
        mScreenResolutionSpinner = (Spinner) view.findViewById(R.id.dialog_screen_resolution_spinner);
        mScrollDirectionSpinner = (Spinner) view.findViewById(R.id.dialog_scroll_direction_spinner);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        // Spinner initialization
        WorkspacesScreenConfigurationUtil.getInstance().initializeAdvancedSettingSpinner(activityContext,
                mScreenResolutionSpinner, mScrollDirectionSpinner);
        // Value population
        WorkspacesScreenConfigurationUtil.getInstance().updateAdvancedSettingSpinner(applicationContext,
                mScreenResolutionSpinner,
                mScrollDirectionSpinner);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Spinner positions map to resolutions this way: 0 is the view's size in dp, 1 is its size in
     * raw pixels, and 2 or more is resolutionOptions[position - 2]. For example, position 4 gives
     * resolutionOptions[2], which is 1920 × 1080. The session manager is called only when the
     * position differs from the stored index. The position is then stored, so the next comparison
     * is made against this choice.
     */
    public void onDialogPositiveClick(Context context, DialogFragment dialog, InSessionView mSessionView,
                                      Spinner screenResolutionSpinner,
                                      Spinner scrollDirectionSpinner) {

        // If there is a new screen resolution, set the value
        int currentIdx = screenResolutionSpinner.getSelectedItemPosition();
        // If no index is stored, the util treats it as INVALID_INDEX (-1), so any selection, even
        // Default, counts as a change.
        int previousIdx =  Preferences.getScreenResolutionIndex(context);
        if (currentIdx != previousIdx) {
            // Computed as the Default resolution first; HDPI or a preset position replaces it
            // below.
            ScreenResolution resolution = WorkspacesScreenConfigurationUtil.getInstance().getDefaultResolutionSetting(context, mSessionView, false);
            if (currentIdx == WorkspacesScreenConfigurationUtil.DEFAULT_INDEX || currentIdx == WorkspacesScreenConfigurationUtil.HDPI_INDEX) {
                if (currentIdx == WorkspacesScreenConfigurationUtil.HDPI_INDEX) {
                    resolution = WorkspacesScreenConfigurationUtil.getInstance().getDefaultResolutionSetting(context, mSessionView, true);
                }
            } else {
                // we minus 2 when getting actual value, because there are "Default" and "HDPI" options at the beginning
                int[] resolutionVal = WorkspacesScreenConfigurationUtil.resolutionOptions[currentIdx - 2];
                resolution = new ScreenResolution(resolutionVal[0], resolutionVal[1]);
            }

            // if they are not equal, set the screen resolution
            sessionManager.onScreenResolutionChange(resolution.getDpX(), resolution.getDpY());
        }

        // store both settings in shared preference
        WorkspacesScreenConfigurationUtil.getInstance().storeAdvancedSettingInSharedPerference(context, screenResolutionSpinner,
                scrollDirectionSpinner);
        // Dismisses the fragment passed in; the button listener also dismisses its dialog
        // afterwards.
        dialog.dismiss();
    }

    /**
     * Cancel only dismisses; the spinner positions are neither applied nor stored.
     */
    public void onDialogNegativeClick(DialogFragment dialog) {
        // User touched the dialog's negative button
        dialog.dismiss();
    }
}
