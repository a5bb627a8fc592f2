package com.drarovex.pcoip.common;

/**
 * An alternate connection target, tried by the native layer when the main Target can't be reached.
 */
public class AltTarget {
    private final String ipAddr;
    private final String sessionId;
    private final String dnsServer;
    private final String port;

    public AltTarget(String ipAddress, String sessionId, String dnsServer, String port) {
        this.ipAddr = ipAddress;
        this.sessionId = sessionId;
        this.dnsServer = dnsServer;
        this.port = port;
    }
}
