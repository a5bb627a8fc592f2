/*
 * Parses a session-provisioning XML response into a SessionProvisioningResponse. If
 * SESSION_PROVISION_SUCCESSFUL appears anywhere in the text, six values under target become a
 * Client; otherwise three values under result become the error fields. Any failure in either
 * branch, such as a too-short list or a non-numeric fourth value, is rethrown as a new
 * WorkspacesProxyErrorException.
 */
package com.amazon.workspaces.parser;

import android.util.Log;

import com.amazon.workspaces.authflow.auth.Client;
import com.amazon.workspaces.authflow.auth.SessionProvisioningResponse;
import com.amazon.workspaces.exception.WorkspacesProxyErrorException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SessionProvisioningResponseParser extends PreSessionResponseParser {
    private static final String TAG = "AuthManager";

    private static final String RESULT_TAG = "result";
    private static final String SESSION_PROVISION_SUCCESSFUL = "SESSION_PROVISION_SUCCESSFUL";
    private static final String RESULT_ID = "result-id";
    private static final String RESULT_CODE = "result-code";
    private static final String RESULT_STR = "result-str";
    private static final String TARGET_TAG = "target";
    private static final String IP_TAG = "ip-address";
    private static final String HOSTNAME_TAG = "hostname";
    private static final String SNI_TAG = "sni";
    private static final String PORT_TAG = "port";
    private static final String SESSION_TAG = "session-id";
    private static final String CONNECT_TAG = "connect-tag";

    // These are the target tags in a successful response
    private static final Set<String> successTargetedTag = new HashSet<String>() {{
        add(IP_TAG);
        add(HOSTNAME_TAG);
        add(SNI_TAG);
        add(PORT_TAG);
        add(SESSION_TAG);
        add(CONNECT_TAG);
    }};

    //These are the target tags in an unsuccessful response
    private static final Set<String> UnsuccessTargetedTag = new HashSet<String>() {{
        add(RESULT_ID);
        add(RESULT_CODE);
        add(RESULT_STR);
    }};


    /**
     * Tests the whole response by substring, so the marker counts wherever it appears, not only
     * inside a result element.
     */
    private boolean isSuccessful(String targetMapStr) {
        return targetMapStr.contains(SESSION_PROVISION_SUCCESSFUL);
    }

    private SessionProvisioningResponse generateSessionProvisioningResponse(String targetMapStr) throws WorkspacesProxyErrorException {
        final List<String> targetedTagList;
        SessionProvisioningResponse response;
        // Exceptions thrown by the helper methods are caught here too, so callers see a new
        // exception and the original appears only in the log.
        try {
            if (isSuccessful(targetMapStr)) {
                targetedTagList = parseXml(targetMapStr, TARGET_TAG, successTargetedTag);
                Client client = generateClient(targetedTagList);
                response = new SessionProvisioningResponse(true, client, null, null, null);
            } else {
                targetedTagList = parseXml(targetMapStr, RESULT_TAG, UnsuccessTargetedTag);
                response = generateSessionProvisioningUnsuccessfulResponse(targetedTagList);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception occurred when parsing session provisioning response", e);
            throw new WorkspacesProxyErrorException();
        }

        return response;
    }

    private Client generateClient(final List<String> targetedTagList) throws WorkspacesProxyErrorException {
        // Fewer than six values fail here; values beyond the sixth are ignored because only
        // indexes 0 to 5 are read.
        if (targetedTagList == null || 0 == targetedTagList.size() || targetedTagList.size() < successTargetedTag.size()) {
            Log.e(TAG, "fail to parse session provisioning response");
            throw new WorkspacesProxyErrorException();
        }

        // Values are passed by position, with index 3 converted through Integer.valueOf; for
        // example, a fourth value of "8443" passes the int 8443.
        return new Client(
            targetedTagList.get(0),
            targetedTagList.get(1),
            targetedTagList.get(2),
            Integer.valueOf(targetedTagList.get(3)),
            targetedTagList.get(4),
            targetedTagList.get(5));
    }

    private SessionProvisioningResponse generateSessionProvisioningUnsuccessfulResponse(List<String> targetedTagList) throws WorkspacesProxyErrorException {
        if (targetedTagList == null || 0 == targetedTagList.size() || targetedTagList.size() < UnsuccessTargetedTag.size()) {
            Log.e(TAG, "fail to parse session provisioning unsuccessful response");
            throw new WorkspacesProxyErrorException();
        }
        // The first three values fill the id, code and string fields that the log line below reads
        // back, and the leading false marks failure.
        SessionProvisioningResponse result = new SessionProvisioningResponse(
            false,
            null,
            targetedTagList.get(0),
            targetedTagList.get(1),
            targetedTagList.get(2));
        Log.e(TAG, "session provisioning unsuccessful. result-id: " + result.getResultId() + " result-code: " + result.getResultCode() + " result-str: " + result.getResultStr());

        return result;
    }

    @Override
    public Object parse(String mapStr) throws WorkspacesProxyErrorException {
        return generateSessionProvisioningResponse(mapStr);
    }
}
