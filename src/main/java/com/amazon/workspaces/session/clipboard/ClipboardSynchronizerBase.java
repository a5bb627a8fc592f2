package com.amazon.workspaces.session.clipboard;

import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;

import com.amazon.workspaces.application.WorkspacesApplication;
import com.drarovex.pcoip.vchan.plugins.ClipboardDataPlainText;
import com.drarovex.pcoip.vchan.plugins.PcoipVchanPluginsUtility;

/**
 * The base definition of the Clipboard synchronizer
 *
 */
public abstract class ClipboardSynchronizerBase {
    protected static final String TAG = ClipboardSynchronizerBase.class.getSimpleName();

    /**
     * Last clip text seen by sync(). Null means nothing is recorded yet, so the first non-null
     * clip always counts as changed.
     */
    private CharSequence mLastData = null;

    /**
     * This initializer runs during construction, so the application object must already exist when
     * any synchronizer is created.
     */
    protected ClipboardManager mClipboardManager =
            (ClipboardManager) WorkspacesApplication.getApplication().getSystemService(
                    Context.CLIPBOARD_SERVICE);

    /**
     * Default constructor method
     */
    public ClipboardSynchronizerBase() {
        mLastData = null;
    }

    /**
     * Whatever setUp registers, destroy must unregister with the same objects.
     */
    public abstract void setUpClipboardSynchronizer();

    public abstract void destroyClipboardSynchronizer();

    public abstract void sync();

    /**
     * Set vChan enabled flag
     * @param enabled boolean
     */
    public void setVChanEnabled(Boolean enabled) {

    }

    /**
     * Send text to Workspace clipboard
     * @param vchanPluginsUtility PcoipVchanPluginsUtility
     * @param clipboardText Clipboard content
     */
    protected void synchronizeClipboard(PcoipVchanPluginsUtility vchanPluginsUtility,
            String clipboardText) {
        // With no plugin utility the text is dropped and only an error is logged. Nothing is
        // retried.
        if (vchanPluginsUtility != null) {
            Log.d(TAG, "sending clipboard data to workspace for real");
            ClipboardDataPlainText clipboardDataPlainText =
                    new ClipboardDataPlainText(clipboardText);
            vchanPluginsUtility.sendClipboardData(clipboardDataPlainText);
        } else {
            Log.e(TAG, "vchan not ready for sending clipboard data");
        }
    }

    /**
     * Sets the value of the internal last clip board data.
     *
     * @param mLastData
     *            the last data
     */
    protected void setmLastData(CharSequence mLastData) {
        this.mLastData = mLastData;
    }

    /**
     * Gets the value of the internal last clip board data.
     *
     * @return the last data
     */
    protected CharSequence getmLastData() {
        return mLastData;
    }
}
