/*
 * Drives an XML sign-in exchange: a hello that picks the broker endpoint from the registration
 * code, authentication, a desktop list, allocation with pending retries, session provisioning over
 * a direct TLS socket to the allocated resource, and a bye. Each public start method runs its step
 * on the AsyncTask thread pool and hands the result to the AuthListener on the main thread. The
 * HTTP steps share mEndpoint, which only hello sets. They also share a session cookie in the
 * WebView CookieManager, which postRequest saves and resends and provisionSession reads as
 * JSESSIONID. A static map read from a time zone XML file supplies the Windows zone name for
 * allocation and provisioning.
 */
package com.amazon.workspaces.authflow.auth;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.amazon.workspaces.common.utils.CommonUtils;
import com.amazon.workspaces.connection.endpoint.ConnectionEndpoint;
import com.amazon.workspaces.enums.Platform;
import com.amazon.workspaces.exception.NoWorkspaceErrorException;
import com.amazon.workspaces.exception.SessionProvisioningUnsuccessfulException;
import com.amazon.workspaces.exception.WorkspacesProxy403ErrorException;
import com.amazon.workspaces.exception.WorkspacesProxyErrorException;
import com.amazon.workspaces.forester.ForesterClient;
import com.amazon.workspaces.forester.MetricsType;
import com.amazon.workspaces.forester.Operation;
import com.amazon.workspaces.parser.PreSessionResponseParser;
import com.amazon.workspaces.parser.PreSessionResponseParserFactory;
import com.amazon.workspaces.reconnect.CredentialSet;
import com.amazon.workspaces.reconnect.ReconnectUtil;
import com.amazon.workspaces.util.PlatformUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * One instance carries the state of a sign-in in progress: the endpoint, the allocation retry
 * counters and the last provisioning result. setListener must be called before any start method's
 * task finishes, because every onPostExecute here calls mListener without a null check; the bye
 * task has no onPostExecute.
 */
public class AuthManager {

    public static final String TAG = "AuthManager";

    /**
     * Holds only the latest allocation task so cancelAllocateResource can interrupt it; a second
     * startAllocateResource replaces the reference to the first.
     */
    private AsyncTask<String, Void, Object> mAllocateTask;

    // constants
    private static final String AUTHENTICATE_BODY_WITH_CREDENTIAL_AND_TOKEN = "<pcoip-client version=\"2.1\" revision=\"0\"><authenticate method=\"token\"><auth-token>%s</auth-token><username>%s</username><domain>%s</domain><password>%s</password><login-uuid>%s</login-uuid></authenticate></pcoip-client>";
    /**
     * Template for a first sign-in; its two slots take the escaped auth code and the per-app login
     * UUID. The reconnect template above it fills token, user name, domain, password and login
     * UUID, in that order.
     */
    private static final String AUTHENTICATE_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\"?><pcoip-client version=\"2.1\" revision=\"0\"><authenticate method=\"AUTHENTICATE_VIA_OAUTH\"><auth-code>%s</auth-code><login-uuid>%s</login-uuid></authenticate></pcoip-client>";

    /**
     * Fixed request with no placeholders, asking for DESKTOP resources over PCOIP; it is posted
     * exactly as written.
     */
    private static final String GET_RESOURCES_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\"?><pcoip-client version=\"2.1\" revision=\"0\"><get-resource-list><protocols><protocol>PCOIP</protocol></protocols><resource-types><resource-type>DESKTOP</resource-type></resource-types></get-resource-list></pcoip-client>";
    /**
     * The slots are the escaped resource id and the Windows time zone name; the IP and MAC values
     * are literal text in the template and are not read from the device.
     */
    private static final String ALLOCATE_RESOURCE_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\"?><pcoip-client version=\"2.1\" revision=\"0\"><allocate-resource><resource-id>%s</resource-id><protocol>PCOIP</protocol><client-info><time-zone-windows>%s</time-zone-windows><ip-address>127.0.0.1</ip-address><mac-address>00:00:00:00:00:00</mac-address></client-info></allocate-resource></pcoip-client>";
    /**
     * Slots in order: the JSESSIONID cookie value, the request id, the resource's session value as
     * gateway ticket, and the Windows time zone. The locale and the printer variable are fixed
     * text in the template.
     */
    private static final String SESSION_PROVISION_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\"?><pcoip-client version=\"2.1\" revision=\"0\"><session-provision><jsessionid>%s</jsessionid><request-context><amzn-request-id>%s</amzn-request-id></request-context><gateway-ticket>%s</gateway-ticket><client-info><time-zone-windows>%s</time-zone-windows><locale>fr_CA</locale><client-to-agent-variables><variable><name>available-printer</name><value>HP_Deskjet</value></variable></client-to-agent-variables></client-info></session-provision></pcoip-client>";
    /**
     * Hello body used on reconnect, with eight slots that buildHelloBody fills in this order:
     * product name, version, platform, hostname, serial number, device name, variable name and
     * registration code. Unlike the DOM-built hello, it lists three caps, leaves out the OAuth cap
     * and adds an empty has-token element.
     */
    private static final String HELLO_BODY_HAS_TOKEN = "<pcoip-client version=\"2.1\" revision=\"0\"><hello><client-info><product-name>%s</product-name><product-version>%s</product-version><platform>%s</platform><locale>en_US</locale><hostname>%s</hostname><serial-number>%s</serial-number><device-name>%s</device-name></client-info><caps><cap>CAP_TOKEN_AUTHENTICATION</cap><cap>CAP_ALLOC_PENDING_TRY_AGAIN</cap><cap>CAP_DEVICE_AUTHENTICATE_VIA_CERTIFICATE</cap></caps><has-token/><client-to-broker-variables><variable><name>%s</name><value>%s</value></variable></client-to-broker-variables></hello></pcoip-client>";

    /**
     * The tag and value names below feed the DOM builders buildHelloBody and buildByeBody. The
     * string templates above repeat the same names as literal text, so renaming one needs the
     * matching change in the other.
     */
    private static final String VERSION_TAG = "version";
    private static final String VERSION_VALUE = "2.1";
    private static final String REVISION_TAG = "revision";
    private static final String REVISION_VALUE = "0";
    private static final String PCOIP_CLIENT_TAG = "pcoip-client";
    /**
     * Closing root tag that provisionSession watches for to stop reading the socket, since the
     * agent's reply is read with no length prefix.
     */
    private static final String LAST_XML_TAG = "</pcoip-client>";

    private static final String HELLO_TAG = "hello";
    private static final String CLIENT_INFO_TAG = "client-info";
    private static final String PRODUCT_NAME_TAG = "product-name";
    private static final String PRODUCT_VERSION_TAG = "product-version";
    private static final String PLATFORM_TAG = "platform";
    private static final String LOCALE_TAG = "locale";
    private static final String LOCALE_VALUE = "en_US";
    private static final String HOSTNAME_TAG = "hostname";
    private static final String SERIAL_NUMBER_TAG = "serial-number";
    private static final String DEVICE_NAME_TAG = "device-name";
    private static final String DEVICE_NAME_VALUE = "WorkSpacesClient";
    private static final String CAPS_TAG = "caps";
    private static final String CAP_TAG = "cap";
    private static final String CAP_AUTHENTICATION_VALUE = "CAP_OAUTH_AUTHENTICATION";
    private static final String CAP_TOKEN_AUTHENTICATION_VALUE = "CAP_TOKEN_AUTHENTICATION";
    private static final String CAP_PENDING_ALLOCATION_CAPABILITY_VALUE = "CAP_ALLOC_PENDING_TRY_AGAIN";
    private static final String CAP_DEVICE_AUTHENTICATE_VIA_CERTIFICATE_VALUE = "CAP_DEVICE_AUTHENTICATE_VIA_CERTIFICATE";
    private static final String BROKER_VARIABLES_TAG = "client-to-broker-variables";
    private static final String VARIABLE_TAG = "variable";
    private static final String VARIABLE_NAME_TAG = "name";
    /**
     * Name of the broker variable whose value is the registration code, in both forms of the hello
     * body.
     */
    private static final String VARIABLE_NAME_VALUE = "OID4843-registration-code";
    private static final String VARIABLE_VALUE_TAG = "value";

