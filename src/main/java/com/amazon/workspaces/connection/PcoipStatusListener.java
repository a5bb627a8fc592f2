/*
 * Receives callbacks from the PCoIP client library and relays them to the shared SessionManager
 * and to the dialog helpers. Connection, performance, topology and refresh callbacks are each
 * posted to a Handler on the main looper, so session and dialog work runs on the UI thread
 * whatever thread the library calls from. Cursor shape changes go to IconUtil directly on the
 * calling thread. One shared instance is built lazily through getInstance, and its session
 * manager, handler and context are captured at that moment. Cursor visibility and location
 * callbacks do nothing.
 */
package com.amazon.workspaces.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.workspaces.application.WorkspacesApplication;
import com.amazon.workspaces.session.SessionManager;
import com.amazon.workspaces.util.DialogUtil;
import com.amazon.workspaces.util.IconUtil;
import com.drarovex.pcoip.core.client.ConnectionState;
import com.drarovex.pcoip.core.client.CursorType;
import com.drarovex.pcoip.core.client.DisconnectCause;
import com.drarovex.pcoip.core.client.PCoIPClientApiDisplayTopology;
import com.drarovex.pcoip.core.client.PCoIPConnectionListener;
import com.drarovex.pcoip.core.client.PCoIPCursorUpdateListener;
import com.drarovex.pcoip.core.client.PCoIPDisplayRefreshListener;
import com.drarovex.pcoip.core.client.PCoIPPerformanceStateData;
import com.drarovex.pcoip.core.client.PCoIPPerformanceUpdateListener;
import com.drarovex.pcoip.core.client.PCoIPTopologyChangeListener;

/**
 * Listens to updates pertaining to the PCoIP connection and forwards them to the session manager.
 */
public class PcoipStatusListener implements PCoIPCursorUpdateListener, PCoIPTopologyChangeListener,
    PCoIPConnectionListener, PCoIPPerformanceUpdateListener, PCoIPDisplayRefreshListener {
  private static final String TAG = PcoipStatusListener.class.getSimpleName();
  private static PcoipStatusListener sInstance;
  private SessionManager mSessionManager;
  private Handler mUiThreadHandler;
  private Context mContext;

  /**
   * Private so that getInstance is the only way to get an instance; the session manager reference
   * is read once here and reused for every later callback.
   */
  private PcoipStatusListener() {
    mSessionManager = SessionManager.getsInstance();
    // Bound to the main looper rather than the creating thread, so posts land on the UI thread
    // even if getInstance is first called from a background thread.
    mUiThreadHandler = new Handler(Looper.getMainLooper());
    mContext = WorkspacesApplication.getApplication();
  }

  /**
   * Synchronized so two threads racing on the first call cannot each build their own instance.
   */
  public static synchronized PcoipStatusListener getInstance() {
    if (sInstance == null) {
      sInstance = new PcoipStatusListener();
    }
    return sInstance;
  }

  /**
   * Implementation reporting back the connection state listener callback events to the main thread.
   */
  @Override
  public void onConnection(final ConnectionState connectionState,
                           final DisconnectCause disconnectCause,
                           Object userArg) {
    mUiThreadHandler.post(new Runnable() {
      @Override
      public void run() {
        // Health is updated for every state, before the state-specific UI action below.
        mSessionManager.updateConnectionHealthStatus(connectionState);

        // CONNECTED re-reads the topology, and RECONNECTING shows a progress dialog that the next
        // performance update hides. UNCONNECTED shows a disconnect dialog unless the cause is a
        // manual disconnect from the device OSD, so a user-initiated disconnect raises no dialog.
        // Any other state gets only the health update.
        if (connectionState.equals(ConnectionState.CONNECTED)) {
          mSessionManager.updateTopology();
        } else if (connectionState.equals(ConnectionState.RECONNECTING)) {
          DialogUtil.showReconnectionProgressDialog();
        } else if (connectionState.equals(ConnectionState.UNCONNECTED)
            && !disconnectCause.equals(DisconnectCause.DEVICE_OSD_MANUAL_USER_DISCONNECT)) {
          mSessionManager.showDisconnectDialog(disconnectCause);
        }
      }
    });
  }

  @Override
  public void onCursorShapeChanged(CursorType cursorType,
                                   final int hotSpotX,
                                   final int hotSpotY,
                                   final int width,
                                   final int height,
                                   final int andMaskDepth,
                                   final int eorMaskDepth,
                                   final byte[] cursorBitmapBytes,
                                   Object o) {
    // Unlike the other callbacks this is not posted to the UI handler; the cursor bytes and sizes
    // go straight to IconUtil together with the session manager.
    IconUtil.setPointerIcon(mContext,
        mSessionManager,
        cursorType,
        hotSpotX,
        hotSpotY,
        width,
        height,
        andMaskDepth,
        eorMaskDepth,
        cursorBitmapBytes);
  }

  @Override
  public void onCursorVisibilityChanged(boolean b, Object o) { }

  @Override
  public void onCursorLocationChanged(int x, int y, Object o) { }

  @Override
  public void onPerformanceUpdate(final PCoIPPerformanceStateData pcoIPPerformanceStateData, Object o) {
    mUiThreadHandler.post(new Runnable() {
      @Override
      public void run() {
        // Any performance update is taken as a sign the session is live again, so the reconnection
        // dialog is hidden; the performance data itself is not read.
        DialogUtil.hideReconnectionProgressDialog();
      }
    });
  }

  /**
   * Reinitializes the display buffer when the display topology changes.
   * @param displayTopologies the new topology of the displays.
   */
  @Override
  public void onTopologyChanged(PCoIPClientApiDisplayTopology[] displayTopologies, Object o) {
    mUiThreadHandler.post(new Runnable() {
      @Override
      public void run() {
        // The buffer is rebuilt before the draw request, so the next refresh paints into the
        // reinitialized buffer; the topology array passed in is not used here.
        mSessionManager.initializeDisplayBuffer();
        mSessionManager.drawOnNextRefresh(true);
      }
    });
  }

  @Override
  public void onDisplayRefresh(int displayId, int x, int y, int width, int height, Object o) {
    mUiThreadHandler.post(new Runnable() {
      @Override
      public void run() {
        // The display id and dirty rectangle are ignored; every refresh callback asks the session
        // manager for a whole refresh.
        mSessionManager.refreshDisplay();
      }
    });
  }
}
