/*
 * Immutable result of session provisioning: a success flag, the Client to connect to, and a result
 * ID, code and text.
 */
package com.amazon.workspaces.authflow.auth;

public class SessionProvisioningResponse {

    /**
     * Passed in separately; nothing here checks that client is non-null when this is true.
     */
    private boolean isSuccess;
    private Client client;
    private String resultId;
    private String resultCode;
    private String resultStr;

    public SessionProvisioningResponse(boolean isSuccess, Client client, String resultId, String resultCode, String resultStr)
    {
        this.isSuccess = isSuccess;
        this.client = client;
        this.resultId = resultId;
        this.resultCode = resultCode;
        this.resultStr = resultStr;
    }

    public boolean isSuccess() {
        return  isSuccess;
    }

    public Client getClient()
    {
        return client;
    }

    public String getResultId()
    {
        return resultId;
    }

    public String getResultCode()
    {
        return resultCode;
    }
    
    public String getResultStr() {
        return resultStr;
    }

}
