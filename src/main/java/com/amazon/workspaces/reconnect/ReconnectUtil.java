package com.amazon.workspaces.reconnect;

/**
 * Static cache for the credentials used by client side reconnection.
 *
 * For clearing entirety of credentials stored in this class and releasing the reference to the
 * credential set, we only need following from any other class:
 *     ReconnectUtil.clearCredentials();
 *
 * To access any or all of the stored credentials from any other class, we only need following:
 *     CredentialSet credential = ReconnectUtil.retrieveCredentials();
 *     credential.get... (for username, password or refreshToken)
 *
 * To set or change the stored credentials, pass a new CredentialSet to saveCredentials.
 */

public class ReconnectUtil {
    /**
     * One process-wide slot with no synchronization; every caller shares the same instance.
     */
    private static CredentialSet credentials = null;

    /** Query whether any credentials are cached or not.
     *  @return true iff credentials are valid
     */
    public static boolean credentialsAreCached() {
        // Reads the slot once so the null check and isValid apply to the same object.
        final CredentialSet c = retrieveCredentials();
        return (c != null && c.isValid());
    }

    /** Clear cached credentials. */
    public static void clearCredentials() {
        // Fields are nulled before the reference is dropped, so any instance already handed out by
        // retrieveCredentials is emptied too.
        if (credentials != null)
            credentials.clear();
        credentials = null;
    }

    /**
     * Save credentials to the cache.
     * @param c the credentials to be cached
     */
    public static void saveCredentials(CredentialSet c) {
        // A null argument keeps the current cache; use clearCredentials to drop it.
        if (c != null)
            credentials = c;
    }

    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String AUTH_TOKEN = "auth_token";

    /**
     * Returns the cached instance itself, so setters on it change the cache.
     */
    public static CredentialSet retrieveCredentials() {
        return credentials;
    }

    public static boolean isRefreshTokenExpired() {
        // Call only after saveCredentials; the slot is used without a null check.
        return credentials.isRefreshTokenExpired();
    }
}
