package com.amazon.workspaces.enums;

/**
 * This enum defines the image assets used for the cobranding.
 */
public enum CobrandingAssetType {
    /**
     * The space before the comma has no effect on the constant.
     */
    WORKSPACES_BRANDED_LOGO ,
    WORKSPACES_LOGO,
    NONE
}
