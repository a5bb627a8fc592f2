/*
 * Turns an allocate-resource XML response into a list of Resource objects. It collects the values
 * of five tags under each target element and slices the flat result into groups of five. Any parse
 * exception, an empty result, or a count that is not a multiple of five is logged and reported as
 * WorkspacesProxyErrorException.
 */
package com.amazon.workspaces.parser;

import android.util.Log;

import com.amazon.workspaces.authflow.auth.Resource;
import com.amazon.workspaces.exception.WorkspacesProxyErrorException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AllocateResourceResponseParser extends PreSessionResponseParser {

    private static final String TAG = "AuthManager";

    private static final String TARGET_TAG = "target";
    private static final String IP_TAG = "ip-address";
    private static final String HOSTNAME_TAG = "hostname";
    private static final String SNI_TAG = "sni";
    private static final String PORT_TAG = "port";
    private static final String SESSION_TAG = "session-id";

    /**
     * Its size, five, is the group width used below, so adding or removing a tag changes how the
     * flat list is sliced.
     */
    public static final Set<String> targetedTag = new HashSet<String>() {{
        add(IP_TAG);
        add(HOSTNAME_TAG);
        add(SNI_TAG);
        add(PORT_TAG);
        add(SESSION_TAG);
    }};

    private List<Resource> generateAllocateResourceResponse(final String targetMapStr) throws WorkspacesProxyErrorException {
        final List<String> targetedTagList;
        try {
            targetedTagList = parseXml(targetMapStr, TARGET_TAG, targetedTag);
        } catch (Exception e) {
            Log.e(TAG, "Exception occurred when parsing getAllocateResource call response", e);
            throw new WorkspacesProxyErrorException();
        }

        int targetedTagNumber = targetedTag.size();
        if (targetedTagList != null && 0 != targetedTagList.size()) {
            // Ten values give two resources, while seven values fail this check and fall through
            // to the error below.
            if (targetedTagList.size() % targetedTagNumber == 0) {
                final List<Resource> resultList = new ArrayList<>();
                // Each group is read by position, with the fourth value converted by
                // Integer.valueOf; a non-numeric value there raises NumberFormatException, which
                // the try above does not cover.
                for (int setIndex = 0; setIndex < targetedTagList.size() / targetedTagNumber; setIndex++) {
                    // more than one resource
                    resultList.add(new Resource(targetedTagList.get(targetedTagNumber * setIndex), targetedTagList.get(targetedTagNumber * setIndex + 1),
                        targetedTagList.get(targetedTagNumber * setIndex + 2), Integer.valueOf(targetedTagList.get(targetedTagNumber * setIndex + 3)),
                        targetedTagList.get(targetedTagNumber * setIndex + 4)));
                }
                return resultList;
            }
        }
        Log.e(TAG, "fail to parse getAllocateResource response");
        throw new WorkspacesProxyErrorException();
    }

    @Override
    public Object parse(String response) throws WorkspacesProxyErrorException {
        return generateAllocateResourceResponse(response);
    }
}
