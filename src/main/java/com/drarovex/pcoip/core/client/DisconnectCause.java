package com.drarovex.pcoip.core.client;

/**
 * Disconnection cause definition.
 */
public enum DisconnectCause {
    /**
     * Unexpected session termination or a failure session registration.
     */
    NONE(0),
    /**
     * The session ended due to a generic internal broker controlled server failure.
     */
    HOST_BROKER_INTERNAL_SERVER_FAILURE(0x100),
    /**
     * The session ended due to a generic broker controlled server issue.
     */
    HOST_BROKER_GENERIC(0x101),
    /**
     * The session ended due to a broker controlled session timeout.
     */
    HOST_BROKER_SESSION_EXPIRY_TIMEOUT(0x102),
    /**
     * The user manually logged out of their virtual desktop. The broker is ending the session.
     */
    HOST_BROKER_MANUAL_USER_LOGOUT(0x103),
    /**
     * The user is being manually disconnected remotely due to a desktop auto log off timeout.
     */
    HOST_BROKER_MANUAL_ADMIN_DISCONNECT(0x104),
    /**
     * The user is being manually disconnected by the desktop broker for re-connecting. The
     * broker is ending the session in order to force reconnect the client.
     */
    HOST_BROKER_RECONNECT(0x105),
    /**
     * The user is locally disconnecting by generating a CAD with the remote desktop session
     * locked. This feature is only supported on Windows.
     */
    HOST_DRIVER_MANUAL_USER_DISCONNECT(0x200),
    /**
     * The session ended due to a failure to match the guest/host USB driver versions.
     */
    HOST_DRIVER_INCOMPATIBLE_DRIVER_VERSION(0x201),

    /**
     * The user is locally disconnecting through the PCoIP device onscreen display.
     */
    DEVICE_OSD_MANUAL_USER_DISCONNECT(0x300),
    /**
     * The user is locally disconnecting through a PCoIP device auto-disconnect (GPIO) signal.
     */
    DEVICE_GPIO_MANUAL_USER_DISCONNECT(0x301),
    /**
     * The user is being manually disconnected remotely by an admin using the web interface.
     */
    DEVICE_WEB_MANUAL_ADMIN_DISCONNECT(0x302),
    /**
     * A client is being manually disconnected by the desktop broker. The broker is ending the
     * active session due to an administrator disconnecting the session.
     */
    DEVICE_BROKER_DISCONNECT(0x303),
    /**
     * The client is locally disconnecting because the client is going into sleep mode.
     */
    DEVICE_PWR_SLEEP_DISCONNECT(0x304),
    /**
     * The user is locally disconnecting by removing a smart card from the PCoIP device.
     */
    DEVICE_SCARD_MANUAL_USER_DISCONNECT(0x305),
    /**
     * A client is being manually disconnected by the desktop broker. The broker is ending the
     * active session due to another user logging into the device.
     */
    DEVICE_ONESIGN_USER_DISCONNECT(0x306),
    /**
     * The session ended due to a failure to send all critical signaling packets.
     */
    DEVICE_INTERNAL_SSIG_KEEPALIVE_FAILURE(0x400),
    /**
     * The session ended due to a failure to receive media data within the required timeout.
     */
    DEVICE_INTERNAL_MEDIA_OPEN_TIMEOUT(0x401),
    /**
     * The session ended due to a failure to receive media handshake packets within the timeout.
     */
    DEVICE_INTERNAL_PCOIP_OPEN_TIMEOUT(0x402),
    /**
     * The session ended due to the loss of all previously opened PCoIP channels.
     */
    DEVICE_INTERNAL_PCOIP_LOST(0x403),

