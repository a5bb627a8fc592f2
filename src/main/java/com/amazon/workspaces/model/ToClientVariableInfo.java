package com.amazon.workspaces.model;

/**
 * Class that represents the To Client Variable Information object.
 */
public class ToClientVariableInfo {

    /**
     * A plain holder with no checks: the strings stay null until set and the timeout stays 0.
     */
    private String mExternalDirectoryId;
    private String mClientPermissions;
    /**
     * Stored exactly as given; this class applies no unit or range check.
     */
    private long mAllocationRetryTimeout;

    /**
     * Gets external directory id.
     *
     * @return external directory id
     */
    public String getExternalDirectoryId() {
        return mExternalDirectoryId;
    }

    /**
     * Sets external directory id.
     *
     * @param externalDirectoryId external directory id
     */
    public void setExternalDirectoryId(String externalDirectoryId) {
        this.mExternalDirectoryId = externalDirectoryId;
    }

    /**
     * Gets client permissions
     *
     * @return client permissions
     */
    public String getClientPermissions() {
        return mClientPermissions;
    }

    /**
     * Sets client permissions
     *
     * @param clientPermissions client permissions
     */
    public void setClientPermissions(String clientPermissions) {
        this.mClientPermissions = clientPermissions;
    }

    /**
     * Gets the timeout for allocation retries
     *
     * @return allocation retry timeout
     */
    public long getAllocationRetryTimeout() {
        return mAllocationRetryTimeout;
    }

    /**
     * Sets the timeout for allocation retries
     *
     * @param allocationRetryTimeout allocation retry timeout
     */
    public void setAllocationRetryTimeout(long allocationRetryTimeout) {
        this.mAllocationRetryTimeout = allocationRetryTimeout;
    }
}