    /**
     * These markers are matched with String.contains on the raw response text, not on parsed XML.
     * authenticate requires the result-id tag, and allocateResource reads the retry delay between
     * the two allocation-retry-time tags.
     */
    private static final String SIGNED_URL_TAG = "<signed-url>";
    private static final String RESULT_ID_TAG = "<result-id>";
    private static final String ALLOC_RETRY_TIME_TAG_START = "<allocation-retry-time>";
    private static final String ALLOC_RETRY_TIME_TAG_END = "</allocation-retry-time>";
    private static final String BYE_TAG = "bye";

    // for Login
    private static final String LIST_FAILED_NO_ENTITLEMENT = "LIST_FAILED_NO_ENTITLEMENT";
    /**
     * Result strings are found by substring search anywhere in a response, so the order of the
     * checks decides the outcome when more than one could match.
     */
    private static final String LIST_SUCCESSFUL = "LIST_SUCCESSFUL";
    private static final String ALLOC_SUCCESSFUL = "ALLOC_SUCCESSFUL";
    private static final String ALLOC_PENDING = "ALLOC_PENDING";
    // for Http connection
    private static final String POST_REQUEST_METHOD_TYPE = "POST";
    private static final String GET_REQUEST_METHOD_TYPE = "GET";
    /**
     * Charset name used both to encode outgoing bodies and to decode the collected provisioning
     * reply bytes.
     */
    private static final String UTF_8 = "UTF-8";
    private static final String ACCEPT_PROPERTY = "Accept";
    private static final String CONTENT_TYPE_PROPERTY = "Content-Type";
    private static final String SET_COOKIE_PROPERTY = "Set-Cookie";
    private static final String COOKIE_PROPERTY = "Cookie";
    /**
     * Header carrying ForesterClient's current request id on each broker post; the same id also
     * goes into the provisioning body.
     */
    private static final String AMZN_REQUEST_ID = "x-amzn-RequestId";
    /**
     * Read timeout for broker HTTPS calls, 10 000 ms.
     */
    private static final int CONNECTION_READ_TIMEOUT = 1000 * 10;

    /**
     * Hello is tried at most this many times in a row, with no pause between attempts.
     */
    public static final int MAX_HELLO_ATTEMPTS = 10;

    /**
     * Appended to the broker base URL chosen in hello to form mEndpoint.
     */
    private final static String PCOIP_PATH = "/pcoip-broker/xml";

    /**
     * Read timeout on the provisioning socket, 230 000 ms (3 minutes 50 seconds), applied to each
     * blocking read.
     */
    private final static int SOCKET_TIMEOUT_MS = 230000;

    // alloc_reousrce retry loop details
    private long allocResourceStartTime;
    /**
     * Count of pending replies in the current allocation; startAllocateResource resets it, and
     * each allocation metric reports it.
     */
    private int retryCount;
    /**
     * Delay in seconds from the last pending reply; allocateResource sleeps this value times 1000
     * ms before asking again.
     */
    private long mRetryTimeOut;
    /**
     * Allocation limit in seconds, set from outside through setAllocateResourceTimeOutSeconds; it
     * stays 0 until set.
     */
    private long mAllocateResourceTimeOutSeconds;

    // time zone xml mapping
    public final static HashMap<String, String> timeZoneMap = new HashMap<String, String>();

    // instance variables
    private AuthListener mListener = null;
    /**
     * Broker URL used by every later HTTP step. Since only hello sets it, hello must complete
     * before authenticate, the resource list, allocation, provisioning or bye.
     */
    private String mEndpoint = null;
    /**
     * Wall-clock millis when the current hello loop began; 0 until the first startHello.
     */
    private long helloCallStartTime = 0;

    // product name and platform
    private final String productNameValue;
    /**
     * Both values are fixed by the constructor from the detected platform and are sent in every
     * hello.
     */
    private final String platformValue;

    /**
     * Result code of the last parsed provisioning reply, kept even when that reply reports
     * failure; null until one is parsed.
     */
    private String mSessionProvisionResultCode = null;

    // enabled once a resource allocation is pending
    public boolean mRestoreFeatureEnabled = false;

    // if client is authenticating
    private boolean mIsAuthenticating = false;

    // allow us to tweak the socket/Ssl connection to the server
    private final SSLSocketFactory mSocketFactory;

    private static final int ALLOWABLE_REG_CODE_PARTS = 2;

    private static final Pattern REG_CODE_SUFFIX_PATTERN = Pattern.compile("^[A-Z0-9]*$");
    private static final Pattern IPv4_PATTERN = Pattern.compile("(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])");
    private static final String IP_ADDRESS_PREFIX = "IP-";

    /**
     * Milliseconds from allocation start to the last success, failure or timeout, as sent in the
     * timer metric.
     */
    private int elapsedTime;

    /**
     * Uses the default SSL socket factory for broker posts, fills the shared time zone map when a
     * stream is given, and asks PlatformUtil for the platform to pick the platform and product
     * strings. A null stream is only logged; allocation and provisioning then fall back to Pacific
     * Standard Time unless another instance has already filled the map.
     */
    public AuthManager(InputStream timeZoneXmlId, Context context) throws Exception {

        mSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();

        // parse the xml file for the time zone mapping
        if(timeZoneXmlId != null) {
            parseTimeZoneXml(timeZoneXmlId);
        } else {
            Log.e(TAG, "the timezone xml file is null");
        }

        // determine the platform
        final boolean isChromeArc = PlatformUtil.getCurrentPlatform(context) == Platform.CHROMEBOOK_ARC;

        // set platform and product name
        if (isChromeArc) {
            // Chromebook ARC gets the Chrome strings; any other platform value gets the Android
            // ones.
            platformValue = "Chrome";
            productNameValue = "WorkSpaces Chrome Client";
        } else {
            platformValue = "Android";
            productNameValue = "WorkSpaces Mobile Client";
        }
    }

    /**
     * Receives every asynchronous result except bye. Because mListener is read at delivery time,
     * replacing it also redirects tasks whose onPostExecute has not yet run.
     */
    public void setListener(AuthListener listener) {
        this.mListener = listener;
    }

    /**
     * startHello overwrites this at the start of each hello loop, so a value set here lasts only
     * until the next hello.
     */
    public void setHelloCallStartTime(long helloCallStartTime) {
        this.helloCallStartTime = helloCallStartTime;
    }

    public long getHelloCallStartTime() {
        return helloCallStartTime;
    }

