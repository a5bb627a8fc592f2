package com.amazon.workspaces.connection.healthcheck;

/**
 * This enum defines a list of health checks that are run.
 */
public enum ConnectionHealthCheckType {
    // Check can the device reach the public internet.
    PUBLIC_INTERNET,

    // Check can the device reach the Connection Manager (CM).
    PCM,

    // Check is the TCP traffic on 4172 being blocked.
    PSG_TCP,

    // Check is the UDP traffic on 4172 being blocked.
    PSG_UDP,

    // Check is the round trip time is below the viewing threshold
    PSG_RTT,

    // Default value
    NONE;

    /**
     * Returns short display labels instead of the constant names. name() and valueOf() still use
     * the constant names, so these labels cannot be parsed back.
     */
    @Override
    public String toString() {
        String name;
        switch (this) {
            case PUBLIC_INTERNET:
                name = "Internet";
                break;
            case PCM:
                name = "PCM";
                break;
            case PSG_TCP:
                name = "TCP";
                break;
            case PSG_UDP:
                name = "UDP";
                break;
            case PSG_RTT:
                name = "RTT";
                break;
            case NONE:
            // Any constant added later without its own case also prints as None.
            default:
                name = "None";
                break;
        }
        return name;
    }
}
