package com.amazon.workspaces.connection.healthcheck;

/**
 * This enum defines health check types. Each type corresponds to a particular caller.
 */
public enum AdvancedConnectionHealthCheckType {
    // Used by the application to check availability of local network.
    NETWORK_CONNECTION,

    // Used to determine whether WSP can communicate to the public Internet.
    INTERNET_CONNECTION,

    // Used to determine whether the Connection Manager (CM), formally  known as PCM, is available.
    WORKSPACES_SERVICE,

    // Used to determine whether TCP traffic on port 4172 is being blocked.
    TCP_4172,

    // Used to determine whether UDP traffic on port 4172 is being blocked.
    UDP_4172,

    // Used to determine whether the RTT to the PSG is below the viewing threshold.
    ROUND_TRIP_TIME
}
