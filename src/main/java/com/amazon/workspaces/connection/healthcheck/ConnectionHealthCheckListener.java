package com.amazon.workspaces.connection.healthcheck;

import android.content.Context;

/**
 * Interface to be implemented by listener interested in connection health updates.
 */
public interface ConnectionHealthCheckListener {
    // Provides last check time to the listener when the status of a health check update.
    void updateLastCheckTime();

    // Provides status of local internet availability to the listener.
    void handleLocalInternetAvailability(boolean availability, Context context);

    // Provides reachability of public internet to the listener.
    void handlePublicInternetAvailability(boolean availability);

    // Provides status of connection manager availability to the listener.
    void handleConnectionManagerAvailability(boolean availability);

    // Provides status of TCP availability between WSP and PSG to the listener.
    void handleTcpAvailability(boolean availability);

    // Provides status of UDP availability between WSP and PSG to the listener.
    void handleUdpAvailability(boolean availability);

    // Provides details of the round-trip-time if it is higher than viewing threshold
    // and there was a connection impairment problem.
    void handleRttValue(long rttValueMs, Context context);

    // Dismisses any popup windows when the device changes orientation.
    void dismissPopupWindowOnOrientionChange();

    // Updates the message displayed in the popup window.
    void updateAdvancedConnectionHealthCheckMessage();

    /**
     * Shows the loading spinners. hideAllLoadingSpinners is the matching call that removes them.
     */
    void showAllLoadingSpinner();

    void hideAllLoadingSpinners();

    /**
     * Counterpart of onNoValidRegistrationCode. The two report opposite outcomes, whether a valid
     * registration code exists or not.
     */
    void onValidRegistrationCodeExists();

    void onNoValidRegistrationCode();
}
