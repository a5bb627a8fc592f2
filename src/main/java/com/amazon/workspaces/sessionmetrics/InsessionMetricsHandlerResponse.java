package com.amazon.workspaces.sessionmetrics;

import com.drarovex.pcoip.core.client.PCoIPCoreClient;

/***
 * This class contains necessary info that will be passed from metrics async task onpostexecute to subsequent threads
 */
public class InsessionMetricsHandlerResponse {
    private PCoIPCoreClient coreClient;
    private boolean isSuccessful;

    /**
     * On failure the client is null, so read getCoreClient() only when isSuccessful() is true.
     */
    public InsessionMetricsHandlerResponse(PCoIPCoreClient coreClient, boolean isSuccessful) {
        this.coreClient = coreClient;
        this.isSuccessful = isSuccessful;
    }

    public PCoIPCoreClient getCoreClient() {
        return coreClient;
    }

    public boolean isSuccessful() {
        return isSuccessful;
    }
}
