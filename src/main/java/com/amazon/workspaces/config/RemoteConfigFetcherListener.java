/*
 * Callbacks through which RemoteConfigFetcher delivers a config, its modification time, or a
 * failure.
 */
package com.amazon.workspaces.config;

public interface RemoteConfigFetcherListener {
    void onReceiveConfig(RemoteConfig config);
    void onReceiveConfigLastModified(long lastModified);
    void onFailedConfigFetch(String error);
}
