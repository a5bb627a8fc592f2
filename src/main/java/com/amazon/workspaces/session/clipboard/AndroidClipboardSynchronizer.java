/*
 * Mirrors the device's primary clipboard text into the remote session. The constructor creates a
 * listener that calls sync() on every primary clip change, and setUpClipboardSynchronizer()
 * registers it with the clipboard manager from the base class. sync() acts only after
 * setVChanEnabled(true), reads the first clip item as text and forwards it only when it differs
 * from the text stored on the previous call. destroyClipboardSynchronizer() removes the same
 * listener instance, so setup and teardown should be paired.
 */
package com.amazon.workspaces.session.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.util.Log;

import com.amazon.workspaces.application.WorkspacesApplication;
import com.amazon.workspaces.session.SessionManager;

/**
 * The Android definition of the Clipboard synchronizer
 *
 */
public class AndroidClipboardSynchronizer extends ClipboardSynchronizerBase {
    /**
     * Kept in a field so that the very instance that was registered can later be removed.
     */
    private ClipboardManager.OnPrimaryClipChangedListener listener = null;
    /**
     * Flag mVchanEnabled, set through setVChanEnabled()
     */
    protected boolean mVchanEnabled = false;

    /**
     * Default constructor method
     */
    public AndroidClipboardSynchronizer() {
        super();
        listener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                sync();
            }
        };

    }

    @Override
    public void setUpClipboardSynchronizer() {
        mClipboardManager.addPrimaryClipChangedListener(listener);
    }

    @Override
    public void destroyClipboardSynchronizer() {
        mClipboardManager.removePrimaryClipChangedListener(listener);

    }

    @Override
    public void sync() {
        // Sends the current primary clip text to the workspace if it differs from the last one seen
        try {
            // Until setVChanEnabled(true) is called, every clip change is ignored and the stored
            // last text stays as it was.
            if (mVchanEnabled && mClipboardManager.hasPrimaryClip()) {
                Log.d(TAG, "In-session clipboard listener: vChan enabled");
                ClipData clipData = mClipboardManager.getPrimaryClip();
                ClipData.Item clipDataItem = clipData.getItemAt(0);
                if (clipDataItem != null) {
                    CharSequence data = clipDataItem.coerceToText(WorkspacesApplication.getApplication());
                    // only send when the content changed since the last sync
                    if (data != null && !data.equals(this.getmLastData())) {
                        String clipboardText = data.toString();
                        synchronizeClipboard(SessionManager.getsInstance().getPcoipVchanPluginsUtility(),
                                clipboardText);
                    }
                    // Stored even when unchanged or null, so copying "abc" twice in a row sends it
                    // only once, while a null reading lets the next non-null text through.
                    setmLastData(data);
                }
            }
        }
        catch (Exception e) {
            // Any failure, such as a clip with no items, is logged here so the exception does not
            // leave the listener callback.
            Log.e(TAG, "Exception occurred when trying to send clipboard data to workspaces", e);
        }

    }

    @Override
    public void setVChanEnabled(Boolean enabled) {
        this.mVchanEnabled = enabled;
    }

}
