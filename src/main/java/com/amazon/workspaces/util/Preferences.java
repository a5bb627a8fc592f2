/*
 * Stores the app's settings in one private SharedPreferences file and maps registration codes to
 * region names. Each getter opens the file and returns a fixed default when a key is absent. Each
 * setter writes one key with apply, so later reads see the value at once while the disk write
 * finishes in the background. The reconnect and last-user-name settings are kept per registration
 * code by adding the current code to the key, so setCurrentRegCode decides which set they use, and
 * the reconnect getters move values found under older global keys into that form. The saved
 * registration list is stored as one Gson JSON string.
 */
package com.amazon.workspaces.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.amazon.workspaces.R;
import com.amazon.workspaces.model.SavedRegistration;
import com.amazon.workspaces.model.SavedRegistrationBag;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class Preferences {
    private static final String UNDERSCORE = "_";

    /**
     * Values are looked up by this file name and the exact key strings below, so changing any of
     * them makes previously saved values unreadable.
     */
    private static final String PREFS_NAME = "skylight";
    /**
     * TextUtils.split treats its pattern as a regular expression, where a bare plus is a
     * quantifier, so it is escaped.
     */
    private static final String PLUS = "\\+";

    private static final String MOST_RECENT_USER = "mostrecentuser";
    private static final String RECONNECT_ASKED = "reconnectAsked";
    private static final String RECONNECT_ENABLED = "reconnectEnabled";
    private static final String SAVED_REGISTRATIONS_ENABLED = "savedRegistrationsEnabled";
    private static final String ORG_NAME_KEY = "orgname";
    private static final String DOMAIN_NAME = "domainName";
    private static final String LAST_USER_NAME = "userName";
    private static final String ENDPOINT_CODE_KEY = "endpointcode";
    private static final String SAVED_REGISTRATIONS_KEY = "savedregisrations";
    private static final String VALID_REGCODE_KEY = "validregcode";
    private static final String SCREEN_RESOLUTION_INDEX = "screenresolutionindex";
    private static final String SCROLL_DIRECTION_INDEX = "scrolldirectionindex";
    private static final String WARPDRIVE_URL = "warpDriveUrl";
    /**
     * Returned by getScreenResolutionIndex when nothing was stored; getScrollDirection uses the
     * same -1 as a literal.
     */
    private static final int DEFAULT_SCREEN_RESOLUTION_INDEX = -1;

    /**
     * Returns the saved registration codes, stored as a Gson collection.
     */
    public static SavedRegistrationBag getRegistrationCodes(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SavedRegistrationBag savedRegistrationBag = new SavedRegistrationBag();
        // The anonymous TypeToken subclass keeps the List<SavedRegistration> element type, which
        // erasure would otherwise lose, so Gson builds SavedRegistration objects instead of
        // generic maps.
        Type type = new TypeToken<List<SavedRegistration>>() {}.getType();
        // With nothing saved, the null default reaches fromJson, which returns null, and the bag
        // receives that null.
        List<SavedRegistration> savedRegistrationList = new Gson().fromJson(sp.getString(SAVED_REGISTRATIONS_KEY, null),
                type);
        savedRegistrationBag.addSavedRegistrationList(savedRegistrationList);
        return savedRegistrationBag;
    }

    /**
     * Saves a Gson collection of registration codes
     */
    public static void saveRegistrationCodes(Context context, SavedRegistrationBag savedRegistrationBag) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Only the list form is stored, so getRegistrationCodes rebuilds the bag from that list
        // rather than from the bag's own fields.
        edit.putString(SAVED_REGISTRATIONS_KEY, new Gson().toJson(savedRegistrationBag.getSavedRegistrationsAsList()));
        edit.apply();
    }

    public static boolean getEnabledSavedRegistrations(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to true if the SAVED_REGISTRATIONS_ENABLED preference is not found.
        return sp.getBoolean(SAVED_REGISTRATIONS_ENABLED, true);
    }

    /**
     * @see Preferences#getEnabledSavedRegistrations
     */
    public static void setEnabledSavedRegistrations(Context context, boolean savedRegistrationSetting) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(SAVED_REGISTRATIONS_ENABLED, savedRegistrationSetting);
        edit.apply();
    }

    /**
     * Returns the current registration code.
     */
    public static String getCurrentRegCode(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns an empty string until a code is set; every registration-specific key below is
        // built from this value.
        return sp.getString(VALID_REGCODE_KEY, "");
    }

    /**
     * Sets the current registration code. This registration code will become the last registration
     * code used.
     */
    public static void setCurrentRegCode(Context context, String validRegCode) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(VALID_REGCODE_KEY, validRegCode);
        edit.apply();
    }

    /**
     * Reads the region from the part before the first plus sign, drops its first two characters,
     * and returns the region's display name. For example, "XXIAD+1234" splits to "XXIAD", is
     * lowercased to "xxiad", becomes "iad" and maps to Region.iad. If the part before the plus has
     * fewer than two characters, as in "+abcd", substring throws. An unlisted remainder throws
     * from fromRegionCode.
     */
    public static String getRegionName(Context context, String registrationCode) {
        if (TextUtils.isEmpty(registrationCode)) {
            throw new IllegalArgumentException("RegistrationCode cannot be null or empty");
        }
        if (!registrationCode.contains("+")) {
            throw new IllegalArgumentException("Registration Code must contain a plus character");
        }

        // Getting part of the regcode that contains region
        // abcd+pdx1 -> 'abcd'
        String regionCode = TextUtils.split(registrationCode, PLUS)[0].toLowerCase();
        // Removing the first two characters
        regionCode = regionCode.substring(2);
        Region region = Region.fromRegionCode(regionCode);

        // The region holds a string resource id, so the name is resolved from the app's resources
        // for the current locale.
        return context.getString(region.getResId());
    }

    /**
     * Retrieve the organization name.
     */
    public static String getOrganizationName(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString(ORG_NAME_KEY, "");
    }

    /**
     * @see Preferences#getOrganizationName
     */
    public static void setOrganizationName(Context context, String orgName) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(ORG_NAME_KEY, orgName);
        edit.apply();
    }

    /**
     * Retrieve the endpoint code.
     */
    public static String getEndpointCode(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString(ENDPOINT_CODE_KEY, "");
    }

    /**
     * @see Preferences#getEndpointCode
     */
    public static void setEndpointCode(Context context, String endpointCode) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(ENDPOINT_CODE_KEY, endpointCode);
        edit.apply();
    }

    /**
     * Sets the domain name for the user logged in to WorkSpaces.
     */
    public static void setDomainName(Context context, String domainName) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(DOMAIN_NAME, domainName);
        edit.apply();
    }

    /**
     * Retrieve the domain name.
     */
    public static String getDomainName(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString(DOMAIN_NAME, "");
    }

    /**
     * Retrieve the most recently used user id.
     */
    public static String getMostRecentUser(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Unlike the last user name, this key is not tied to a registration code, so it returns
        // the latest login across all codes.
        return sp.getString(MOST_RECENT_USER, "");
    }

    /**
     * Sets the most recently used user id. This stores the most recent login and
     * does not care about the registration code.
     */
    public static void setMostRecentUser(Context context, String validUser) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(MOST_RECENT_USER, validUser);
        edit.apply();
    }

    /**
     * Stores whatever index is passed, with no range check; reading before any store gives
     * DEFAULT_SCREEN_RESOLUTION_INDEX.
     */
    public static void setScreenResolutionIndex(Context context, int screenResIndex) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(SCREEN_RESOLUTION_INDEX, screenResIndex);
        editor.apply();
    }

    public static int getScreenResolutionIndex(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getInt(SCREEN_RESOLUTION_INDEX, DEFAULT_SCREEN_RESOLUTION_INDEX);
    }

    public static void setScrollDirection(Context context, int scrollDirIndex) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(SCROLL_DIRECTION_INDEX, scrollDirIndex);
        editor.apply();
    }

    public static int getScrollDirection(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getInt(SCROLL_DIRECTION_INDEX, -1);
    }

    public static void setWarpDriveUrl(Context context, String warpDriveUrl) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(WARPDRIVE_URL, warpDriveUrl);
        edit.apply();
    }

    public static String getWarpDriveUrl(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString(WARPDRIVE_URL, "");
    }

    /**
     * Removes the WarpDrive URL string from SharedPrefs.
     */
    public static void clearWarpDriveUrl(Context context) {
        // After removal, getWarpDriveUrl returns its empty default again, the same as if no URL
        // had ever been set.
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.remove(WARPDRIVE_URL);
        edit.apply();
    }

    /**
     * A value stored under the old global key is moved to the registration-specific key.
     *
     * @see Preferences#setReconnectEnabled
     */
    public static boolean getReconnectEnabled(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A value under the old global key takes precedence: it is removed and rewritten under the
        // current registration code's key, so the next call takes the else branch. Rewriting false
        // through setReconnectEnabled also clears that registration's last user name. Without the
        // old key, the code-specific key is read, with a default of false.
        boolean savedReconnectPreference = sp.getBoolean(RECONNECT_ENABLED, false);
        if (sp.contains(RECONNECT_ENABLED)) {
            sp.edit().remove(RECONNECT_ENABLED).apply();
            setReconnectEnabled(context, savedReconnectPreference);
        } else {
            savedReconnectPreference = sp.getBoolean(getRegistrationSpecificPreferenceKey(context, RECONNECT_ENABLED),
                    false);
        }
        return savedReconnectPreference;
    }

    private static String getRegistrationSpecificPreferenceKey(Context context, String keyPrefix) {
        // Builds keys such as "reconnectEnabled_abcd+pdx1" from the code stored at call time, so
        // after setCurrentRegCode changes the code, every code-specific getter reads a different,
        // possibly unset, group of values.
        return keyPrefix + UNDERSCORE + Preferences.getCurrentRegCode(context);
    }

    /**
     * Stores the reconnect setting for the current registration code. Disabling it clears the
     * last user name.
     */
    public static void setReconnectEnabled(Context context, boolean reconnectSetting) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Writes only the code-specific key; an old global key, if present, is left for the getter
        // to move.
        edit.putBoolean(getRegistrationSpecificPreferenceKey(context, RECONNECT_ENABLED), reconnectSetting).apply();

        if (!reconnectSetting) {
            // Clears the user name stored under the same registration code; names saved for other
            // codes stay.
            setLastUserName(context, "");
        }
    }

    /**
     * A value stored under the old global key is moved to the registration-specific key.
     *
     * @see Preferences#setReconnectHasBeenAsked
     */
    public static boolean getReconnectHasBeenAsked(Context context) {
        // Same move as in getReconnectEnabled, for the asked flag: an old global value is
        // rewritten under the current code's key and returned.
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean reconnectHasBeenEnabled = sp.getBoolean(RECONNECT_ASKED, false);
        if (sp.contains(RECONNECT_ASKED)) {
            sp.edit().remove(RECONNECT_ASKED).apply();

            setReconnectHasBeenAsked(context, reconnectHasBeenEnabled);
        } else {
            reconnectHasBeenEnabled = sp
                    .getBoolean(getRegistrationSpecificPreferenceKey(context, RECONNECT_ASKED), false);
        }
        return reconnectHasBeenEnabled;
    }

    /**
     * Stores whether the user has been asked about reconnecting, for the current registration code.
     */
    public static void setReconnectHasBeenAsked(Context context, boolean hasBeenAsked) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(getRegistrationSpecificPreferenceKey(context, RECONNECT_ASKED), hasBeenAsked).apply();
    }

    /**
     * @see Preferences#setLastUserName
     */
    public static String getLastUserName(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns an empty string when no name was stored for the current code, or after reconnect
        // was turned off for it.
        return sp.getString(getRegistrationSpecificPreferenceKey(context, LAST_USER_NAME), "");
    }

    /**
     * Stores the user name for the current registration code.
     */
    public static void setLastUserName(Context context, String userName) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(getRegistrationSpecificPreferenceKey(context, LAST_USER_NAME), userName).apply();
    }

    /**
     * Each constant carries the string resource id of its display name; constant names match their
     * region codes, except integ, which fromRegionCode reaches through "test".
     */
    public enum Region {
        pdx(R.string.region_name_pdx),
        iad(R.string.region_name_iad),
        dub(R.string.region_name_dub),
        fra(R.string.region_name_fra),
        sin(R.string.region_name_sin),
        syd(R.string.region_name_syd),
        nrt(R.string.region_name_nrt),
        lhr(R.string.region_name_lhr),
        yul(R.string.region_name_yul),
        gru(R.string.region_name_gru),
        icn(R.string.region_name_icn),
        pdt(R.string.region_name_pdt),
        zhy(R.string.region_name_zhy),
        bom(R.string.region_name_bom),
        integ(R.string.region_name_test),
        beta(R.string.region_name_beta),
        gamma(R.string.region_name_gamma);

        int resId;

        Region(int resId) {
            this.resId = resId;
        }

        public int getResId() {
            return resId;
        }

        /**
         * Matching is exact and case-sensitive, which is why getRegionName lowercases first; a
         * null argument makes the String switch throw NullPointerException.
         */
        public static Region fromRegionCode(String regionCode) {
            switch (regionCode) {
                case "pdx": return pdx;
                case "iad": return iad;
                case "dub": return dub;
                case "fra": return fra;
                case "sin": return sin;
                case "syd": return syd;
                case "nrt": return nrt;
                case "lhr": return lhr;
                case "yul": return yul;
                case "gru": return gru;
                case "icn": return icn;
                case "pdt": return pdt;
                case "zhy": return zhy;
                case "bom": return bom;
                case "test": return integ;
                case "beta": return beta;
                case "gamma": return gamma;
            }

            // Any code not listed above ends here, so getRegionName throws instead of returning a
            // default name.
            throw new RuntimeException("Invalid region code");

        }
    }

}
