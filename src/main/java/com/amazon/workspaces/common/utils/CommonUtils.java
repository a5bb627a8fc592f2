package com.amazon.workspaces.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.workspaces.connection.endpoint.ConnectionEndpoint;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * A singleton which has common utility functions
 */
public class CommonUtils {

    public static final String TAG = "CommonUtils";

    // The file and keys used for saving the UUID in the shared preference
    private static final String PREFERENCE_FILE_NAME = "workspace_shared_preference_file";
    private static final String PREFERENCE_KEY_UUID = "workspace_shared_preference_key_uuid";

    // Pattern for checking the ending part of the registration code
    // The registration code format is "region+code"
    private static final Pattern REG_CODE_SUFFIX_PATTERN = Pattern.compile("^[A-Z0-9]*$");

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final CommonUtils ourInstance = new CommonUtils();

    public static CommonUtils getInstance() {
        return ourInstance;
    }

    private CommonUtils() {
        // hidden constructor
    }

    /**
     * Get the host for a region. Could be one of PROD/INTEG/BETA/GAMMA
     *
     * @param region region, can be: "PROD", "TEST", "BETA", "GAMMA"
     * @return one of PROD/INTEG/BETA/GAMMA
     */
    public String getHostForRegion(String region) {
        String hostForRegion;
        // Switching on a null region throws NullPointerException. Any region not listed, including
        // unknown ones, maps to "PROD".
        switch (region) {
            case "TEST":
                hostForRegion = "INTEG";
                break;
            case "BETA":
                hostForRegion = "BETA";
                break;
            case "GAMMA":
                hostForRegion = "GAMMA";
                break;
            default: // assume PROD
                hostForRegion = "PROD";
                break;
        }
        return hostForRegion;
    }

    /**
     * Get the host group for a region. Could be IAD, PDX or the region itself
     * @param region region
     * @return IAD, PDX or the given region
     */
    public String getHostGroupForRegion(String region) {
        String hostGroupForRegion;
        // A null region throws NullPointerException. Regions not listed are returned unchanged, so
        // "PROD" yields "PROD".
        switch (region) {
            case "TEST":
                hostGroupForRegion = "IAD";
                break;
            case "BETA":
                hostGroupForRegion = "IAD";
                break;
            case "GAMMA":
                hostGroupForRegion = "PDX";
                break;
            default:
                hostGroupForRegion = region;
                break;
        }
        return hostGroupForRegion;
    }

    /**
     * Valid only as "prefix+suffix": the prefix must be a key of the endpoint map, and the suffix
     * must be uppercase letters and digits. A null code throws.
     */
    public boolean isValidRegistrationCodePattern(String registrationCode) {
        // split drops trailing empty strings, so "X+" gives one element and fails the length
        // check. "A+B+C" gives three and fails too.
        String[] regCodeArray = registrationCode.split("\\+");
        boolean isRegistrationCodeValid;

        isRegistrationCodeValid = regCodeArray.length == 2
                && ConnectionEndpoint.REGISTRATION_CODE_ENDPOINTS_MAP.containsKey(regCodeArray[0])
                && REG_CODE_SUFFIX_PATTERN.matcher(regCodeArray[1]).matches();
        return isRegistrationCodeValid;
    }

    /**
     * Insert a character every few characters of the input string
     * @param input input string
     * @param chunkLen number of characters per chunk. for aaaa-bbbb-cccc, should be 4
     * @param separator separator, for aaaa-bbbb-cccc, should be '-'
     * @return processed string
     */
    public String separateString(String input, int chunkLen, char separator) {
        StringBuilder outputStringBuilder = new StringBuilder();
        // chunkLen must be positive; zero throws ArithmeticException once the input has a second
        // character. Empty input returns "". Example: "abcdefgh", 4, '-' gives "abcd-efgh", with
        // no trailing separator.
        for (int i=0; i<input.length(); i++) {
            if (i != 0 && i%chunkLen == 0) {
                outputStringBuilder.append(separator);
            }
            outputStringBuilder.append(input.charAt(i));
        }
        return outputStringBuilder.toString();
    }

    /**
     * This function returns a login id derived from the UUID of the current app. If the UUID didn't exist,
     * we will create a new UUID and store it in shared preference.
     */
    public String getLoginUuid(Context context) {
        // The random UUID is stored once in private preferences and reused, so the login id stays
        // the same for this app's data. apply() writes asynchronously.
        SharedPreferences sharedPref = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        String uuid = sharedPref.getString(PREFERENCE_KEY_UUID, null);
        // in the case of first time login, there is no UUID stored in the shared preference
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(PREFERENCE_KEY_UUID, uuid);
            editor.apply();
        }

        try {
            // MD5 yields 16 bytes, so 32 uppercase hex characters, split every 8 into four groups:
            // "XXXXXXXX-XXXXXXXX-XXXXXXXX-XXXXXXXX" (35 characters).
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] encodedhash = digest.digest(uuid.getBytes(Charset.forName("UTF-8")));
            StringBuilder loginUuidStringBuilder = new StringBuilder();
            for (byte encodedByte : encodedhash) {
                // Masking with 0xff makes each byte 0..255, so every byte prints as exactly two
                // hex digits.
                loginUuidStringBuilder.append(String.format("%02x", encodedByte & 0xff));
            }
            uuid = loginUuidStringBuilder.toString().toUpperCase();
        } catch (NoSuchAlgorithmException exception) {
            Log.e(TAG, String.format("Error when generating login-uuid: %s", exception));
            // Callers must handle a null login id when MD5 is unavailable.
            return null;
        }

        uuid = separateString(uuid, 8, '-');
        return uuid;
    }
}
