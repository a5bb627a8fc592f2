/*
 * Describes one image download: the full URL built by CobrandingFileUtil and the asset type saying
 * which logo it is. CobrandingAssetsManager creates these and passes them to startDownloadImage.
 */
package com.amazon.workspaces.cobranding;

import com.amazon.workspaces.enums.CobrandingAssetType;

public class CobrandingTargetedResource {
    /**
     * Already a complete URL, not a bare filename from the config.
     */
    private String targetUrl;
    private CobrandingAssetType cobrandingAssetType;
    public CobrandingTargetedResource (String targetUrl, CobrandingAssetType cobrandingAssetType) {
        this.targetUrl = targetUrl;
        this.cobrandingAssetType = cobrandingAssetType;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public CobrandingAssetType getCobrandingAssetType() {
        return cobrandingAssetType;
    }

    public void setCobrandingAssetType(CobrandingAssetType cobrandingAssetType) {
        this.cobrandingAssetType = cobrandingAssetType;
    }
}
