/*
 * Java side of the native PCoIP client: most operations are native methods, while connection
 * details are collected in Java first. Callers set a target and a gateway ticket and may add
 * alternate targets. connect then unpacks these into plain strings and flags and passes them, with
 * an alternate-target array, to connectNative. A parameter map given to a constructor is
 * registered with ConfigParameters so its entries can later go through the package-private config
 * setters. Listener setters without user data delegate to the native variants with null.
 */
package com.drarovex.pcoip.core.client;

import com.drarovex.pcoip.common.AltTarget;
import com.drarovex.pcoip.common.GatewayTicket;
import com.drarovex.pcoip.common.Target;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PCoIPCoreClient {

    /**
     * Replaced by each setTarget call; connect refuses to run while this or the ticket is null.
     */
    private Target                target;
    private GatewayTicket         ticket;
    /**
     * Grows with each addAltTarget call and is not cleared anywhere in this class, so alternates
     * accumulate across connect calls on one client.
     */
    private final List<AltTarget> altTargets = new ArrayList<AltTarget>();

    public PCoIPCoreClient() {
        this(false, null);
    }

    public PCoIPCoreClient(final Map<EnvironmentVariables, Object> parameters) {
        this(false, parameters);
    }

    public PCoIPCoreClient(final boolean autoInitialize) {
        this(autoInitialize, null);
    }

    /**
     * Parameters are stored before the optional initialize call. A null map skips registration and
     * leaves any earlier ConfigParameters instance in place.
     */
    public PCoIPCoreClient(final boolean autoInitialize, final Map<EnvironmentVariables, Object> parameters) {
        if (parameters != null) {
            ConfigParameters.set(this, parameters);
        }
        if (autoInitialize) {
            initialize();
        }
    }

    public void setTarget(final String ipAddress, String hostname, String dnsServer, String port, String sessionId, String connectTag) {
        this.target = new Target(ipAddress, hostname, dnsServer, port, sessionId, connectTag);
    }

    public void setGatewayTicket(final boolean isSet, final String data, String issuedDate, String expirationDate) {
        this.ticket = new GatewayTicket(isSet, data, issuedDate, expirationDate);
    }

    public void addAltTarget(final String ipAddress, String sessionId, String dnsServer, String port) {
        this.altTargets.add(new AltTarget(ipAddress, sessionId, dnsServer, port));
    }

    /**
     * Defaults to a connection that has credentials.
     */
    public void connect() {
        this.connect(true);
    }

    public void connect(final boolean hasCredentials) {
        // Target and ticket are both required; the alternate target list may be empty.
        if (this.target == null || this.ticket == null) {
            throw new IllegalStateException("No target or ticket set");
        }

        String ipAddress = this.target.getIpAddress();
        String hostname = this.target.getHostname();
        // The target's SNI value travels in the dnsServer position of the native call.
        String dnsServer = this.target.getSni();
        String port = this.target.getPort();
        String sessionId = this.target.getSessionId();
        String connectTag = this.target.getConnectTag();

        // The ticket's validity, data, creation time and expiry time fill the isSet, data,
        // issuedDate and expirationDate slots.
        boolean isSet = this.ticket.isValid();
        String data = this.ticket.getData();
        String issuedDate = this.ticket.getCreationTime();
        String expirationDate = this.ticket.getExpiryTime();

        // The list is copied into an array of exact size, so later addAltTarget calls do not
        // change what was passed.
        connectNative(
                ipAddress, hostname, dnsServer, port, sessionId, connectTag,
                hasCredentials, isSet, data, issuedDate, expirationDate,
                this.altTargets.toArray(new AltTarget[this.altTargets.size()]));
    }

    private native void connectNative(final String ipAddress, String hostname, String dnsServer, String port, String sessionId, String connectTag,
                                      boolean hasCredentials, boolean isSet, String data, String issuedDate, String expirationDate,
                                      AltTarget[] altTargets);

    public native void cancelReconnection();

    public native void clearDisplayBuffer(final int displayID);

    public native void disconnect();

    public native void exit();

    public native int getVersion();

    public native int initialize();

    public native int isDirectRenderSupported();

    public native boolean isTouchInputEnabled();

    public native void keyboardSendKey(int usbKeyCode, char unicode);

    public native void keyboardSendUnicode(char unicode, boolean forceKeyEvents);

    public native void mouseSendAbsolute(int x, int y, int wheel, int buttons);

    public native void pause();

    public native PCoIPPerformanceStateData performanceGetStatus();

    public native void resume();

    public native int sessionStatsGet(SessionStatDataType statDataType);

    /**
     * Package-private; ConfigParameters.load calls these two setters with each entry's key string.
     */
    native void setConfigParameterInt(final String name, final int value);

    native void setConfigParameterString(final String name, final String value);

    public native void setConnectionListener(final PCoIPConnectionListener listener,
                                                    final Object userData);

    /**
     * Registers the listener with null user data.
     */
    public void setConnectionListener(final PCoIPConnectionListener listener) {
        setConnectionListener(listener, null);
    }

    public native void setCursorUpdateListener(final PCoIPCursorUpdateListener listener,
                                                      final Object userData);

    public void setCursorUpdateListener(final PCoIPCursorUpdateListener listener) {
        setCursorUpdateListener(listener, null);
    }

    public native void setDisplayBuffer(final int displayId, final ByteBuffer buffer,
                                               final int displayWidth, final int displayPitch, final DisplayRotation displayRotation,
                                               final PCoIPDisplayRefreshListener listener, final Object userData);

    public native void setKeyboardStateListener(final PCoIPKeyboardStateListener listener,
                                                       final Object userData);

    public void setKeyboardStateListener(final PCoIPKeyboardStateListener listener) {
        setKeyboardStateListener(listener, null);
    }

    public native void setPerformanceUpdateListener(final PCoIPPerformanceUpdateListener listener,
                                                    final Object userData);

    public native void setStandbyListener(final PCoIPStandbyListener listener,
                                                 final Object userData);

    public void setStandbyListener(final PCoIPStandbyListener listener) {
        setStandbyListener(listener, null);
    }

    /**
     * Builds a one-element topology array from x, y, w, h and rotation and sends it with flags 0.
     * The displayID and flags arguments do not reach the native call.
     */
    @Deprecated
    public void setTopology(int displayID, int x, int flags, int w, int h, DisplayRotation rotation, int y) {
        setTopology(new PCoIPClientApiDisplayTopology[] { new PCoIPClientApiDisplayTopology(x, y, w, h, rotation) }, 0);
    }

    public native void setTopology(final PCoIPClientApiDisplayTopology[] topologies,
                                                  final int flags);

    public native void setTopologyChangeListener(final PCoIPTopologyChangeListener listener,
                                                        final Object userData);

    public void setTopologyChangeListener(final PCoIPTopologyChangeListener listener) {
        setTopologyChangeListener(listener, null);
    }

    /**
     * Converts the button object to its bitmask before calling the int overload; left alone gives
     * 1.
     */
    public void mouseSendAbsolute(int x, int y, int wheel, MouseButtons buttons) {
        mouseSendAbsolute(x, y, wheel, buttons.getValue());
    }

    public native void touchSend(TouchEvent[] touchEvents);

    public native int useDirectRender();
}
