package com.drarovex.pcoip.core.client;

/**
 * Connection state values.
 */
public enum ConnectionState {
    /**
     * Core client is unconnected and ready to accept connection.
     */
    UNCONNECTED(0),
    /**
     * Core client is connected.
     */
    CONNECTED(1),
    /**
     * Core client connection is congested.
     */
    CONGESTED(2),
    /**
     * Core client is reconnecting automatically.
     */
    RECONNECTING(3);

    private final int state;

    private ConnectionState(final int state) {
        this.state = state;
    }

    /**
     * Maps the native integer code back to a constant; only 0 to 3 are valid and anything else
     * throws.
     */
    public static ConnectionState getValue(final int value) {
        switch (value) {
            case 0:
                return UNCONNECTED;
            case 1:
                return CONNECTED;
            case 2:
                return CONGESTED;
            case 3:
                return RECONNECTING;
            default:
                throw new IllegalArgumentException("Unsupported connection state: " + value);
        }
    }

    @Override
    public String toString() {
        // Appends the native code, e.g. "CONNECTED(1)".
        return super.toString() + "(" + toInt() + ")";
    }

    public int toInt() {
        return state;
    }
};
