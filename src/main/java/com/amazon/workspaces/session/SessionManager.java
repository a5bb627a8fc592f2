/*
 * Singleton that runs a PCoIP remote session. initializeSession builds the core client, registers
 * PcoipStatusListener for its callbacks, connects, and starts clipboard synchronization.
 * updateSessionView then sizes a direct pixel buffer and an ARGB_8888 bitmap to the view's
 * resolution and sends a one-display topology. initializeDisplayBuffer hands that buffer to the
 * core client, and refreshDisplay copies it into the bitmap once drawOnNextRefresh(true) has been
 * called. Most methods check mSessionInitialized through ensureSessionInitialized;
 * terminateSession disconnects and clears it.
 */
package com.amazon.workspaces.session;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.support.v4.view.PointerIconCompat;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.amazon.workspaces.R;
import com.amazon.workspaces.application.WorkspacesApplication;
import com.amazon.workspaces.authflow.auth.Client;
import com.amazon.workspaces.configuration.screen.ScreenResolution;
import com.amazon.workspaces.configuration.screen.WorkspacesScreenConfigurationUtil;
import com.amazon.workspaces.connection.ConnectionHealth;
import com.amazon.workspaces.connection.PcoipStatusListener;
import com.amazon.workspaces.session.clipboard.AndroidClipboardSynchronizer;
import com.amazon.workspaces.session.clipboard.ClipboardSynchronizerBase;
import com.amazon.workspaces.sessionmetrics.InsessionMetricsManager;
import com.amazon.workspaces.util.Constants;
import com.amazon.workspaces.util.DialogUtil;
import com.amazon.workspaces.views.InSessionView;
import com.drarovex.pcoip.core.client.ConnectionState;
import com.drarovex.pcoip.core.client.DisconnectCause;
import com.drarovex.pcoip.core.client.DisplayRotation;
import com.drarovex.pcoip.core.client.EnvironmentVariables;
import com.drarovex.pcoip.core.client.PCoIPClientApiDisplayTopology;
import com.drarovex.pcoip.core.client.PCoIPCoreClient;
import com.drarovex.pcoip.vchan.plugins.PcoipVchanPluginsUtility;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton SessionManager class which manages the whole session: the core client connection,
 * the display buffer and bitmap of the session view, and clipboard synchronization.
 *
 * To manipulate the core client of the session, call:
 * SessionManager.getsInstance().getCoreClient().methodToInvoke(...);
 *
 * Most operations require initializeSession() to have been called first.
 */

public class SessionManager {

    private static final String TAG = SessionManager.class.getSimpleName();
    /**
     * Created lazily by getsInstance; only that method is synchronized, not the instance's own
     * state.
     */
    private static SessionManager sInstance = null;
    private InSessionView mSessionView;
    private boolean mIsViewInitialized = false;
    private boolean mSessionInitialized = false;
    /**
     * The session size in pixels set by calculateScreenSize; the buffer size, bitmap size and
     * topology are all derived from these two fields.
     */
    private int mSessionWidth;
    private int mSessionHeight;
    private PCoIPCoreClient mCoreClient;
    /**
     * Holds 4 bytes per pixel. It is filled by the core client once initializeDisplayBuffer has
     * registered it, and read by refreshDisplay.
     */
    private ByteBuffer mDisplayBuffer;
    private Bitmap mBitmap;
    /**
     * Reset to false whenever the buffer is reallocated, so refreshDisplay copies nothing until a
     * caller enables drawing again.
     */
    private boolean mDrawOnRefresh;
    private DisplayRotation mDisplayRotation;
    private PcoipStatusListener mPcoipStatusListener;
    private ConnectionHealth mLastKnownHealth;
    private ClipboardManager mClipboardManager;
    private PcoipVchanPluginsUtility pcoipVchanPluginsUtility;
    private ClipboardSynchronizerBase mClipboardSynchronizer;

    private SessionManager() {
        // Any exception here is only logged, so pcoipVchanPluginsUtility can stay null and
        // getPcoipVchanPluginsUtility then returns null.
        try {
            pcoipVchanPluginsUtility = new PcoipVchanPluginsUtility(WorkspacesApplication.getApplication(), WorkspacesApplication.getApplication());
        } catch (Exception e) {
            Log.e(TAG, "Exception occurred when instantiating the pcoipVchanPluginsUtility object", e);
        }
    }

    public static synchronized SessionManager getsInstance() {
        if (sInstance == null) {
            sInstance = new SessionManager();
        }
        return sInstance;
    }

