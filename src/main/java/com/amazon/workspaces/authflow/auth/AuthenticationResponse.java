/*
 * Holds the outcome of an authentication exchange: a success flag, a refresh token with its
 * expiry, a ToClientVariableInfo, the raw response text and any exception. The constructor sets
 * every field, and each field also has a setter, so whoever holds a response can change it after
 * creation.
 */
package com.amazon.workspaces.authflow.auth;

import com.amazon.workspaces.model.ToClientVariableInfo;

import java.util.Date;

public class AuthenticationResponse {

    /**
     * The flag is independent of exception; both are passed in and nothing here keeps them
     * consistent.
     */
    private boolean successful = false;
    private String refreshToken = null;
    private String responseString = null;
    private Exception exception = null;
    /**
     * The getter hands back this same Date object, so a caller that mutates it changes the stored
     * expiry.
     */
    private Date expiryTimeOfTokenInUTC;
    private ToClientVariableInfo toClientVariableInfo;


    public AuthenticationResponse(boolean successful, String refreshToken, Date expiryTimeOfTokenInUTC, ToClientVariableInfo toClientVariableInfo, String responseString, Exception exception) {

        this.successful = successful;
        this.refreshToken = refreshToken;
        this.responseString = responseString;
        this.expiryTimeOfTokenInUTC = expiryTimeOfTokenInUTC;
        this.exception = exception;
        this.toClientVariableInfo = toClientVariableInfo;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public String getResponseString() {
        return responseString;
    }

    public void setResponseString(String responseString) {
        this.responseString = responseString;
    }

    public Date getExpiryTimeOfTokenInUTC() {
        return expiryTimeOfTokenInUTC;
    }

    public void setExpiryTimeOfTokenInUTC(Date expiryTimeOfTokenInUTC) {
        this.expiryTimeOfTokenInUTC = expiryTimeOfTokenInUTC;
    }

    public ToClientVariableInfo getToClientVariableInfo() {
        return toClientVariableInfo;
    }

    public void setToClientVariableInfo(ToClientVariableInfo toClientVariableInfo) {
        this.toClientVariableInfo = toClientVariableInfo;
    }
}
