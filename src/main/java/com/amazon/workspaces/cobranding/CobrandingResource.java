/*
 * Pairs a downloaded image with the asset type it was requested for. onLoadImageResponse uses it
 * to save the image and decide whether the logo views need refreshing.
 */
package com.amazon.workspaces.cobranding;

import android.graphics.Bitmap;

import com.amazon.workspaces.enums.CobrandingAssetType;

public class CobrandingResource {



    private Bitmap image;
    /**
     * Checked against WORKSPACES_BRANDED_LOGO to decide whether the logo views are updated.
     */
    private CobrandingAssetType cobrandingAssetType;

    public CobrandingResource (Bitmap image, CobrandingAssetType cobrandingAssetType) {
        this.image = image;
        this.cobrandingAssetType = cobrandingAssetType;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public CobrandingAssetType getCobrandingAssetType() {
        return cobrandingAssetType;
    }

    public void setCobrandingAssetType(CobrandingAssetType cobrandingAssetType) {
        this.cobrandingAssetType = cobrandingAssetType;
    }
}