    public void initializeSession(final Client client) {
        mPcoipStatusListener = PcoipStatusListener.getInstance();
        WindowManager wm = (WindowManager) WorkspacesApplication.getApplication().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics iMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(iMetrics);

        // Gives the core client the native library directory and the plugin list it needs to load
        // virtual channel plugins.
        final Map<EnvironmentVariables, Object> clientConfig = new HashMap<>();
        clientConfig.put(EnvironmentVariables.VCHAN_ANDROID_LIB_DIR, WorkspacesApplication.getApplication().getApplicationInfo().nativeLibraryDir);
        clientConfig.put(EnvironmentVariables.VCHAN_ANDROID_PLUGIN_LIST, Constants.VCHAN_LIBS_LIST);
        mCoreClient = WorkspacesApplication.getApplication().getPCoIPCoreClient(clientConfig);

        // Listeners and target are registered before connect() is called, so callbacks raised
        // while connecting have a receiver.
        DialogUtil.prepareReconnectionProgressDialog(mCoreClient);
        mCoreClient.setCursorUpdateListener(mPcoipStatusListener);
        mCoreClient.setConnectionListener(mPcoipStatusListener);
        mCoreClient.setTopologyChangeListener(mPcoipStatusListener);
        mCoreClient.setPerformanceUpdateListener(mPcoipStatusListener, null);
        mCoreClient.setTarget(client.getIP(), client.getHostname(), client.getSNI(), String.valueOf(client.getPort()), client.getSession(), client.getConnectTag());
        mCoreClient.setGatewayTicket(false, "", "", "");
        mCoreClient.connect();

        InsessionMetricsManager.getInstance().startInsessionMetricsCheckThreads(mCoreClient);
        // This flag is set once connect() has been called, not once the connection succeeds.
        mSessionInitialized = true;
        mClipboardSynchronizer = new AndroidClipboardSynchronizer();
        // setmVchanEnabled and syncClipboard use this object, so they need initializeSession to
        // have run first.
        mClipboardSynchronizer.setUpClipboardSynchronizer();
    }

    public void terminateSession() {
        ensureSessionInitialized();

        mCoreClient.disconnect();
        // Buffer, bitmap and view are kept. Clearing the flag below makes showDisconnectDialog a
        // no-op afterwards.
        mClipboardSynchronizer.destroyClipboardSynchronizer();

        mSessionInitialized = false;
    }

    public void setPointerIcon(Bitmap cursorBitmap, PointerIconCompat cursorType) {
        // All three values must be present; otherwise only a warning is logged and the cursor
        // stays as it was.
        if (mSessionView != null && cursorBitmap != null && cursorType != null) {
            mSessionView.mCurrentCursor = cursorBitmap;
            ViewCompat.setPointerIcon(mSessionView, cursorType);
        } else {
            Log.w(TAG, "Invalid view or icon for cursor");
        }
    }

    public void SetDefaultCursor() {
        if (mSessionView != null) {
            Log.d(TAG, "set default cursor");
            // Only the cursor bitmap stored on the view changes; the pointer icon type set earlier
            // is left as is.
            mSessionView.mCurrentCursor = BitmapFactory.decodeResource(WorkspacesApplication.getApplication().getResources(), R.drawable.mouse_pointer);
        }
    }

    public void updateConnectionHealthStatus(ConnectionState currentState) {
        // mLastKnownHealth stays null until the first call. Any state other than the three listed
        // maps to UNKNOWN.
        switch (currentState) {
            case CONNECTED:
                mLastKnownHealth = ConnectionHealth.GOOD;
                break;
            case CONGESTED:
                mLastKnownHealth = ConnectionHealth.DEGRADED;
                break;
            case RECONNECTING:
                mLastKnownHealth = ConnectionHealth.RECONNECTING;
                break;
            default:
                mLastKnownHealth = ConnectionHealth.UNKNOWN;
        }
    }

    public void updateTopology() {
        ensureSessionInitialized();
        DialogUtil.hideReconnectionProgressDialog();

        // Sends one display at origin 0,0. For example, a 1280x800 session at rotation 0 gives the
        // single entry (0, 0, 1280, 800, ROT_0).
        final PCoIPClientApiDisplayTopology[] topology = new PCoIPClientApiDisplayTopology[]{new PCoIPClientApiDisplayTopology(0, 0, mSessionWidth, mSessionHeight, mDisplayRotation)};
        mCoreClient.setTopology(topology, 0);
    }

    public void showDisconnectDialog(DisconnectCause disconnectCause) {
        if (mSessionInitialized) {
            DialogUtil.showDisconnectDialog(disconnectCause);
        }
    }

    public void drawOnNextRefresh(boolean doDraw) {
        ensureSessionInitialized();
        mDrawOnRefresh = doDraw;
    }

