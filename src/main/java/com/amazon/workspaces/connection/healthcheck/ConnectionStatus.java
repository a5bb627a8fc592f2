package com.amazon.workspaces.connection.healthcheck;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class to track the connection status.
 */
public class ConnectionStatus {
    // Indicates if the local network status is reachable
    private static AtomicBoolean networkAvailable = new AtomicBoolean(true);

    // Indicates if the public Internet status is reachable
    private static AtomicBoolean publicInternetAvailable = new AtomicBoolean(true);

    // Indicates if the connection manager (formally known as PCM) is reachable
    private static AtomicBoolean connectionManagerAvailable = new AtomicBoolean(true);

    // Indicates if successful TCP connection is made from the PCM/PSG
    private static AtomicBoolean securityGatewayTcpAvailable = new AtomicBoolean(true);

    // Indicates if successful UDP connection is made from the PCM/PSG
    private static AtomicBoolean securityGatewayUdpAvailable = new AtomicBoolean(true);

    // Indicates round trip time status to PCM/PSG
    private static RoundTripTimeStatus roundTripTimeStatus = RoundTripTimeStatus.HEALTHY;

    // The time in milliseconds when the last connection check was performed
    private static long lastCheckedTimeInMilliseconds = 0;

    /**
     * Get the reachability status of the local network.
     *
     * @return true if reachable, false otherwise.
     */
    public static boolean isNetworkAvailable() {
        // All state here is static and shared by the whole process. Reads true until the first
        // set, so nothing is reported unreachable before a check has run.
        return networkAvailable.get();
    }

    /**
     * Set the reachability status of the local network.
     *
     * @param availability Network availability status
     */
    public static void setNetworkAvailable(boolean availability) {
        // Each flag is set on its own. Marking the network unavailable leaves the internet,
        // connection manager, TCP and UDP flags unchanged.
        networkAvailable.set(availability);
    }

    /**
     * Get the reachability status of the public Internet.
     *
     * @return true if reachable, false otherwise.
     */
    public static boolean isPublicInternetAvailable() {
        return publicInternetAvailable.get();
    }

    /**
     * Set the reachability status of the public Internet.
     *
     * @param availability Public Internet availability status
     */
    public static void setPublicInternetAvailable(boolean availability) {
        publicInternetAvailable.set(availability);
    }

    /**
     * Get the reachability status of the connection manager.
     *
     * @return true if reachable, false otherwise.
     */
    public static boolean isConnectionManagerAvailable() {
        return connectionManagerAvailable.get();
    }

    /**
     * Set the reachability status of the connection manager.
     *
     * @param availability Connection manager availability status
     */
    public static void setConnectionManagerAvailable(boolean availability) {
        connectionManagerAvailable.set(availability);
    }

    /**
     * It Indicates if successful TCP connection is established from the PCM/PSG.
     *
     * @return true if TCP connection is established, false otherwise.
     */
    public static boolean isSecurityGatewayTcpAvailable() {
        // Starts true like the other flags, so a gateway that was never probed reads as TCP
        // reachable.
        return securityGatewayTcpAvailable.get();
    }

    /**
     * Sets the availability status of TCP connection from PSG.
     *
     * @param availability TCP availability status
     */
    public static void setSecurityGatewayTcpAvailable(boolean availability) {
        securityGatewayTcpAvailable.set(availability);
    }

    /**
     * It Indicates if successful UDP connection is established from the PSG.
     *
     * @return true if UDP connection is established, false otherwise.
     */
    public static boolean isSecurityGatewayUdpAvailable() {
        return securityGatewayUdpAvailable.get();
    }

    /**
     * Sets the availability status of UDP connection from PSG.
     *
     * @param availability UDP availability status
     */
    public static void setSecurityGatewayUdpAvailable(boolean availability) {
        securityGatewayUdpAvailable.set(availability);
    }


    /**
     * Get current round trip time status from PSG
     *
     * @return RoundTripTimeStatus {@code HEALTHY/LIMITED/UNUSABLE}
     */
    public static RoundTripTimeStatus getRoundTripTimeStatus() {
        // Returns HEALTHY until a status has been set.
        return roundTripTimeStatus;
    }

    /**
     * Set current round trip time status from PSG
     *
     * @param roundTripTimeStatus {@code HEALTHY/LIMITED/UNUSABLE}
     */
    public static void setRoundTripTimeStatus(RoundTripTimeStatus roundTripTimeStatus) {
        // There is no null check. Passing null makes the getter return null instead of HEALTHY.
        ConnectionStatus.roundTripTimeStatus = roundTripTimeStatus;
    }

    /**
     * Get the time in milliseconds when the last connection check was performed
     *
     * @return The time in milliseconds when the last connection check was performed
     */
    public static long getLastCheckedTimeInMilliseconds() {
        // Returns 0 until a check time has been set.
        return lastCheckedTimeInMilliseconds;
    }

    /**
     * Set the time in milliseconds when the last connection check was performed.
     *
     * @param timeInMilliseconds The time in milliseconds when the last connection
     *                           check was performed
     */
    public static void setLastCheckedTimeInMilliseconds(long timeInMilliseconds) {
        // Stored as given. Nothing checks that the new time is later than the previous one.
        ConnectionStatus.lastCheckedTimeInMilliseconds = timeInMilliseconds;
    }
}
