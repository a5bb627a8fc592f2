package com.amazon.workspaces.config;

/**
 * RemoteConfigType indicates a particular remote config type
 */

public enum RemoteConfigType {
    RemoteCobrandingConfig,
    RemoteFeatureConfig
}
