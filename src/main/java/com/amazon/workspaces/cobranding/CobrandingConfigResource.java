/*
 * Turns the cobranding config JSON into a plain holder of strings. parse walks down to platforms,
 * then Android, and reads six sub-objects. From each it copies a filename or text value into the
 * matching field, and for five of them a version as well. A missing key or wrong type raises
 * JSONException, which parse catches and turns into a null result. Callers therefore check for
 * null before using the getters. CobrandingAssetsManager uses these getters to build image URLs,
 * the legal banner and the troubleshooting message.
 */
package com.amazon.workspaces.cobranding;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CobrandingConfigResource {
    private static final String TAG = "CobrandingConfigResource";
    /**
     * Keys inside each sub-object: filename for the two images, text for the other four, and
     * version for all except the legal banner.
     */
    private static final String FILENAME = "filename";
    private static final String VERSION = "version";
    /**
     * Only the section under platforms, then Android, is read, so other platforms' sections in the
     * same file are ignored.
     */
    private static final String PLATFORMS = "platforms";
    private static final String ANDROID = "Android";
    /**
     * Keys inside the Android section, one for each cobranded item.
     */
    private static final String WORKSPACES_BRANDED_LOGO_URL = "workspaces-branded-logo-url";
    private static final String WORKSPACES_LOGO_URL = "workspaces-logo-url";
    private static final String TEXT = "text";
    private static final String BRAND_NAME = "brand-name";
    private static final String SUPPORT_LINK_URL = "support-link-url";
    private static final String LEGAL_BANNER_DESCRIPTION = "legal-banner-description";
    private static final String CLIENT_DOWNLOAD_PAGE_URL = "client-download-page-url";
    // data points requires to configure a cobranding view
    private String workspacesBrandedLogo;
    /**
     * Version strings are kept as read. The update check in CobrandingAssetsManager compares file
     * timestamps instead.
     */
    private String workspacesBrandedLogoVersion;
    private String workspacesLogo;
    private String workspacesLogoVersion;
    private String support;
    private String supportVersion;
    private String brandNameText;
    private String brandNameTextVersion;
    private String clientDownloadLink;
    private String clientDownloadLinkVersion;
    /**
     * May contain HTML markup, which CobrandingAssetsManager renders into the banner view.
     */
    private String legalBannerText;

    /**
     * Returns a new, filled instance, or null on a JSON error. Example: a file with
     * platforms.Android but no legal-banner-description fills the first five entries, throws at
     * the last lookup, and the partly filled object is discarded.
     */
    public static CobrandingConfigResource parse(String json) {
        // Logs the entire config content at debug level before parsing.
        Log.d(TAG, "config file content: " + json);
        CobrandingConfigResource cobrandingResource = new CobrandingConfigResource();
        try {
            JSONObject jsonReader = new JSONObject(json);
            // get platform
            JSONObject platformJsonObject = jsonReader.getJSONObject(PLATFORMS);
            JSONObject androidJSONObject = platformJsonObject.getJSONObject(ANDROID);
            JSONObject workspacesBrandedLogoUrlJsonObject = null;
            JSONObject workspacesLogoUrlJsonObject = null;
            JSONObject supportJsonObject = null;
            JSONObject brandJsonObject = null;
            JSONObject clientDownloadLinkObject = null;
            JSONObject legalBannerObject = null;

            // values read from the android section
            String workspacesBrandedLogoUrl;
            String workspacesBrandedLogoVersion;
            String workspacesLogoUrl;
            String workspacesLogoVersion;
            String support;
            String supportVersion;
            String brandName;
            String brandNameVersion;
            String clientDownloadLink;
            String clientDownloadLinkVersion;
            String legalBannerText;

            if (androidJSONObject != null) {
                workspacesBrandedLogoUrlJsonObject = androidJSONObject.getJSONObject(WORKSPACES_BRANDED_LOGO_URL);
                // Stored as read. CobrandingAssetsManager passes it to buildCobrandingResourceUrl
                // to form the download URL.
                workspacesBrandedLogoUrl = workspacesBrandedLogoUrlJsonObject.getString(FILENAME);
                cobrandingResource.setWorkspacesBrandedLogo(workspacesBrandedLogoUrl);
                Log.d(TAG, "workspaces branded logo filename: " + workspacesBrandedLogoUrl);
                // Android's JSONObject.getString converts non-string values to text, so a numeric
                // version is accepted.
                workspacesBrandedLogoVersion = workspacesBrandedLogoUrlJsonObject.getString(VERSION);
                cobrandingResource.setWorkspacesBrandedLogoVersion(workspacesBrandedLogoVersion);
                Log.d(TAG, "workspaces branded logo version: " + workspacesBrandedLogoVersion);

                // The same filename-and-version pair as above, this time for the
                // workspaces-logo-url entry.
                workspacesLogoUrlJsonObject = androidJSONObject.getJSONObject(WORKSPACES_LOGO_URL);
                workspacesLogoUrl = workspacesLogoUrlJsonObject.getString(FILENAME);
                cobrandingResource.setWorkspacesLogo(workspacesLogoUrl);
                Log.d(TAG, "workspaces logo filename: " + workspacesLogoUrl);
                workspacesLogoVersion = workspacesLogoUrlJsonObject.getString(VERSION);
                cobrandingResource.setWorkspacesLogoVersion(workspacesLogoVersion);
                Log.d(TAG, "workspaces Logo Version: " + workspacesLogoVersion);

                // save support text and urls
                supportJsonObject = androidJSONObject.getJSONObject(SUPPORT_LINK_URL);
                // The support, brand name and client download link entries use text in place of
                // filename.
                support = supportJsonObject.getString(TEXT);
                cobrandingResource.setSupport(support);
                Log.d(TAG, "support: " + support);

                supportVersion = supportJsonObject.getString(VERSION);
                cobrandingResource.setSupportVersion(supportVersion);
                Log.d(TAG, "support version: " + supportVersion);

                //save brand name
                brandJsonObject = androidJSONObject.getJSONObject(BRAND_NAME);
                // The brand name and client download link are later formatted into the
                // troubleshooting message.
                brandName = brandJsonObject.getString(TEXT);
                cobrandingResource.setBrandName(brandName);
                Log.d(TAG, "brand name text: " + brandName);
                brandNameVersion = brandJsonObject.getString(VERSION);
                cobrandingResource.setBrandNameVersion(brandNameVersion);
                Log.d(TAG, "brand name version: " + brandNameVersion);

                //save client download link
                clientDownloadLinkObject = androidJSONObject.getJSONObject(CLIENT_DOWNLOAD_PAGE_URL);
                clientDownloadLink = clientDownloadLinkObject.getString(TEXT);
                cobrandingResource.setClientDownloadLink(clientDownloadLink);
                Log.d(TAG, "client download link: " + clientDownloadLink);
                clientDownloadLinkVersion = clientDownloadLinkObject.getString(VERSION);
                cobrandingResource.setClientDownloadLinkVersion(clientDownloadLinkVersion);
                Log.d(TAG, "client download link version: " + clientDownloadLinkVersion);

                // save legal banner
                legalBannerObject = androidJSONObject.getJSONObject(LEGAL_BANNER_DESCRIPTION);
                // The legal banner carries text only; no version is read for it.
                legalBannerText = legalBannerObject.getString(TEXT);
                cobrandingResource.setLegalBannerText(legalBannerText);
                Log.d(TAG, "workspaces logo filename: " + workspacesLogoUrl);
            }
        } catch (JSONException ex) {
            // Catching here keeps JSON errors from reaching callers; they test for null instead.
            Log.e(TAG, "Exception occurred when parsing json file for cobranding", ex);
            cobrandingResource = null;
        }

        return cobrandingResource;
    }

    public String getWorkspacesBrandedLogo() {
        return workspacesBrandedLogo;
    }

    public void setWorkspacesBrandedLogo(String workspacesBrandedLogo) {
        this.workspacesBrandedLogo = workspacesBrandedLogo;
    }

    public String getWorkspacesBrandedLogoVersion() {
        return workspacesBrandedLogoVersion;
    }

    public void setWorkspacesBrandedLogoVersion(String workspacesBrandedLogoVersion) {
        this.workspacesBrandedLogoVersion = workspacesBrandedLogoVersion;
    }

    public String getWorkspacesLogo() {
        return workspacesLogo;
    }

    public void setWorkspacesLogo(String workspacesLogo) {
        this.workspacesLogo = workspacesLogo;
    }

    public String getWorkspacesLogoVersion() {
        return workspacesLogoVersion;
    }

    public void setWorkspacesLogoVersion(String workspacesLogoVersion) {
        this.workspacesLogoVersion = workspacesLogoVersion;
    }

    public String getSupport() {
        return support;
    }

    public void setSupport(String support) {
        this.support = support;
    }

    public String getSupportVersion() {
        return supportVersion;
    }

    public void setSupportVersion(String supportVersion) {
        this.supportVersion = supportVersion;
    }

    /**
     * Backed by the brandNameText field; the accessor names drop the Text suffix.
     */
    public String getBrandName() {
        return brandNameText;
    }

    public void setBrandName(String brandName) {
        this.brandNameText = brandName;
    }

    /**
     * Backed by brandNameTextVersion, following the same naming as getBrandName.
     */
    public String getBrandNameVersion() {
        return brandNameTextVersion;
    }

    public void setBrandNameVersion(String brandNameVersion) {
        this.brandNameTextVersion = brandNameVersion;
    }

    public String getClientDownloadLink() {
        return clientDownloadLink;
    }

    public void setClientDownloadLink(String clientDownloadLink) {
        this.clientDownloadLink = clientDownloadLink;
    }

    public String getClientDownloadLinkVersion() {
        return clientDownloadLinkVersion;
    }

    public void setClientDownloadLinkVersion(String clientDownloadLinkVersion) {
        this.clientDownloadLinkVersion = clientDownloadLinkVersion;
    }

    public String getLegalBannerText() {
        return legalBannerText;
    }

    public void setLegalBannerText(String legalBannerText) {
        this.legalBannerText = legalBannerText;
    }
}
