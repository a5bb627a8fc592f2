package com.amazon.workspaces.uri.context;

import android.net.Uri;

/**
 * Used to store parameters passed through a deep link URI
 */
public class UriContext {
    /**
     * Query parameter holding the MFA code; the lookup is case-sensitive, so "mfacode" is not
     * read.
     */
    private static final String URI_MFA_CODE = "MFACode";
    /**
     * Shared process-wide state, overwritten by each parseUri call and never null.
     */
    private static String username = "";
    private static String mfaCode = "";
    private static String registrationCode = "";
    /**
     * @return the registrationCode or an empty string if not specified in the URI
     */
    public static String getRegistrationCode() {
        return registrationCode;
    }

    /**
     * @return the mfaCode or an empty string if not specified in the URI
     */
    public static String getMfaCode() {
        return mfaCode;
    }

    /**
     * @return the username or an empty string if not specified in the URI
     */
    public static String getUsername() {
        return username;
    }
    
    /*
     * @return true if the URI did not include a registration code
     */    
    public static boolean getIfNoRegCodeIncluded() {
    	return registrationCode.equals("");
    }

    public static void parseUri(Uri uri) {
        username = uri.getUserInfo() == null ? "" : uri.getUserInfo();
        registrationCode = uri.getHost() == null ? "" : uri.getHost();
        mfaCode = uri.getQueryParameter(URI_MFA_CODE) == null ? "" : uri.getQueryParameter(URI_MFA_CODE);
    }
    
    /**
     * Keeps the registration code, so a later getIfNoRegCodeIncluded still sees it.
     */
    public static void clearCredential() {
        username = "";
        mfaCode = "";
    }
}