    public void refreshDisplay() {
        ensureSessionInitialized();
        if (mDrawOnRefresh) {
            // The bitmap is replaced when the session size changed since it was made, for example
            // after onScreenResolutionChange. The old bitmap is recycled and the view gets the new
            // one before pixels are copied.
            if (mBitmap.getWidth() != mSessionWidth || mBitmap.getHeight() != mSessionHeight) {
                mBitmap.recycle();
                mBitmap = Bitmap.createBitmap(mSessionWidth, mSessionHeight, Config.ARGB_8888);
                mSessionView.setBitmap(mBitmap);
            }

            // copyPixelsFromBuffer reads from the buffer's position and advances it, so rewinding
            // makes each refresh read the frame from byte 0.
            mDisplayBuffer.rewind();

            mBitmap.copyPixelsFromBuffer(mDisplayBuffer);
            mSessionView.invalidate();
        }
    }

    /**
     * Recomputes the session size from the current screen resolution of the session view.
     * For an explicit size, call onScreenResolutionChange(int newWidth, int newHeight)
     */
    public void onScreenResolutionChange() {
        ensureSessionInitialized();
        // This reads the resolution of mSessionView, so updateSessionView must have set a view
        // first.
        final ScreenResolution screenRes = WorkspacesScreenConfigurationUtil.getInstance().getScreenResolution(WorkspacesApplication.getApplication(), mSessionView);
        onScreenResolutionChange(screenRes.getDpX(), screenRes.getDpY());
    }

    public void onScreenResolutionChange(int newWidth, int newHeight) {
        ensureSessionInitialized();
        calculateScreenSize(newWidth, newHeight);
        // Drawing stops before the old buffer is cleared and replaced; for example, 1920x1080
        // allocates 8,294,400 bytes. The new buffer reaches the core client only through a later
        // initializeDisplayBuffer call.
        mDrawOnRefresh = false;
        mCoreClient.clearDisplayBuffer(0);
        mDisplayBuffer = ByteBuffer.allocateDirect(4 * mSessionWidth * mSessionHeight);
        updateTopology();
    }

    public void updateSessionView(InSessionView newView) {
        ensureSessionInitialized();
        // Replacing the view rebuilds the buffer and bitmap at the new view's resolution and
        // resends the topology.
        mSessionView = newView;
        initializeSessionDisplay();
        updateTopology();
    }

    public void initializeDisplayBuffer() {
        ensureSessionInitialized();
        // Registers display 0 with the current buffer and size, so it must follow
        // updateSessionView or onScreenResolutionChange.
        mCoreClient.setDisplayBuffer(0, mDisplayBuffer, mSessionWidth, mSessionHeight, mDisplayRotation, mPcoipStatusListener, null);
    }

    public PCoIPCoreClient getCoreClient() {
        return mCoreClient;
    }

    public boolean isViewInitialized() {
        return mIsViewInitialized;
    }

    public ConnectionHealth getLastKnownHealthStatus() {
        return mLastKnownHealth;
    }

    private void initializeSessionDisplay() {
        // Rotation is fixed at 0 here, and mIsViewInitialized is set but never cleared.
        if (mSessionView == null) {
            throw new IllegalArgumentException("Session View is null");
        }
        final ScreenResolution screenRes = WorkspacesScreenConfigurationUtil.getInstance().getScreenResolution(WorkspacesApplication.getApplication(), mSessionView);
        calculateScreenSize(screenRes.getDpX(), screenRes.getDpY());

        mDisplayRotation = DisplayRotation.DISPLAY_ROT_0;
        mDrawOnRefresh = false;
        mDisplayBuffer = ByteBuffer.allocateDirect(4 * mSessionWidth * mSessionHeight);
        mBitmap = Bitmap.createBitmap(mSessionWidth, mSessionHeight, Config.ARGB_8888);
        mSessionView.setBitmap(mBitmap);
        mSessionView.invalidate();
        mIsViewInitialized = true;
    }

    private void calculateScreenSize(int dpX, int dpY) {
        // session size uses a scale factor of 1.0
        mSessionWidth = Math.round((dpX * Constants.TOPOLOGY_SCALE));
        mSessionHeight = Math.round((dpY * Constants.TOPOLOGY_SCALE));
    }

    private void ensureSessionInitialized() {
        // Unchecked, so callers learn of a missing session only when the method is used.
        if (!mSessionInitialized) {
            throw new RuntimeException("Operation cannot be performed without a session. "
                    + "Call initializeSession() to initialize a session before attempting this operation");
        }
    }
    public void setmVchanEnabled(boolean mVchanEnabled) {
        // Passes the flag to the clipboard synchronizer, which exists only after
        // initializeSession.
        mClipboardSynchronizer.setVChanEnabled(mVchanEnabled);
    }

    public void syncClipboard() {
        mClipboardSynchronizer.sync();
    }

    public PcoipVchanPluginsUtility getPcoipVchanPluginsUtility() {
        // Null when the constructor caught an exception.
        return pcoipVchanPluginsUtility;
    }
}
