/*
 * Parses a hello XML response into a HelloResponse with a signed certificate URL, result id,
 * password-request flag and an error. Errors are recorded rather than thrown, and each check below
 * may replace the recorded exception, so the last match wins. Domain-not-found overrides an empty
 * parse, which overrides certificate auth, which overrides a parse exception.
 */
package com.amazon.workspaces.parser;

import android.util.Log;

import com.amazon.workspaces.authflow.auth.HelloResponse;
import com.amazon.workspaces.exception.DeviceAuthNotSupportedException;
import com.amazon.workspaces.exception.DomainNotFoundException;
import com.amazon.workspaces.exception.WorkspacesProxyErrorException;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HelloResponseParser extends PreSessionResponseParser {

    private static final String RESULT_TAG = "hello-resp";
    private static final String RESULT_ID_PARENT_TAG = "result";
    private static final String TAG = "AuthManager";
    private static final String SIGNED_URL_TAG = "signed-url";
    private static final String RESULT_ID_TAG = "result-id";
    private static final String HELLO_RESPONSE_PASSWORD_REQUESTED = "request-password";
    private static final String CLIENT_AUTH_VIA_CERTIFICATE = "CLIENT_AUTHENTICATE_VIA_CERTIFICATE";
    private static final Set<String> targetTag = new HashSet<String>() {{
        add(SIGNED_URL_TAG);
    }};

    private static final Set<String> resultTargetTag = new HashSet<String>() {{
        add(RESULT_ID_TAG);
    }};

    private HelloResponse generateHelloResponse(String response) {
        Exception exception = null;
        Map<String, String> tagMap = null;

        try {
            // Signed-url comes from hello-resp and result-id from result, and the two maps are
            // merged into one. A null from either call fails here and is caught below.
            tagMap = parseXmltoMap(response, RESULT_TAG, targetTag);
            final Map<String, String> tempMap = parseXmltoMap(response, RESULT_ID_PARENT_TAG, resultTargetTag);
            tagMap.putAll(tempMap);

        } catch (Exception e) {
            Log.e(TAG, "Exception occurred when parsing hello call response", e);
            exception = e;
        }
        if (response.contains(CLIENT_AUTH_VIA_CERTIFICATE)) {
            Log.e(TAG, "Device auth is not supported");
            exception = new DeviceAuthNotSupportedException();
        }

        // Detected by substring anywhere in the raw text; when set, an empty tag map is not
        // treated as an error.
        boolean requestedPassword = response.contains(HELLO_RESPONSE_PASSWORD_REQUESTED);

        if (!requestedPassword && (tagMap == null || tagMap.size() == 0)) {
            Log.e(TAG, "fail to parse hello response");
            exception = new WorkspacesProxyErrorException();
        }


        String certificateurl = null;
        // Defaults to an empty string so the domain check below never compares against null when
        // no result id was found.
        String result = "";
        if (tagMap != null && tagMap.containsKey(SIGNED_URL_TAG)) {
            // Unescapes the XML ampersand entity, so x=1&amp;y=2 becomes x=1&y=2.
            certificateurl = tagMap.get(SIGNED_URL_TAG).replaceAll("&amp;", "&");
        }
        if (tagMap != null && tagMap.containsKey(RESULT_ID_TAG)) {
            result = tagMap.get(RESULT_ID_TAG);
        }

        if ("ERR_DOMAIN_NOT_FOUND".equals(result)) {
            exception = new DomainNotFoundException();
        }

        return new HelloResponse(certificateurl, result, exception, requestedPassword);
    }


    @Override
    public Object parse(final String response) throws WorkspacesProxyErrorException {
        return generateHelloResponse(response);
    }
}
