/*
 * Names shared by the cobranding code: CONFIG_FILE and the two logo names are the internal-storage
 * file names that CobrandingFileUtil writes and deletes.
 */
package com.amazon.workspaces.util;

public class CobrandingConfigUtil {
    public static final String CONFIG_FILE_NAME = "wsassets.json";
    public static final String CONFIG_FILE = "workspacesBrandingConfig";

    public static final String WORKSPACES_LOGO = "workspacesLogo";
    public static final String WORKSPACES_BRANDED_LOGO = "workspacesBrandedLogo";
    
    public static final String DEFAULT_WORKSPACES_CLIENT_LINK = "http://clients.example";

    public static final String DEFAULT_BRAND_NAME = "WorkSpace";
}
