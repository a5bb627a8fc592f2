/*
 * Builds a list of Desktop objects from a resource-list XML response. It parses the response four
 * times, once per tag under each resource element, and pairs the four resulting lists by index.
 * Any exception, such as an index past the end of a shorter list, is reported as
 * WorkspacesProxyErrorException, and so is an empty result.
 */
package com.amazon.workspaces.parser;

import android.util.Log;

import com.amazon.workspaces.authflow.auth.Desktop;
import com.amazon.workspaces.exception.WorkspacesProxyErrorException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GetResourceListResponseParser extends PreSessionResponseParser {

    private static final String TAG = "AuthManager";

    private static final String RESOURCE_TAG = "resource";
    private static final String RESOURCE_NAME_TAG = "resource-name";
    private static final String ID_TAG = "resource-id";
    private static final String RESOURCE_STATE_TAG = "resource-state";
    private static final String RESOURCE_HEALTH_STATE_TAG = "health-state";

    private List<Desktop> getDesktops(String resourceListXML) throws WorkspacesProxyErrorException {
        final List<String> resourceName = getTargetedTag(resourceListXML, RESOURCE_NAME_TAG);
        final List<String> resourceId = getTargetedTag(resourceListXML, ID_TAG);
        final List<String> resourceState = getTargetedTag(resourceListXML, RESOURCE_STATE_TAG);
        final List<String> resourceHealthState = getTargetedTag(resourceListXML, RESOURCE_HEALTH_STATE_TAG);
        final List<Desktop> desktopList = new ArrayList<>();
        // The resource-id list decides the count. Entry i of the state and health lists is taken
        // as the same resource, so those lists must be at least as long.
        for (int containerId = 0; containerId < resourceId.size(); containerId++) {
            String id = resourceId.get(containerId);
            String state = resourceState.get(containerId);
            String healthState = resourceHealthState.get(containerId);
            // The name list only chooses between constructors: if no resource-name values were
            // found, every entry is a default Desktop, and the names themselves are never passed
            // on.
            desktopList.add(resourceName.isEmpty() ? new Desktop() : new Desktop(id, state, healthState));
        }
        return desktopList;
    }

    /**
     * Wraps the single tag in a one-element set, so each call collects the values of just one tag.
     */
    private List<String> getTargetedTag(String resourceListXML, String targetedTag) throws WorkspacesProxyErrorException {
        final Set<String> targetedTagSet = new HashSet<>();
        targetedTagSet.add(targetedTag);
        return super.parseXml(resourceListXML, RESOURCE_TAG, targetedTagSet);
    }

    private List<Desktop> generateGetResourceListResponse(final String resourceListXML) throws WorkspacesProxyErrorException {
        List<Desktop> desktopList = new ArrayList<>();
        try {
            desktopList = getDesktops(resourceListXML);

        } catch (Exception e) {
            Log.e(TAG, "Exception occurred when parsing getResourceList call response", e);
            throw new WorkspacesProxyErrorException();
        }

        // A response with no resource ids ends here.
        if (desktopList == null || desktopList.isEmpty()) {
            Log.e(TAG, "fail to parse getResourceList response");
            throw new WorkspacesProxyErrorException();
        }
        return desktopList;
    }

    @Override
    public Object parse(String response) throws WorkspacesProxyErrorException {
        return generateGetResourceListResponse(response);
    }
}
