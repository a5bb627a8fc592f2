/*
 * Turns an authentication XML response into an AuthenticationResponse holding a success flag,
 * token, token expiry, client variables and the raw result id. The response string is parsed up to
 * three times with the inherited parseXml: once for the result id, once for the auth token and its
 * expires-at attribute, and once for name/value variable pairs. Only a missing result id is fatal;
 * a missing token or expiry is logged and left null.
 */
package com.amazon.workspaces.parser;

import android.text.TextUtils;
import android.util.Log;

import com.amazon.workspaces.authflow.auth.AuthenticationResponse;
import com.amazon.workspaces.exception.WorkspacesProxyErrorException;
import com.amazon.workspaces.model.ToClientVariableInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class AuthenticationResponseParser extends PreSessionResponseParser {

    private static final String TAG = "AuthManager";
    private static final String AUTH_RESPONSE_TAG = "authenticate-resp";
    private static final String RESULT_TAG = "result";
    private static final String RESULT_ID_TAG = "result-id";
    private static final String VARIABLE_TAG = "variable";
    private static final String TO_CLIENT_VARIABLES_TAG = "to-client-variables";
    private static final String CLIENT_VARIABLE_NAME_TAG = "name";
    private static final String CLIENT_VARIABLE_VALUE_TAG = "value";
    private static final String WS_ID_IDENTIFIER_NAME = "OID4843-external-directory-id";
    private static final String WS_PERMISSIONS_IDENTIFIER_NAME = "OID4843-client-permissions";
    private static final String WS_ALLOCATION_RETRY_TIMEOUT = "OID4843-allocation-retry-timeout";
    private static final String AUTH_TOKEN_TAG = "auth-token";
    private static final String SUCCESSFUL = "AUTH_SUCCESSFUL_AND_COMPLETE";
    private static final String TOKEN_EXPIRY_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final int DEFAULT_AGE_OF_REFRESH_TOKEN_IN_HOURS = 10;
    /**
     * Only result-id is read from the result element, and the first value found decides success.
     */
    private static final Set<String> targetedTag = new HashSet<String>() {{
        add(RESULT_ID_TAG);
    }};
    private static final Set<String> targetClientVariableTags = new HashSet<String>() {{
        add(CLIENT_VARIABLE_NAME_TAG);
        add(CLIENT_VARIABLE_VALUE_TAG);
    }};

    /**
     * Passed to the attribute-aware parseXml overload; below, the first key of its result is used
     * as the token and the first entry of that key's list as the expiry.
     */
    private static final Map<String, List<String>> authTokenTagWithAttributes;
    static {
        //initialize and add the tags which contains attributes
        authTokenTagWithAttributes = new HashMap<>();
        authTokenTagWithAttributes.put(AUTH_TOKEN_TAG,
            Arrays.asList(new String[] {"expires-at"}));
    }

    /**
     * Shared by every parse call; the UTC zone set in the static block makes the literal Z in the
     * pattern be read as UTC rather than the device's local zone.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat(TOKEN_EXPIRY_TIME_FORMAT);

    static {
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private AuthenticationResponse generateAuthenticationResponse(final String mapStr) throws WorkspacesProxyErrorException {
        Map<String, List<String>> authTokenContainer = null;
        ToClientVariableInfo toClientVariable = null;
        final List<String> targetedTagList;
        String token = null;
        Date accessTokenExpiryTime = null;

        // Any exception from these parses is logged and rethrown as WorkspacesProxyErrorException,
        // including NumberFormatException from a non-numeric retry timeout in
        // constructToClientVariableInfo.
        try {
            targetedTagList = parseXml(mapStr, RESULT_TAG, targetedTag);
            // These substring checks skip the extra parses when the tags are absent, which leaves
            // authTokenContainer and toClientVariable null.
            if (mapStr.contains(AUTH_TOKEN_TAG)) {
                authTokenContainer = parseXml(mapStr, AUTH_RESPONSE_TAG, authTokenTagWithAttributes);
            }
            if (mapStr.contains(TO_CLIENT_VARIABLES_TAG)) {
                toClientVariable = constructToClientVariableInfo(parseXml(mapStr, VARIABLE_TAG, targetClientVariableTags));
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception occurred when parsing authentication call response", e);
            throw new WorkspacesProxyErrorException();
        }

        if (targetedTagList == null || targetedTagList.size() == 0) {
            Log.e(TAG, "fail to parse authentication response");
            throw new WorkspacesProxyErrorException();
        }

        if (null == authTokenContainer || authTokenContainer.size() <= 0) {
            Log.e(TAG, "Did not find authToken");
        } else {
            Log.e(TAG, String.format("AuthToken: %s", authTokenContainer.get(0)));
            token = authTokenContainer.keySet().iterator().next();
            List<String> list = authTokenContainer.values().iterator().next();
            // A parsable expiry string gives that instant, and an unparsable one leaves the expiry
            // null. An empty string gives now plus ten hours, and a null list leaves the expiry
            // null.
            if (list != null) {
                String tokenExpiryTime = list.get(0);
                //if there is no expiry in the response, set the default to be 10 hour.
                if (!TextUtils.isEmpty(tokenExpiryTime)) {
                    //convert the string representation of the expiry time to a date
                    try {
                        accessTokenExpiryTime = sdf.parse(tokenExpiryTime);
                    } catch (ParseException parseException) {
                        Log.e(TAG, "fail to parse refresh token expiry time : [" + tokenExpiryTime + "]");
                    }
                } else {
                    accessTokenExpiryTime = getFutureDate(DEFAULT_AGE_OF_REFRESH_TOKEN_IN_HOURS);
                }
            }
        }
        // Only the first result id counts; any other value than AUTH_SUCCESSFUL_AND_COMPLETE
        // yields an unsuccessful response that still carries the id.
        String resultId = targetedTagList.get(0);
        boolean wasSuccessful = resultId.equals(SUCCESSFUL);

        return new AuthenticationResponse(wasSuccessful, token, accessTokenExpiryTime, toClientVariable, resultId, null);
    }

    /**
     * Walks the flat list as name/value pairs, so index 0 is a name and index 1 its value, and so
     * on. An empty, null or odd-length list returns an empty ToClientVariableInfo, and unknown
     * names are skipped.
     */
    private ToClientVariableInfo constructToClientVariableInfo(List<String> toClientVariablesInfoList) {
        ToClientVariableInfo toClientVariableInfo = new ToClientVariableInfo();
        if (toClientVariablesInfoList != null && !toClientVariablesInfoList.isEmpty()
            && toClientVariablesInfoList.size() % 2 == 0) {
            int listSize = toClientVariablesInfoList.size();
            for (int i = 0; i < listSize; i += 2) {
                if (WS_ID_IDENTIFIER_NAME.equals(toClientVariablesInfoList.get(i))) {
                    toClientVariableInfo.setExternalDirectoryId(toClientVariablesInfoList.get(i + 1));
                } else if (WS_PERMISSIONS_IDENTIFIER_NAME.equals(toClientVariablesInfoList.get(i))) {
                    toClientVariableInfo.setClientPermissions(toClientVariablesInfoList.get(i + 1));
                } else if (WS_ALLOCATION_RETRY_TIMEOUT.equals(toClientVariablesInfoList.get(i))) {
                    // Long.parseLong throws on non-numeric text, and the caller's catch turns that
                    // into WorkspacesProxyErrorException.
                    toClientVariableInfo.setAllocationRetryTimeout(Long.parseLong(toClientVariablesInfoList.get(i + 1)));
                }
            }
        }
        return toClientVariableInfo;
    }

    /**
     * Adds the hours to the current UTC time; for example, 10 hours added at 14:00 gives 00:00,
     * with Calendar rolling over to the next day.
     */
    private Date getFutureDate(int hoursToAdd) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.add(Calendar.HOUR_OF_DAY, hoursToAdd);
        return calendar.getTime();
    }

    @Override
    public Object parse(String response) throws WorkspacesProxyErrorException {
        return generateAuthenticationResponse(response);
    }
}
