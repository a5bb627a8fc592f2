/*
 * Shows session dialogs over the activity that WorkspacesApplication reports as current.
 * showDisconnectDialog picks a message by disconnect cause and posts an alert whose OK closes that
 * activity. A single reconnection progress dialog lives in a static field:
 * prepareReconnectionProgressDialog builds it on the UI thread, showReconnectionProgressDialog
 * displays it, hideReconnectionProgressDialog dismisses it, and show and hide do nothing before it
 * has been prepared.
 */
package com.amazon.workspaces.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.amazon.workspaces.R;
import com.amazon.workspaces.application.WorkspacesApplication;
import com.drarovex.pcoip.core.client.DisconnectCause;
import com.drarovex.pcoip.core.client.PCoIPCoreClient;

/**
 * This util class handles creating alert dialogs based on an input disconnect cause.
 */
public class DialogUtil {

    /**
     * Null until prepared; each prepare replaces it with a dialog bound to the activity current at
     * that time.
     */
    private static ProgressDialog sReconnectionDialog;

    public static void showDisconnectDialog(final DisconnectCause disconnectCause) {
        // Captured at call time, so OK finishes this activity even if another has become current
        // by then.
        final Activity currentActivity = WorkspacesApplication.getApplication().getCurrentActivity();

        final AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        builder.setTitle(R.string.disconnect_alert_title);
        builder.setPositiveButton(
                R.string.disconnect_alert_ok_text,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        currentActivity.finish();
                    }
                });
        // Back cannot dismiss the alert; only OK closes it, which also finishes the activity.
        builder.setCancelable(false);

        switch (disconnectCause) {
        case HOST_BROKER_MANUAL_USER_LOGOUT:
            builder.setMessage(R.string.disconnect_alert_message_manual_user_logout);
            break;
        case HOST_BROKER_RECONNECT:
            builder.setMessage(R.string.disconnect_alert_message_host_broker_reconnect);
            break;
        case HOST_BROKER_GENERIC:
            builder.setMessage(R.string.disconnect_alert_message_host_broker_generic);
            break;
        // We know the client reconnect failed, we don't know why.
        case NONE:
            // NONE also swaps the disconnect title for the degraded title.
            builder.setTitle(R.string.degraded_alert_title);
            builder.setMessage(R.string.disconnect_alert_message_reconnect_failed);
            break;
        // Other causes return before posting, so no dialog appears.
        default:
            return;
        }

        // Creating and showing the dialog is posted to the main looper, the thread Android
        // requires for UI work.
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        mainThreadHandler.post(new Runnable() {
            public void run() {
                builder.create().show();
            }
        });
    }

    /**
     * Creates the progress dialog shown during reconnection attempts.
     * This method should be called before showReconnectionProgressDialog.  
     * MUST be called from the UI thread.
     *  
     * @param coreClient Needed to create the click handler for the cancel button.
     */
    public static void prepareReconnectionProgressDialog(final PCoIPCoreClient coreClient) {
        final Activity currentActivity = WorkspacesApplication.getApplication().getCurrentActivity();

        sReconnectionDialog = new ProgressDialog(currentActivity);
        sReconnectionDialog.setCancelable(false);
        sReconnectionDialog.setButton(
                DialogInterface.BUTTON_POSITIVE, 
                currentActivity.getString(R.string.disconnect_alert_disconnect_text), 
                new DialogInterface.OnClickListener() {

                    // Dismisses first, then stops the reconnection in the core client, then closes
                    // the activity.
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        coreClient.cancelReconnection();
                        currentActivity.finish();
                    }

        });


    }

    public static void showReconnectionProgressDialog() {
        final Activity currentActivity = WorkspacesApplication.getApplication().getCurrentActivity();

        // Skips a dialog already on screen, so repeated calls during one reconnection show it only
        // once.
        if (sReconnectionDialog != null && !sReconnectionDialog.isShowing()) {
            sReconnectionDialog.setMessage(currentActivity.getString(R.string.degraded_alert_message));
            sReconnectionDialog.setTitle(currentActivity.getString(R.string.degraded_alert_title));
            sReconnectionDialog.show();
        }

    }

    public static void hideReconnectionProgressDialog() {
        if (sReconnectionDialog != null && sReconnectionDialog.isShowing())
            sReconnectionDialog.dismiss();
    }
}
