package com.drarovex.pcoip.core.client;

/**
 * Statistics type definition.
 */
public enum SessionStatDataType {
    /**
     * Duration of time between initial probe and session madmin negotiation completion.
     * In milliseconds.
     */
    SESSION_ESTABLISHMENT_MS(0),

    /**
     * Elapsed time between when the client opens the imaging channel and the client receives the initial
     * image decode success message.  Reset upon successful imaging channel open.
     * In milliseconds.
     */
    FIRST_IMAGE_DATA_MS(1),

    /**
     * Get the round trip time of UDP packets between the Client and Host.
     * RTT is reported by the Host.
     * In milliseconds.
     */
    RTT_MS(2),

    /**
     * The accumulated packet count since the PCoIP stream was established.
     * A packet may contain audio or image data.
     */
    PACKETS_RECEIVED(3),

    /**
     * The accumulated lost (i.e. discarded) packet count since the PCoIP stream was established.
     * A packet may contain audio or image data.
     */
    PACKETS_LOST(4),

    /**
     * Set once session resumed. This is same as CONNECTED state except only after successful resume from
     * suspended state this will become true.
     */
    SESSION_RESUMED(5),

    /**
     * Set once session resume failed. This is same as UNCONNECTED state except only after successful resume
     * from suspended state this will become true.
     */
    SESSION_RESUME_FAILED(6);

    /**
     * Native code for the statistic. Codes run from 0 to 6, and the meaning of the int returned by
     * sessionStatsGet depends on the type: milliseconds, a packet count or a resume flag.
     */
    private final int type;

    private SessionStatDataType(final int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Appends the native code, e.g. "RTT_MS(2)".
        return super.toString() + "(" + toInt() + ")";
    }

    public int toInt() {
        return type;
    }
}
