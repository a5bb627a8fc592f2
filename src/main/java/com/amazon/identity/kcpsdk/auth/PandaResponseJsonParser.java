/*
 * Parses a Panda JSON response by checking which key its "response" object holds, testing success,
 * then error, then challenge, and handing that sub-object to the matching handler. Subclasses pick
 * the result type T and implement the handlers. The base class first turns error codes into
 * PandaError values and challenge bodies into an AuthenticationChallenge. A JSONException or a
 * body with none of the three keys becomes a PandaErrorUnknown result instead of an exception.
 */
package com.amazon.identity.kcpsdk.auth;

import com.amazon.identity.auth.device.utils.MAPLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PandaResponseJsonParser<T> {
    private static final String ERROR_KEY = "error";
    private static final String RESPONSE_KEY = "response";
    private static final String SUCCESS_KEY = "success";
    private static final String CHALLENGE_KEY = "challenge";
    protected static final String ACCESS_TOKEN_KEY = "access_token";
    protected static final String CUSTOMER_ID_KEY = "customer_id";
    protected static final String BEARER_KEY = "bearer";
    protected static final String TOKENS_KEY = "tokens";
    protected static final String ERROR_CODE_KEY = "code";
    private static final String REQUEST_ID_KEY = "request_id";
    protected static final String CHALLENGE_REASON_AUTHENTICATION_FAILED = "AuthenticationFailed";
    protected static final String CHALLENGE_REASON_INVALID_AUTHENTICATION_DATA = "InvalidAuthenticationData";
    private static final String TAG = PandaResponseJsonParser.class.getName();

    /**
     * Because success is tested first, a body holding both "success" and "error" is parsed as a
     * success.
     */
    public T parse(final JSONObject pandaResponseObject) {
        try
        {
            final JSONObject pandaResponseBody = pandaResponseObject.getJSONObject(RESPONSE_KEY);
            if (pandaResponseBody.has(SUCCESS_KEY)) {
                final JSONObject successBody = pandaResponseBody.getJSONObject(SUCCESS_KEY);
                return parsePandaSuccessResponse(successBody);
            } else if (pandaResponseBody.has(ERROR_KEY)) {
                final JSONObject errorBody = pandaResponseBody.getJSONObject(ERROR_KEY);
                // request_id is read from the top-level object only on this path; if it is absent,
                // getString throws and the catch below returns PandaErrorUnknown.
                final String requestId = pandaResponseObject.getString(REQUEST_ID_KEY);
                return parsePandaErrorResponse(errorBody, requestId);
            } else if (pandaResponseBody.has(CHALLENGE_KEY)) {
                final JSONObject challengeBody = pandaResponseBody.getJSONObject(CHALLENGE_KEY);
                return parsePandaChallengeResponse(challengeBody);
            } else {
                MAPLog.e(TAG, "Panda Response is not correctly formatted.");
                return handlePandaErrorCode(PandaError.PandaErrorUnknown);
            }
        }
        catch (final JSONException e)
        {
            // This also catches JSONExceptions thrown by the subclass parse and handle methods, so
            // their failures end the same way.
            MAPLog.e(TAG, "Panda Response is not correctly formatted.");
            return handlePandaErrorCode(PandaError.PandaErrorUnknown);
        }
    }

    private T parsePandaErrorResponse(final JSONObject pandaErrorBody, final String requestId) throws JSONException
    {
        // When getPandaError yields null for the code, the whole body goes to the subclass for
        // endpoint-specific handling; otherwise it is logged with the request ID and mapped
        // generically.
        final PandaError pandaError = PandaError.getPandaError(pandaErrorBody.getString(ERROR_CODE_KEY));
        if (pandaError == null) {
            return parseSpecificPandaErrorResponse(pandaErrorBody);
        } else {
            MAPLog.w(TAG, String.format("Panda Error:  %s. Request ID: %s", pandaErrorBody.toString(), requestId));
            return handlePandaErrorCode(pandaError);
        }
    }

    private T parsePandaChallengeResponse(final JSONObject pandaChallengeBody) throws JSONException
    {
        AuthenticationChallenge authenticationChallenge = AuthenticationChallenge.fromPandaChallengeBody(pandaChallengeBody);
        return handlePandaChallengeResponse(authenticationChallenge);
    }

    /**
     * This is the common exit for both known Panda errors and malformed responses.
     */
    protected abstract T handlePandaErrorCode(final PandaError pandaErrorCodeString);

    protected abstract T parsePandaSuccessResponse(final JSONObject pandaSuccessBody) throws JSONException;

    protected abstract T parseSpecificPandaErrorResponse(final JSONObject pandaErrorBody) throws JSONException;

    protected abstract T handlePandaChallengeResponse(final AuthenticationChallenge authenticationChallenge) throws JSONException;
}
