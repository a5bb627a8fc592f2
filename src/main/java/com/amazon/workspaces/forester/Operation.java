/*
 * Names each reported stage of a connection attempt, from registration through streaming, plus
 * DOMAIN_NOT_FOUND and NONE. toString maps each constant to a fixed label in mixed case, for
 * example WDLOGIN to "WDLogin" and OAUTH to "OAuth".
 */
package com.amazon.workspaces.forester;

/**
 * This enum defines workspaces connection status types reported to the Forester/OE.
 */
public enum Operation {
    REGISTRATION,
    HELLO,
    /**
     * Unlike the other stages apart from NONE, this one has no matching latency or success field
     * in ClientMetrics.
     */
    DOMAIN_NOT_FOUND,
    WDLOGIN,
    OAUTH,
    GET_RESOURCE_LIST,
    ALLOCATE_RESOURCE,
    SESSION_PROVISION,
    SSIG,
    STREAMING,
    NONE;

    @Override
    public String toString() {
        String value;
        switch (this) {
            case REGISTRATION:
                value = "register";
                break;
            case HELLO:
                value = "hello";
                break;
            case DOMAIN_NOT_FOUND:
                value = "domainNotFound";
                break;
            case WDLOGIN:
                value = "WDLogin";
                break;
            case OAUTH:
                value = "OAuth";
                break;
            case GET_RESOURCE_LIST:
                value = "getResourceList";
                break;
            case ALLOCATE_RESOURCE:
                value = "allocateResource";
                break;
            case SESSION_PROVISION:
                value = "sessionProvision";
                break;
            case SSIG:
                value = "ssig";
                break;
            case STREAMING:
                value = "streaming";
                break;
            case NONE:
            default:
                // There is no break because this is the last case; a case added below default
                // would receive the fall-through and overwrite value.
                value = "None";
        }
        return value;
    }
}