    /**
     * The session ended due to a failure to match the host/client video driver versions.
     */
    DEVICE_INTERNAL_INCOMPATIBLE_VIDEO_DRIVER_VERSION(0x404),
    /**
     * The session ended due to a failure to match the host/client PCoIP encryption settings.
     */
    DEVICE_INTERNAL_ENCRYPTION_MISMATCH(0x405),
    /**
     * Session negotiation completed normally.
     */
    DEVICE_INTERNAL_SSIG_NEGOTIATION_COMPLETE(0x406),
    /**
     * The session was closed because the client was configured to reject non-AES and it was
     * configured to negotiate a non-AES session.
     */
    DEVICE_INTERNAL_SSIG_CLOSED_AES_DISABLED(0x407),
    /**
     * The session negotiation ended because an invalid XML message was sent
     * (protocol violation) by the client.
     */
    DEVICE_INTERNAL_SSIG_XML_INVALID_XML_SENT(0x408),
    /**
     * The client rejected the session parameters sent by the host.
     */
    DEVICE_INTERNAL_SSIG_XML_REJECT_TO_SERVER(0x409),
    /**
     * The client received an invalid HELLO packet from the host.
     */
    DEVICE_INTERNAL_SSIG_XML_INVALID_HELLO(0x40A),
    /**
     * The client received a HELLO packet with an invalid version for encryption negotiation.
     */
    DEVICE_INTERNAL_SSIG_XML_INVALID_VERSION(0x40B),
    /**
     * The client could not process an invalid XML message from the host.
     */
    DEVICE_INTERNAL_SSIG_XML_RECEIVED_FAIL(0x40C),
    /**
     * The hostnames have changed during negotiation.
     */
    DEVICE_INTERNAL_SSIG_XML_TOO_MANY_REJECTS(0x40D)

    /**
     * The host's server certificate is invalid and was not accepted.
     */
    //@formatter:off
    ,DEVICE_CERTIFICATE_REJECTED_INVALID(0x500)
    //@formatter:on
    /**
     * The host is too old, and is unable to connect to this client unless specifically
     * enabled by an administrator.
     */
    , DEVICE_CERTIFICATE_REJECTED_LEGACY(0x501)
    /**
     * The host is using CA signed certificate that is too weak to be accepted
     * by the client.
     */
    , DEVICE_CERTIFICATE_TOO_WEAK(0x502)
    /**
     * The session ended due to a failure to match the host hostname
     * to its certificate once the certificate has been accepted.
     */
    , DEVICE_HOSTNAME_NOT_RESOLVABLE(0x503);

    /**
     * Codes are grouped by their high byte: 0x1xx host broker, 0x2xx host driver, 0x3xx device
     * user or admin action, 0x4xx device internal, 0x5xx certificate and hostname checks. Every
     * constant needs a distinct code because getValue returns the first match.
     */
    private final int causeId;

    private DisconnectCause(final int causeId) {
        this.causeId = causeId;
    }

    @Override
    public String toString() {
        // Prints the code in hex without a "0x" prefix, e.g. "HOST_BROKER_RECONNECT (105)".
        return super.toString() + " (" + Integer.toHexString(causeId) + ")";
    }

    /**
     * Only these two causes count as manual. Other causes with MANUAL in their names, such as
     * HOST_DRIVER_MANUAL_USER_DISCONNECT (0x200) or DEVICE_GPIO_MANUAL_USER_DISCONNECT (0x301),
     * return false.
     */
    public boolean isManual() {
        return (this.causeId == HOST_BROKER_MANUAL_USER_LOGOUT.causeId) ||
                (this.causeId == DEVICE_OSD_MANUAL_USER_DISCONNECT.causeId);
    }

    /**
     * Linear scan over all constants. Unlike the other enums' getValue, an unknown code does not
     * throw but falls back to NONE, so callers cannot tell an unknown code from a real code of 0.
     */
    public static DisconnectCause getValue(int causeId) {
        for (DisconnectCause cause : DisconnectCause.values()) {
            if (cause.causeId == causeId) {
                return cause;
            }
        }
        return NONE;
    }

    /**
     * Raw numeric code as exchanged with the native layer.
     */
    public int getCauseId() {
        return causeId;
    }
}
