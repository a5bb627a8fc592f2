package com.amazon.workspaces.config;

/**
 * A fetched remote config file: its JSON text and the server's Last-Modified time in
 * milliseconds (0 when the server sent none).
 */
public class RemoteConfig {
    private final String mJsonString;
    private final long mLastModified;

    public RemoteConfig(final String jsonString, final long lastModified) {
        mJsonString = jsonString;
        mLastModified = lastModified;
    }

    public String getJsonString() {
        return mJsonString;
    }
}
