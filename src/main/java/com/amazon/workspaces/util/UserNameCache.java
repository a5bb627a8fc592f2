package com.amazon.workspaces.util;

import java.util.TreeMap;

/**
 * stores usernames by registration code.
 */
public class UserNameCache {
    /**
     * username cache store.
     */
    private static TreeMap<String, String> usernameCache = new TreeMap<String, String>();

    /**
     * Puts a username in the cache.
     * @param registrationCode registration code
     * @param username username
     */
    public static void put(String registrationCode, String username) {
        // The cache is static and unsynchronized, so it is shared by the whole process and lives
        // until the process ends. A repeated code replaces the username, and a null code throws
        // NullPointerException from TreeMap.
        usernameCache.put(registrationCode, username);
    }

    /**
     * check if certain username associated with a registrtion code is present in the cache.
     * @param registrationCode registration code
     * @return true if a username associated with registration code is present in the cache, false othewise
     */
    public static Boolean containsKey(String registrationCode) {
        return usernameCache.containsKey(registrationCode);
    }

    /**
     * get the username for a registration code.
     * @param registrationCode registartion code
     * @return get the username associated with a registration code.
     */
    public static String get(String registrationCode) {
        // Returns null when the code has no entry.
        return usernameCache.get(registrationCode);
    }
}
