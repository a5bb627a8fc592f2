/*
 * Checked exception that carries the SessionProvisioningResponse of an unsuccessful session
 * provisioning, so the code that catches it can inspect that response; it passes no message or
 * cause to Exception.
 */
package com.amazon.workspaces.exception;

import com.amazon.workspaces.authflow.auth.SessionProvisioningResponse;

/**
 * Exception for provision session unsuccessful response.
 */
public class SessionProvisioningUnsuccessfulException extends Exception {
    /**
     * Mutable: both the constructor and the setter store whatever reference they are given, null
     * included, and the getter hands back that same reference.
     */
    private SessionProvisioningResponse sessionProvisioningUnsuccessfulResponse;

    public SessionProvisioningUnsuccessfulException(SessionProvisioningResponse sessionProvisioningUnsuccessfulResponse) {
        this.sessionProvisioningUnsuccessfulResponse = sessionProvisioningUnsuccessfulResponse;
    }

    public SessionProvisioningResponse getSessionProvisioningUnsuccessfulResponse() {
        return sessionProvisioningUnsuccessfulResponse;
    }

    public void setSessionProvisioningUnsuccessfulResponse(SessionProvisioningResponse
                                                                   sessionProvisioningUnsuccessfulResponse) {
        this.sessionProvisioningUnsuccessfulResponse = sessionProvisioningUnsuccessfulResponse;
    }
}
