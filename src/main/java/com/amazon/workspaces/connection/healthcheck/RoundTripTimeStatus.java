package com.amazon.workspaces.connection.healthcheck;

/**
 * Contains the various statuses related to the round trip time
 */
public enum RoundTripTimeStatus {
    // Round trip time is under control.
    HEALTHY,
    // Round trip time is increasing and is no longer under control.
    LIMITED,
    // Round trip time is unusable and user should consider disconnecting.
    UNUSABLE
}