    /**
     * Determine if this is a FIPS registration code.
     *
     * @return true when code starts with FR;
     *         false otherwise.
     */
    private boolean isFipsRegCode(final String registrationCode) {
        return registrationCode.startsWith("FR");
    }

    /**
     * Returns if the user is currently being authenticated
     * @return true if the user is currently being authenticated.
     */
    public boolean getIsAuthenticating() {
        // True from the start of the authenticate background work until its result is delivered on
        // the main thread.
        return mIsAuthenticating;
    }

    /**
     * Runs hello on the thread pool up to MAX_HELLO_ATTEMPTS times and always passes a
     * HelloResponse to onHelloResponse, together with the registration code and the registered
     * flag. isReconnect selects the token form of the hello body, and isWorkspaceRegistered makes
     * every attempt redo the ForesterClient host setup.
     */
    public void startHello(final String registrationCode, final String androidId, final boolean isReconnect, final boolean isWorkspaceRegistered) {

        new AsyncTask<Void, Void, HelloResponse>() {

            @Override
            protected HelloResponse doInBackground(Void... params) {

                // set the response
                HelloResponse helloResponse = null;

                // the hello call retry loop variables
                int helloCallRetryCount = 0;
                boolean helloCallSuccess = false;

                // set hello start call time
                setHelloCallStartTime(System.currentTimeMillis());

                // Stops at the first success or after ten failures. Attempts follow each other at
                // once, each bounded only by the HTTP read timeout.
                while (helloCallRetryCount < MAX_HELLO_ATTEMPTS && !helloCallSuccess) {
                    try {
                        // Each attempt starts a new HELLO operation, so a retried hello starts it
                        // again.
                        ForesterClient.getInstance().startOperation(Operation.HELLO);
                        helloResponse = hello(registrationCode, androidId, isReconnect, isWorkspaceRegistered);
                        helloCallSuccess = true;
                    } catch (final Exception ex) {
                        Log.e(TAG, "Exception occurred during the hello call", ex);
                        Log.e(TAG, "Hello call retry loop: " + helloCallRetryCount);
                        helloCallRetryCount++;
                        helloCallSuccess = false;
                        // clear all cookies when hello fails
                        CookieManager.getInstance().removeAllCookie();
                        // Holds the failure so that, if every attempt fails, the listener receives
                        // the last exception inside the response.
                        helloResponse = new HelloResponse(null, null, ex, false);
                    }
                }
                return helloResponse;
            }

            @Override
            protected void onPostExecute(HelloResponse response) {
                // Called on the main thread whether or not the loop succeeded, so the listener
                // must check the response for its exception.
                mListener.onHelloResponse(response, registrationCode, isWorkspaceRegistered);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    /**
     * Send hello to the PCM.
     *
     * @param registrationCode
     *          Workspace registration code.
     * @param androidId
     *          ANDROID_ID from device.
     * @return the parsed hello response.
     * @throws Exception
     *      in case of exception
     */
    private HelloResponse hello(final String registrationCode, final String androidId, final boolean isReconnect, final boolean isWorkspaceRegistered) throws Exception {

        // Host setup runs inside hello, not startHello, so it repeats on every retry.
        if (isWorkspaceRegistered) {
            setupForesterClient(registrationCode);
        }

        // build body
        final String helloBody = buildHelloBody(ForesterClient.getInstance().getInstanceVersion(), IP_ADDRESS_PREFIX + getIPAddress(true), androidId, registrationCode, isReconnect);

        // find endpoint
        final String endpoint = ConnectionEndpoint.REGISTRATION_CODE_ENDPOINTS_MAP.get(registrationCode.split("\\+")[0]);
        Log.d(TAG, String.format("hello(): Endpoint = %s, Registration code = %s", endpoint, registrationCode));
        Log.d(TAG, String.format("hello(): Body = %s", helloBody));

        // get URL
        final String basePcmUrl = ConnectionEndpoint.PCM_ENDPOINTS.get(endpoint);
        // The endpoint key is the registration code up to its first '+', so a code X+Y looks up X.
        // That key names a base URL in PCM_ENDPOINTS, and the full URL is kept here for all later
        // calls.
        mEndpoint = basePcmUrl + PCOIP_PATH;

        // make call
        final String response = postRequest(mEndpoint, helloBody);
        Log.d(TAG, String.format("hello(): Response = %s", response));

        //parse response
        final PreSessionResponseParser parser = PreSessionResponseParserFactory.buildResponseParser(Operation.HELLO);
        // The HELLO parser's result is cast to HelloResponse. If the cast fails it throws
        // ClassCastException, which startHello counts as a failed attempt.
        return (HelloResponse) parser.parse(response);
    }

    /**
     * Labels metrics for the registration. Host and host group start as NOT and REGISTERED and are
     * replaced by the region values only when the code passes CommonUtils' pattern check.
     */
    private void setupForesterClient(final String registrationCode) {
        // set the host to default values NOT.REGISTERED
        ForesterClient.getInstance().reset();
        ForesterClient.getInstance().setHost("NOT");
        ForesterClient.getInstance().setHostGroup("REGISTERED");

        boolean isValidRegCode = CommonUtils.getInstance().isValidRegistrationCodePattern(registrationCode);
        if (isValidRegCode) {
            // Region key: the trimmed code up to its first '+', minus its first two characters,
            // upper-cased. For example, " ab12cd+x" gives 12CD.
            final String endpointRegCode = registrationCode.trim().split("\\+")[0].substring(2).toUpperCase();
            ForesterClient.getInstance().setHost(CommonUtils.getInstance().getHostForRegion(endpointRegCode));
            ForesterClient.getInstance().setHostGroup(CommonUtils.getInstance().getHostGroupForRegion(endpointRegCode));
        }
        // Post the registration event
        ForesterClient.getInstance().reset();
        // startHello starts HELLO before hello calls this method, so that HELLO start comes before
        // the two resets and this REGISTRATION start.
        ForesterClient.getInstance().startOperation(Operation.REGISTRATION);
    }

    /**
     * Call AsyncTask for sending the authenticate to server
     * @param context
     *          Application context.
     * @param authCode
     *          Authentication code.
     * @param orgName
     *          Organization name, sent as the domain on reconnect.
     */

    public void startAuthenticate(final Context context, final String authCode, final String orgName, final boolean isReconnect) {

        // authCode and orgName travel as params[0] and params[1], and isReconnect is captured. Any
        // exception becomes an unsuccessful AuthenticationResponse carrying it, so the listener
        // always gets an AuthenticationResponse.
        new AsyncTask<String, Void, Object>() {

            @Override
            protected Object doInBackground(String... params) {

                Object response;

                try {
                    ForesterClient.getInstance().startOperation(Operation.OAUTH);
                    // Set on the worker thread; onPostExecute clears it on the main thread.
                    mIsAuthenticating = true;
                    response = authenticate(context, params[0], params[1], isReconnect);
                } catch (Exception ex) {
                    Log.e(TAG, "Exception when calling authenticate():", ex);
                    response = new AuthenticationResponse(false, null, null, null, null,ex);
                }

                return response;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Object response) {
                mIsAuthenticating = false;

                mListener.onAuthenticateResponse((AuthenticationResponse) response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, authCode,orgName);
    }

    /**
     * Authenticate with server.
     *
     * @param authCode
     *            Authentication code.
     *
     * @throws Exception
     *             when authentication fails.
     *
     */
    public AuthenticationResponse authenticate(final Context context, final String authCode, final String orgName, final boolean isReconnect) throws Exception {

        // build authenticate body
        final CredentialSet credSet = ReconnectUtil.retrieveCredentials();
        // Stored credentials are read on every call, though only the reconnect body uses them.
        final String connUserName = credSet.getUsername();
        final String connPassword = credSet.getPassword();
        final String connRefreshToken = credSet.getRefreshToken();

        // get per app device id
        final String loginUUID = CommonUtils.getInstance().getLoginUuid(context);
        Log.d(TAG, String.format("login_uuid = %s", loginUUID));

        // create authentication body
        final String authenticateBody;
        // A reconnect signs in with the stored refresh token, user name and password, plus orgName
        // as the domain. A first sign-in sends only the OAuth auth code. Each value is escaped so
        // XML characters stay text inside their elements.
        if(isReconnect) {
            //Restore reconnect
            authenticateBody = String.format(AUTHENTICATE_BODY_WITH_CREDENTIAL_AND_TOKEN, escapeXml(connRefreshToken), escapeXml(connUserName), escapeXml(orgName), escapeXml(connPassword), escapeXml(loginUUID));
        } else {
            authenticateBody = String.format(AUTHENTICATE_BODY, escapeXml(authCode), escapeXml(loginUUID));
        }

        // make call
        final String response = postRequest(mEndpoint, authenticateBody);
        Log.d(TAG, String.format("authenticate(): Response = %s", response));
        // Any response without a result-id element counts as failure before parsing, and the
        // thrown exception carries the raw response.
        if (!response.contains(RESULT_ID_TAG)) {
            Log.e(TAG, "receive failure response from authentication call");
            throw new Exception("receive failure response from authentication call:  " + response);
        }

        // parse response
        PreSessionResponseParser parser = PreSessionResponseParserFactory.buildResponseParser(Operation.OAUTH);
        AuthenticationResponse authenticationResponse = (AuthenticationResponse) parser.parse(response);
        Log.d(TAG, String.format("authenticate(): Result = %s", authenticationResponse.isSuccessful() ? "SUCCESS" : "FAILURE"));
        return authenticationResponse;
    }

    /**
     * The result is routed by type: a List means success, and anything else is the exception
     * caught in the background.
     */
    public void startGetResourceList() {

        new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                Object response;
                try {
                    ForesterClient.getInstance().startOperation(Operation.GET_RESOURCE_LIST);
                    response = getResourceList();
                } catch (Exception ex) {
                    response = ex;
                }

                return response;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Object response) {
                // The parser's list is the only List that doInBackground can return; exceptions go
                // in the second argument.
                if (response instanceof List) {
                    mListener.onGetResourceListResponse((List<Desktop>) response, null);
                } else {
                    mListener.onGetResourceListResponse(null, (Exception) response);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    /**
     * Gets a list of virtual desktops from server.
     *
     * @return List of resources (desktop).
     *
     * @throws Exception
     *             when the call fails or the user has no entitlement.
     */
    private List<Desktop> getResourceList() throws Exception {
        // Posts the fixed request using the session cookie left by authentication. The
        // no-entitlement check runs first so that case surfaces as NoWorkspaceErrorException; any
        // other response lacking LIST_SUCCESSFUL becomes a generic exception.
        Log.d(TAG, String.format("getResourcesList(): Body = %s", GET_RESOURCES_BODY));

        // make call
        final String response = postRequest(mEndpoint, GET_RESOURCES_BODY);
        Log.d(TAG, String.format("getResourcesList(): Response = %s", response));

        // make sure user is entitled to resource
        if (response.contains(LIST_FAILED_NO_ENTITLEMENT)) {
            Log.e(TAG, "User is not entitled to any resources.");
            throw new NoWorkspaceErrorException();
        } else if (!response.contains(LIST_SUCCESSFUL)) {
            Log.e(TAG, "receive failure getResourceList response");
            throw new Exception("receive failure getResourceList response " + response);
        }

        // parse response
        final PreSessionResponseParser parser = PreSessionResponseParserFactory.buildResponseParser(Operation.GET_RESOURCE_LIST);
        // Unchecked cast of the GET_RESOURCE_LIST parser output.
        return (List<Desktop>) parser.parse(response);
    }

    /**
     * Call AsyncTask to allocate resource
     *
     * @param resourceID
     *          the virtual desktop id.
     */
    public void startAllocateResource(final String resourceID) {

        // Reset per allocation request, so the retry count and the elapsed time in the pending
        // metrics cover only this request.
        retryCount = 0;
        allocResourceStartTime = System.currentTimeMillis();

        // Kept in mAllocateTask so cancelAllocateResource can cancel it with interruption; the
        // single resource id travels as params[0].
        mAllocateTask = new AsyncTask<String, Void, Object>() {

            @Override
            protected Object doInBackground(String... params) {
                Object response;
                try {
                    // ALLOCATE_RESOURCE starts once per task, not once per pending retry, because
                    // the retries recurse inside allocateResource.
                    ForesterClient.getInstance().startOperation(Operation.ALLOCATE_RESOURCE);
                    response = allocateResource(params[0]);
                } catch (Exception ex) {
                    response = ex;
                }
                return response;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Object response) {
                // Success is a List of Resource; any other object is the exception from
                // allocateResource, including a timeout.
                if (response instanceof List) {
                    mListener.onAllocateResourceResponse((List<Resource>) response, null);
                } else {
                    mListener.onAllocateResourceResponse(null, (Exception) response);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resourceID);
    }

    /**
     * Stops a pending allocation: its result, when it comes, reaches no listener.
     */
    public void cancelAllocateResource() {
        if (mAllocateTask != null) {
            // Passing true interrupts the worker thread, which wakes allocateResource from its
            // retry sleep.
            mAllocateTask.cancel(true);
        }
    }

    /**
     * Allocate resource for given Desktop id.
     *
     * @param resourceId
     *          desktop id to allocate resource for
     *
     * @throws Exception
     *          if anything goes wrong
     */
    private List<Resource> allocateResource(final String resourceId) throws Exception {
        // Each pending reply makes this method sleep for the broker's delay and then call itself,
        // so a long wait becomes a chain of nested calls with one POST each. The chain ends with a
        // parsed resource list on ALLOC_SUCCESSFUL, or with an exception on timeout or any other
        // reply.
        Log.d(TAG, String.format("allocateResource(): ResourceID = %s", resourceId));
        final TimeZone curTimeZone = TimeZone.getDefault();

        // The device zone id is looked up in the shared map; an id missing from it, or an empty
        // map, falls back to Pacific Standard Time.
        String curWindowsTimeZone = timeZoneMap.get(curTimeZone.getID());

        if (curWindowsTimeZone == null) {
            curWindowsTimeZone = "Pacific Standard Time";
        }

        final String body = String.format(ALLOCATE_RESOURCE_BODY, escapeXml(resourceId), escapeXml(curWindowsTimeZone));
        Log.d(TAG, String.format("allocateResource(): Body = %s", body));

        // make call
        final String response = postRequest(mEndpoint, body);
        Log.d(TAG, String.format("allocateResource(): Response = %s", response));
        // Success is checked before pending, so a reply containing both strings counts as success.
        if (response.contains(ALLOC_SUCCESSFUL)) {
            // parse response
            final PreSessionResponseParser parser = PreSessionResponseParserFactory.buildResponseParser(Operation.ALLOCATE_RESOURCE);
            List<Resource> resources = (List<Resource>) parser.parse(response);
            // Each outcome sends two counts, ONE and the pending retry count, and then the elapsed
            // time. For example, success after 3 pending replies sends 1 and 3.
            ForesterClient.getInstance().emitAllocateResourcePendingEvent(MetricsType.SUCCESS, ForesterClient.ONE);
            ForesterClient.getInstance().emitAllocateResourcePendingEvent(MetricsType.SUCCESS, Integer.toString(getPendingAllocationRetryCount()));
            elapsedTime = (int) (System.currentTimeMillis() - getAllocateResourceStartTime());
            ForesterClient.getInstance().emitAllocateResourcePendingTimerEvent(elapsedTime);
            return resources;
        } else if (response.contains(ALLOC_PENDING)) {
            mRestoreFeatureEnabled = true;
            // Counted before the timeout check, so the timeout metrics include the pending reply
            // that reached the limit.
            retryCount++;
            // The allocation clock starts with the request. Zero means it has not started; it is
            // cleared back to 0 only on the timeout path below.
            if (allocResourceStartTime == 0) {
                allocResourceStartTime = System.currentTimeMillis();
            }
            // Elapsed time is in milliseconds while the limit is in seconds, hence the factor of
            // 1000. A 600 s limit ends the retries once 600000 ms have passed since the request.
            if (System.currentTimeMillis() - allocResourceStartTime > getAllocateResourceTimeOutSeconds() * 1000) {
                // With the limit left at its default of 0, the first pending reply that arrives
                // even 1 ms after the request times out.
                ForesterClient.getInstance().emitAllocateResourcePendingEvent(MetricsType.TIMEOUT, ForesterClient.ONE);
                ForesterClient.getInstance().emitAllocateResourcePendingEvent(MetricsType.TIMEOUT, Integer.toString(getPendingAllocationRetryCount()));
                elapsedTime = (int) (System.currentTimeMillis() - getAllocateResourceStartTime());
                allocResourceStartTime = 0;
                ForesterClient.getInstance().emitAllocateResourcePendingTimerEvent(elapsedTime);
                throw new Exception("receive allocationResource failure response " + response);
            }
            // The delay is the text between the allocation-retry-time tags, parsed as whole
            // seconds; a value of 5 gives a 5000 ms sleep below. Non-numeric text throws
            // NumberFormatException, which reaches the listener as the failure.
            mRetryTimeOut = Long.parseLong(response.substring(response.indexOf(ALLOC_RETRY_TIME_TAG_START) + ALLOC_RETRY_TIME_TAG_START.length(), response.indexOf(ALLOC_RETRY_TIME_TAG_END)));
            try {
                Thread.sleep(mRetryTimeOut * 1000);
            } catch (InterruptedException iex) {
                Log.e(TAG, "Exception occurred during suspended allocate resource", iex);
                ForesterClient.getInstance().emitAllocateResourcePendingEvent(MetricsType.FAILURE, ForesterClient.ONE);
                ForesterClient.getInstance().emitAllocateResourcePendingEvent(MetricsType.FAILURE, Integer.toString(getPendingAllocationRetryCount()));
                elapsedTime = (int) (System.currentTimeMillis() - getAllocateResourceStartTime());
                ForesterClient.getInstance().emitAllocateResourcePendingTimerEvent(elapsedTime);
                // Restores the interrupt flag, which Thread.sleep cleared when it threw.
                Thread.currentThread().interrupt();
            }
            // Sends the same request again for the same id; retryCount and the start time carry
            // over.
            return allocateResource(resourceId);
        } else {
            // Any reply that is neither success nor pending fails at once, with no retry.
            ForesterClient.getInstance().emitAllocateResourcePendingEvent(MetricsType.FAILURE, ForesterClient.ONE);
            ForesterClient.getInstance().emitAllocateResourcePendingEvent(MetricsType.FAILURE, Integer.toString(getPendingAllocationRetryCount()));
            elapsedTime = (int) (System.currentTimeMillis() - getAllocateResourceStartTime());
            ForesterClient.getInstance().emitAllocateResourcePendingTimerEvent(elapsedTime);
            throw new Exception("receive allocationResource failure response " + response);
        }
    }

    /**
     * Call AsyncTask to provision agent session
     *
     * @param resources
     *          provision allocated resources list
     */

    public void startProvisionSession(final List<Resource> resources) {

        // Resources are tried in list order. Only a ConnectException moves on to the next one; any
        // other exception, or any returned reply, stops the loop. An empty list runs no attempt
        // and leaves response null, which the listener receives as null in both arguments.
        new AsyncTask<Resource, Void, Object>() {
            @Override
            protected Object doInBackground(Resource... params) {
                Object response = null;

                boolean tryNext = true;
                int tryCount = 0;
                while (tryNext && (tryCount < params.length)) {
                    try {
                        // A new SESSION_PROVISION operation starts for every resource tried.
                        ForesterClient.getInstance().startOperation(Operation.SESSION_PROVISION);
                        response = provisionSession(params[tryCount]);
                        tryNext = false;
                    } catch (ConnectException ex) {
                        tryCount++;
                        tryNext = true;
                        // Keeps the last connect failure, so that is what the listener sees when
                        // every resource refuses the connection.
                        response = ex;
                        Log.e(TAG, "Exception occurred during session provisioning call and try count is " + tryCount, ex);
                    } catch (Exception ex) {
                        tryNext = false;
                        response = ex;
                        Log.e(TAG, "Exception occurred during session provisioning call", ex);
                    }
                }
                return response;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Object response) {
                // A Client means success. A SessionProvisioningResponse is a parsed reply that
                // reports failure, and it is wrapped so the listener always receives an Exception
                // on failure.
                if (response instanceof Client) {
                    mListener.onProvisionSessionResponse((Client) response, null);
                }
                else if(response instanceof SessionProvisioningResponse) {
                    mListener.onProvisionSessionResponse(null, new SessionProvisioningUnsuccessfulException((SessionProvisioningResponse) response));
                }
                else if (response instanceof WorkspacesProxyErrorException) {
                    // Proxy errors are passed on unchanged, without the error log that the final
                    // branch writes.
                    mListener.onProvisionSessionResponse(null, (WorkspacesProxyErrorException) response);
                }
                else {
                    Log.e(TAG, "session provisioning call failed");
                    mListener.onProvisionSessionResponse(null, (Exception) response);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resources.toArray(new Resource[resources.size()]));
    }

    /**
     * Provision session for given resource.
     *
     * @param resource
     *          an agent object to get ip address and port from
     *
     * @throws Exception
     *          if anything goes wrong
     */
    private Object provisionSession(final Resource resource) throws Exception {
        // Talks to the resource directly over TLS rather than through the broker URL. It sends the
        // provisioning XML on a socket from a custom factory built for this resource, reads until
        // the closing root tag, and parses the reply. It returns the Client on success, or the
        // parsed reply when that reply reports failure.
        Log.d(TAG, String.format("provisionSession(): Resource = %s", resource.getIP()));
        OutputStream os = null;
        BufferedReader br = null;
        SSLSocket socket = null;
        // Collects the raw reply bytes so the text is decoded as UTF-8 as a whole rather than byte
        // by byte.
        final ByteArrayOutputStream resultArray = new ByteArrayOutputStream();
        try {
            // Retrieve session cookie
            final String sessionCookie = CookieManager.getInstance().getCookie(mEndpoint);
            // Stays empty when no parsed cookie is named JSESSIONID, and the empty value is then
            // sent.
            String jsessionID = "";

            // parse session cookie
            for (HttpCookie cookie : HttpCookie.parse(sessionCookie)) {
                if (cookie.getName().equals("JSESSIONID")) {
                    jsessionID = cookie.getValue();
                    break;
                }
            }

            // build post Data
            final TimeZone curTimeZone = TimeZone.getDefault();
            String curWindowsTimeZone = timeZoneMap.get(curTimeZone.getID());

            // Same fallback as allocateResource when the device zone has no mapping.
            if (curWindowsTimeZone == null)
                curWindowsTimeZone = "Pacific Standard Time";
            // The gateway ticket comes from the resource's session value, and the request id from
            // ForesterClient's current client metrics.
            final String bodyXML = String.format(SESSION_PROVISION_BODY, escapeXml(jsessionID), escapeXml(ForesterClient.getInstance().getClientMetrics().getRequestId()), escapeXml(resource.getSession()), escapeXml(curWindowsTimeZone));

            // set up our custom ssl socket factory
            final AmazonCustomSSLSocketFactory socketFactory = new AmazonCustomSSLSocketFactory(resource);

            // make the socket, set the timeout, and connect
            socket = (SSLSocket) socketFactory.createSocket(resource.getIP(), resource.getPort());
            // The timeout applies to each blocking read below; a silent agent raises
            // SocketTimeoutException after 230 s.
            socket.setSoTimeout(SOCKET_TIMEOUT_MS);
            // getSession starts the TLS handshake here, before the body is written; the returned
            // session itself is not used.
            socket.getSession();

            // output/send the body
            os = socket.getOutputStream();
            // The body is sent as UTF-8 bytes, with no length or terminator beyond the XML itself.
            os.write(bodyXML.getBytes(UTF_8));

            // get the read/input stream
            // One char per byte: the bytes are collected and decoded as UTF-8 below.
            br = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));

            String responseXML = "";

            int c;
            // Reads one byte at a time and re-decodes everything received so far, so the loop can
            // stop at the closing tag while the socket is still open. It also ends at end of
            // stream.
            while ((c = br.read()) != -1) {
                resultArray.write(c);
                responseXML = resultArray.toString(UTF_8);

                // poor man's xml parser
                if (responseXML.contains(LAST_XML_TAG)) {
                    break;
                }
            }

            Log.d(TAG, String.format("provisionSession(): Response = %s", responseXML));

            final PreSessionResponseParser parser = PreSessionResponseParserFactory.buildResponseParser(Operation.SESSION_PROVISION);
            final SessionProvisioningResponse result = (SessionProvisioningResponse) parser.parse(responseXML);
            // Stored before the success test, so getSessionProvisionResultCode also reports the
            // codes of failed provisioning.
            mSessionProvisionResultCode = result.getResultCode();
            // Connect and read success are reported together, and only after the reply has parsed.
            ForesterClient.getInstance().emitSessionProvisionSocketConnectMetric(MetricsType.SUCCESS, resource.getIP());
            ForesterClient.getInstance().emitSessionProvisionSocketReadMetric(MetricsType.SUCCESS, resource.getIP());

            if (result.isSuccess())
                return result.getClient();
            else
                return result;
        } catch (ConnectException ex) {
            // Rethrown unchanged so that startProvisionSession can move on to the next resource.
            ForesterClient.getInstance().emitSessionProvisionSocketConnectMetric(MetricsType.FAILURE, resource.getIP());
            Log.e(TAG, "connection fail exception occurred while connecting to " + resource + "during session provisioning call", ex);
            throw ex;
         }catch (WorkspacesProxyErrorException ex) {
            Log.e(TAG, "Error occurred (unexpected response) when parsing the session provisionig response from " + resource, ex);
            throw ex;
        } catch (SocketTimeoutException ex) {
            // A read timeout from the 230 s socket limit is recorded as a read failure; no connect
            // metric is sent for it.
            ForesterClient.getInstance().emitSessionProvisionSocketReadMetric(MetricsType.FAILURE, resource.getIP());
            Log.e(TAG, "Socket read timeout exception occurred during session provisioning call to " + resource, ex);
            throw ex;
        } catch (Exception e) {
            Log.e(TAG, "Exception occurred during session provisioning call to " + resource, e);
            throw e;
        } finally {
            // Each resource closes in its own try, so a failure to close one does not skip the
            // others.
            if (resultArray != null) {
                try {
                    resultArray.close();
                } catch (Exception e) {
                    Log.e(TAG, "Exception occurred when trying to close output stream", e);
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    Log.e(TAG, "Exception occurred when trying to close buffered reader", e);
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    Log.e(TAG, "Exception occurred when trying to close output stream", e);
                }
            }
            if (socket != null) {
                try {
                    socket.getInputStream().close();
                    socket.close();
                } catch (Exception e) {
                    Log.e(TAG, "Exception occurred when trying to close sslSocket", e);
                }
            }
        }
    }

    public String getSessionProvisionResultCode() {
        return mSessionProvisionResultCode;
    }

    public void startBye() {

        // Fire and forget: with no onPostExecute, the reply or exception from sendBye is dropped
        // after logging.
        new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                Object response;
                try {
                    response = sendBye();
                } catch (Exception ex) {
                    Log.e(TAG, "Exception occurred when sending bye", ex);
                    response = ex;
                }

                return response;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    /**
     * Send "Bye" message to the PCM.
     *
     * @throws Exception
     *          if anything goes wrong
     */
    private String sendBye() throws Exception {
        // remove all cookies
        CookieManager.getInstance().removeAllCookie();

        // make call
        final String body = buildByeBody();
        Log.d(TAG, String.format("sendBye(): Body = %s", body));

        // Cookies are cleared before this post, and the post goes to mEndpoint, so hello must have
        // run earlier in this instance.
        final String response = postRequest(mEndpoint, body);
        Log.d(TAG, String.format("sendBye(): Response = %s", response));
        return response;
    }

    /**
     * Issues an HTTP POST request.
     *
     * @param urlString
     *            The URL to which to make the request.
     * @param requestBody
     *            The POST body.
     * @return The response body as a string.
     * @throws Exception
     *             when anything goes wrong (HTTP response code is not 200).
     */
    private String postRequest(String urlString, String requestBody) throws Exception {

        // Sends the XML body over HTTPS with the default SSL factory, a 10 s read timeout, the
        // current request id header and the first stored cookie, and returns the whole body on a
        // 200. A 403 becomes WorkspacesProxy403ErrorException; any other code becomes a generic
        // exception.
        final byte[] requestBodyB = requestBody.getBytes(UTF_8);

        final URL url = new URL(urlString);
        // The cast requires an https URL; any other scheme fails here with ClassCastException.
        final HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
        urlConnection.setReadTimeout(CONNECTION_READ_TIMEOUT);
        urlConnection.setDoOutput(true);
        urlConnection.setRequestMethod(POST_REQUEST_METHOD_TYPE);
        urlConnection.setRequestProperty(ACCEPT_PROPERTY, "text/*, application/octet-stream");
        urlConnection.setRequestProperty(CONTENT_TYPE_PROPERTY, "text/xml; charset=UTF-8");
        urlConnection.setRequestProperty(AMZN_REQUEST_ID, ForesterClient.getInstance().getClientMetrics().getRequestId());
        urlConnection.setUseCaches(false);
        urlConnection.setSSLSocketFactory(mSocketFactory);

        final String cookie = CookieManager.getInstance().getCookie(urlString);

        if (null != cookie) {
            // Only the text before the first ';' is sent, so a stored "a=1; b=2" sends just a=1.
            String splitCookie[] = cookie.split(";");
            if(splitCookie.length > 0) {
                final String splitCookieString = splitCookie[0];
                urlConnection.setRequestProperty(COOKIE_PROPERTY, splitCookieString);
            }
        }

        final int responseCode;
        try {
            // Try-with-resources closes the output stream once the body is written, before the
            // response code is read.
            try (OutputStream out = urlConnection.getOutputStream()) {
                out.write(requestBodyB);
            }
            responseCode = urlConnection.getResponseCode();
        } catch (IOException e) {
            // A failure during the write or the status read closes the connection before the
            // original IOException is rethrown.
            urlConnection.disconnect();
            throw e;
        }

        BufferedInputStream bufferedInputStream = null;
        if (responseCode == HttpURLConnection.HTTP_OK) {

            // get the session id/'jar'
            final String cookies = urlConnection.getHeaderField(SET_COOKIE_PROPERTY);
            // The Set-Cookie value is saved under this URL for the next call; when the header is
            // absent, an empty string is stored.
            CookieManager.getInstance().setCookie(urlString, (null != cookies ? cookies : ""));
            CookieSyncManager.getInstance().sync();

            // The disconnect and the stream close in finally run after the body has been read into
            // a string.
            try {
                bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());

                return stringFromStream(bufferedInputStream);
            } finally {
                urlConnection.disconnect();
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
            }
        } else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {

            // close connection
            urlConnection.disconnect();

            // throw an exception
            throw new WorkspacesProxy403ErrorException();

        } else {

            // close connection
            urlConnection.disconnect();
            // The message names the URL, the status code and the status text.
            throw new Exception(String.format("POST error: %s / %s / %s", urlString, responseCode, urlConnection.getResponseMessage()));
        }
    }

    /**
     * Issues an HTTP GET request.
     *
     * @param urlString
     *            The URL to which to make the request.
     * @return The response body as a string.
     * @throws java.lang.Exception
     *             when anything goes wrong (HTTP response code is not 200).
     */
    @SuppressWarnings("unused")
    private String getRequest(String urlString) throws Exception {

        final URL url = new URL(urlString);
        final HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
        urlConnection.setDoOutput(false);
        urlConnection.setRequestMethod(GET_REQUEST_METHOD_TYPE);
        urlConnection.setRequestProperty(ACCEPT_PROPERTY, "text/*, application/octet-stream");
        urlConnection.setRequestProperty(CONTENT_TYPE_PROPERTY, "text/xml; charset=UTF-8");
        urlConnection.setUseCaches(false);
        urlConnection.setSSLSocketFactory(mSocketFactory);

        final String cookie = CookieManager.getInstance().getCookie(urlString);
        urlConnection.setRequestProperty(COOKIE_PROPERTY, cookie);
        urlConnection.connect();

        final int responseCode = urlConnection.getResponseCode();

        if (responseCode == HttpURLConnection.HTTP_OK) {

            // get the session id/'jar'
            final String cookies = urlConnection.getHeaderField(SET_COOKIE_PROPERTY);
            CookieManager.getInstance().setCookie(urlString, (null != cookies ? cookies : ""));
            CookieSyncManager.getInstance().sync();

            BufferedInputStream bufferedInputStream = null;
            try {
                bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());

                return stringFromStream(bufferedInputStream);
            } finally {
                urlConnection.disconnect();
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
            }
        } else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {

            // close connection
            urlConnection.disconnect();

            // throw an exception
            throw new WorkspacesProxy403ErrorException();
        } else {

            // close connection
            urlConnection.disconnect();
            throw new Exception(String.format("GET error: %s / %s / %s", urlString, responseCode, urlConnection.getResponseMessage()));
        }
    }

    /**
     * Converts a stream into a string.
     *
     * @param i
     *            The incoming stream.
     * @return String representation of input stream; an empty string if stream doesn't have any
     *         data in it.
     */
    private static String stringFromStream(InputStream i) {
        // The \A delimiter matches only at the start of input, so the scanner's single token is
        // the whole stream. An empty stream has no token and yields an empty string.
        Scanner s = new Scanner(i).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    //parse map zone xml and build windows to Android time zone persistent in memory map
    private void parseTimeZoneXml(InputStream xmlFile) {

        try {

            // Walks every start tag and records each mapZone element; when an id appears twice,
            // the later Windows name wins. Any exception is logged, and the entries added up to
            // that point stay in the shared map.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

            xpp.setInput(xmlFile, null);
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (xpp.getName().equals("mapZone")) {

                        int attrCount = xpp.getAttributeCount();
                        if (attrCount != -1) {
                            String androidTimeZone = new String();
                            String windowsTimeZone = new String();
                            for (int i = 0; i < attrCount; i++) {
                                if (xpp.getAttributeName(i).equals("other")) {
                                    windowsTimeZone = xpp.getAttributeValue(i);
                                } else if (xpp.getAttributeName(i).equals("type")) {
                                    androidTimeZone = xpp.getAttributeValue(i);
                                }
                            }

                            // Add a mapping of all the android time zones to the one windows timezone.
                            // example: <mapZone other="Alaskan Standard Time" territory="US" type="America/Anchorage America/Juneau America/Nome America/Sitka America/Yakutat"/>
                            final String[] androidTimeZonesSplit = androidTimeZone.split(" ");
                            // Each space-separated id in type maps to the same Windows name; a
                            // mapZone without a type attribute maps the empty id.
                            for (int s = 0; s < androidTimeZonesSplit.length; s++) {
                                timeZoneMap.put(androidTimeZonesSplit[s], windowsTimeZone);
                            }

                        }
                    }
                }
                eventType = xpp.next();
            }

        } catch (Exception ex) {
            Log.e(TAG, "Exception occurred when parsing timezone xml file", ex);
        }
    }

    private String buildHelloBody(final String version, final String ip, final String serialNumber, final String registrationCode, final boolean hasToken) {

        // Reconnect uses the string template. Otherwise the body is built as a DOM with four caps,
        // including OAuth, and serialized by a Transformer, which escapes the text nodes itself.
        // On a builder or transformer error an empty string is returned, and hello posts it as the
        // body.
        if(hasToken) {
            // Device name and variable name are constants and go in unescaped; every
            // caller-supplied value is escaped.
            return String.format(HELLO_BODY_HAS_TOKEN, escapeXml(productNameValue), escapeXml(version), escapeXml(platformValue), escapeXml(ip), escapeXml(serialNumber), DEVICE_NAME_VALUE, VARIABLE_NAME_VALUE, escapeXml(registrationCode));
        }

        try {
            final DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            final DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            final Document doc = docBuilder.newDocument();

            // pcoip-client
            final Element rootElement = doc.createElement(PCOIP_CLIENT_TAG);
            rootElement.setAttribute(VERSION_TAG, VERSION_VALUE);
            rootElement.setAttribute(REVISION_TAG, REVISION_VALUE);

            // hello
            final Element helloElement = doc.createElement(HELLO_TAG);
            rootElement.appendChild(helloElement);

            // client-info
            final Element clientInfoElement = doc.createElement(CLIENT_INFO_TAG);
            helloElement.appendChild(clientInfoElement);

            // product-name
            final Element productNameElement = doc.createElement(PRODUCT_NAME_TAG);
            productNameElement.appendChild(doc.createTextNode(productNameValue));
            clientInfoElement.appendChild(productNameElement);

            // product-version
            final Element productVersionElement = doc.createElement(PRODUCT_VERSION_TAG);
            productVersionElement.appendChild(doc.createTextNode(version));
            clientInfoElement.appendChild(productVersionElement);

            // platform
            final Element platformElement = doc.createElement(PLATFORM_TAG);
            platformElement.appendChild(doc.createTextNode(platformValue));
            clientInfoElement.appendChild(platformElement);

            // locale
            final Element localeElement = doc.createElement(LOCALE_TAG);
            localeElement.appendChild(doc.createTextNode(LOCALE_VALUE));
            clientInfoElement.appendChild(localeElement);

            // hostname
            final Element hostnameElement = doc.createElement(HOSTNAME_TAG);
            hostnameElement.appendChild(doc.createTextNode(ip));
            clientInfoElement.appendChild(hostnameElement);

            // serial-number
            final Element serialNumberElement = doc.createElement(SERIAL_NUMBER_TAG);
            serialNumberElement.appendChild(doc.createTextNode(serialNumber));
            clientInfoElement.appendChild(serialNumberElement);

            // device-name
            final Element deviceNameElement = doc.createElement(DEVICE_NAME_TAG);
            deviceNameElement.appendChild(doc.createTextNode(DEVICE_NAME_VALUE));
            clientInfoElement.appendChild(deviceNameElement);

            // caps
            final Element capsElement = doc.createElement(CAPS_TAG);

            // cap 1
            final Element capElement_1 = doc.createElement(CAP_TAG);
            capElement_1.appendChild(doc.createTextNode(CAP_AUTHENTICATION_VALUE));

            final Element capElement_2 = doc.createElement(CAP_TAG);
            capElement_2.appendChild(doc.createTextNode(CAP_TOKEN_AUTHENTICATION_VALUE));

            final Element capElement_3 = doc.createElement(CAP_TAG);
            capElement_3.appendChild(doc.createTextNode(CAP_PENDING_ALLOCATION_CAPABILITY_VALUE));

            final Element capElement_4 = doc.createElement(CAP_TAG);
            capElement_4.appendChild(doc.createTextNode(CAP_DEVICE_AUTHENTICATE_VIA_CERTIFICATE_VALUE));

            // The caps are appended only after all four are built, in the order OAuth, token,
            // pending retry, certificate.
            capsElement.appendChild(capElement_1);
            capsElement.appendChild(capElement_2);
            capsElement.appendChild(capElement_3);
            capsElement.appendChild(capElement_4);

            helloElement.appendChild(capsElement);

            // client-to-broker-variables
            final Element clientBrokerVariablesElement = doc.createElement(BROKER_VARIABLES_TAG);
            helloElement.appendChild(clientBrokerVariablesElement);

            // variable
            final Element variableElement = doc.createElement(VARIABLE_TAG);
            clientBrokerVariablesElement.appendChild(variableElement);

            // variable name
            final Element variableNameElement = doc.createElement(VARIABLE_NAME_TAG);
            variableNameElement.appendChild(doc.createTextNode(VARIABLE_NAME_VALUE));
            variableElement.appendChild(variableNameElement);

            // variable value
            final Element variableValueElement = doc.createElement(VARIABLE_VALUE_TAG);
            variableValueElement.appendChild(doc.createTextNode(registrationCode));
            variableElement.appendChild(variableValueElement);

            // The root is attached last, after all its children, so the document holds one
            // complete element tree when serialized.
            doc.appendChild(rootElement);

            // use a transformer to output the above stuff
            final TransformerFactory transfac = TransformerFactory.newInstance();
            final Transformer trans = transfac.newTransformer();

            final StringWriter sw = new StringWriter();
            final StreamResult result = new StreamResult(sw);
            final DOMSource source = new DOMSource(doc);
            trans.transform(source, result);

            return sw.toString();
        } catch (ParserConfigurationException ex) {
            Log.e(TAG, "Exception occurred when building hello body", ex);
        } catch (TransformerException ex) {
            Log.e(TAG, "Exception occurred when outputing hello body", ex);
        }

        return "";
    }

    /**
     * TextUtils.htmlEncode replaces characters such as <, > and & with entities, so a value
     * containing them stays text inside its element. Null passes through as null.
     */
    private static String escapeXml(final String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * Returns the first non-loopback address of the wanted family across all interfaces,
     * upper-cased; with no match, or on any exception, it returns Unknown. IPv6 results drop the
     * zone suffix, so fe80::1%wlan0 gives FE80::1.
     */
    private static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = IPv4_PATTERN.matcher(sAddr).matches();
                        if (useIPv4) {
                            if (isIPv4) {
                                return sAddr;
                            }
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception occurred when getting IP address file", ex);
        }
        return "Unknown";
    }

    /**
     * Builds a pcoip-client root with version 2.1 and revision 0 holding one empty bye element,
     * through DOM and a Transformer, and returns an empty string if either step fails.
     */
    private static String buildByeBody() {

        try {
            final DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            final DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            final Document doc = docBuilder.newDocument();

            // pcoip-client
            final Element rootElement = doc.createElement(PCOIP_CLIENT_TAG);
            rootElement.setAttribute(VERSION_TAG, VERSION_VALUE);
            rootElement.setAttribute(REVISION_TAG, REVISION_VALUE);

            final Element byeElement = doc.createElement(BYE_TAG);
            rootElement.appendChild(byeElement);

            doc.appendChild(rootElement);

            // use a transformer to output the above stuff
            final TransformerFactory transfac = TransformerFactory.newInstance();
            final Transformer trans = transfac.newTransformer();

            final StringWriter sw = new StringWriter();
            final StreamResult result = new StreamResult(sw);
            final DOMSource source = new DOMSource(doc);
            trans.transform(source, result);

            return sw.toString();
        } catch (ParserConfigurationException ex) {
            Log.e(TAG, "Exception occurred when building bye body", ex);
        } catch (TransformerException ex) {
            Log.e(TAG, "Exception occurred when outputing bye body", ex);
        }

        return "";
    }

    /**
     * The limit is read on every pending reply, so it should be set before an allocation goes
     * pending; a change takes effect from the next pending reply.
     */
    public void setAllocateResourceTimeOutSeconds(long timeOutSeconds) {
        mAllocateResourceTimeOutSeconds = timeOutSeconds;
    }

    public long getAllocateResourceTimeOutSeconds() {
        return mAllocateResourceTimeOutSeconds;
    }

    /**
     * Number of pending replies seen since the latest startAllocateResource.
     */
    public int getPendingAllocationRetryCount() {
        return retryCount;
    }

    /**
     * Start millis of the current allocation; 0 after a timeout until the next start or pending
     * reply sets it.
     */
    public long getAllocateResourceStartTime() {
        return allocResourceStartTime;
    }
}
