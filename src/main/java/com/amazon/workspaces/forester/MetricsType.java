package com.amazon.workspaces.forester;

/**
 * This type defines metric reporting status for each workspace connection and login operation.
 */
public enum MetricsType {
    SUCCESS,                // Operation is successful.
    FAILURE,                // Operation failed.
    NO_INTERNET_ERROR,      // Operation failed because network is unreachable.
    PROXY403ERROR,          // Operation failed because it will not be able to create a tunnel through THAEMPS (HTTP 403 error).
    PROXYERROR,
    NO_WORKSPACES,          // Authentication succeeded, but there are no workspaces assigned to the user.
    WORKSPACES_UNREACHABLE, // Authentication succeeded, but service cannot be reached at the moment.
    ERROR,                  // WSP/Server error.
    WARNING,
    TIMEOUT,                // Operation timed out.
    CANCEL,                 // User canceled the operation.
    NONE,
    BLANK;                  // Represented by an empty string.


    /**
     * The strings differ from the constant names. For example, NO_WORKSPACES gives
     * NoWorkspaceError and CANCEL gives Cancelled. valueOf() accepts only the constant names, so
     * these strings cannot be parsed back.
     */
    @Override
    public String toString() {
        String value;
        switch (this) {
            case SUCCESS:
                value = "Success";
                break;
            case FAILURE:
                value = "Failure";
                break;
            case NO_INTERNET_ERROR:
                value = "NoInternetError";
                break;
            case PROXY403ERROR:
                value = "Proxy403Error";
                break;
            case PROXYERROR:
                value = "ProxyError";
                break;
            case NO_WORKSPACES:
                value = "NoWorkspaceError";
                break;
            case WORKSPACES_UNREACHABLE:
                value = "WorkspacesUnreachableError";
                break;
            case ERROR:
                value = "Error";
                break;
            case WARNING:
                value = "Warning";
                break;
            case TIMEOUT:
                value = "Timeout";
                break;
            case CANCEL:
                value = "Cancelled";
                break;
            // This is the only constant that prints as an empty string. NONE prints None.
            case BLANK:
                value = "";
                break;
            case NONE:
            default:
                // Being the last case, this needs no break. Any constant added without its own
                // case also prints as None.
                value = "None";
        }
        return value;
    }
}
