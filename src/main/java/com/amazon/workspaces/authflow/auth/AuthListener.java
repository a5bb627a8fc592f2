/*
 * Callbacks for the results of the auth-flow service calls, from hello through resource
 * allocation. Four of the six pass either a result or an Exception; the hello and authenticate
 * callbacks carry only their response objects.
 */
package com.amazon.workspaces.authflow.auth;

import java.util.List;

/**
 * Callbacks for different service calls made to WSP services.
 */
public interface AuthListener {
    void onHelloResponse(HelloResponse helloResponse, String requestedRegistrationCode, boolean isNewRegistrationCode);

    void onAuthenticateResponse(AuthenticationResponse authenticationResponse);

    void onLoginResponse(String pcoipUrl, Exception exception);

    void onProvisionSessionResponse(Client client, Exception exception);

    void onGetResourceListResponse(List<Desktop> desktopList, Exception exception);

    void onAllocateResourceResponse(List<Resource> resourceList, Exception exception);
}
