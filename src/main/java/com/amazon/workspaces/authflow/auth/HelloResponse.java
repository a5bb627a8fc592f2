/*
 * Carries the result of a hello request: a signed URL, a result ID, an optional exception and
 * whether a password is requested.
 */
package com.amazon.workspaces.authflow.auth;

public class HelloResponse {

    private String signedUrl;
    private String resultId;
    private Exception exception;
    private boolean passwordRequested = false;

    public HelloResponse(String signedUrl, String resultId, Exception exception, boolean passwordRequested) {
        this.signedUrl = signedUrl;
        this.resultId = resultId;
        this.exception = exception;
        this.passwordRequested = passwordRequested;
    }

    /**
     * Success depends only on the exception being absent, so a response with a null signedUrl
     * still counts as successful.
     */
    public boolean isSuccessful() {
        return null == exception;
    }

    public boolean getPasswordRequested() {
        return passwordRequested;
    }

    public void setPasswordRequested(boolean passwordRequested) {
        this.passwordRequested = passwordRequested;
    }

    public String getSignedUrl() {
        return signedUrl;
    }

    public void setSignedUrl(String signedUrl) {
        this.signedUrl = signedUrl;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public String getResultId() {
        return resultId;
    }

}
