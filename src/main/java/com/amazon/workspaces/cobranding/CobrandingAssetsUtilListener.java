/*
 * Callbacks for cobranding results: config JSON, remote timestamp, downloaded image, or no config.
 */
package com.amazon.workspaces.cobranding;

public interface CobrandingAssetsUtilListener {
    void onLoadJsonFileResponse(String response);

    void onLoadImageResponse(CobrandingResource cobrandingResource);

    void onCheckConfigFileVersion(long lastModifiedTime);

    void onDetectJsonFileNotAvailable();
}
