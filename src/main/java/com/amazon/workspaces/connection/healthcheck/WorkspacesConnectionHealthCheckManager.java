package com.amazon.workspaces.connection.healthcheck;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.amazon.workspaces.R;
import com.amazon.workspaces.activities.PresessionActivity;
import com.amazon.workspaces.connection.endpoint.ConnectionEndpoint;
import com.amazon.workspaces.forester.ForesterClient;
import com.amazon.workspaces.util.Preferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Receives connectivity broadcasts and runs the staged health check: public internet, then PCM,
 * then TCP and UDP to the DRP host. Each stage runs only if the one before it passed, and each
 * result is written to ConnectionStatus and pushed to the shared listener.
 */
public class WorkspacesConnectionHealthCheckManager extends BroadcastReceiver {

    // Http connection endpoint for public internet
    private static final String publicInternetEndpoint = "https://connectivity.example";

    // Fallback values for PCM/DRP endpoints
    private static final String DEFAULT_PCM_REGION = "prod.pdx";
    private static final String DEFAULT_DRP_REGION = "gamma.pdx";

    // PSG socket port
    private static final int PSG_PORT = 4172;

    // PCM health check URL
    private static final String PCM_HEALTHCHECK_PATH = "/ping";

    // HTTP connection timeout
    private static final int HTTP_CONNECTION_TIMEOUT_MS = 1000;

    // HTTP read timeout
    private static final int HTTP_READ_TIMEOUT_MS = 2000;

    // GET Request method setup
    private static final String REQUEST_METHOD_GET = "GET";

    // Request property setup
    private static final String ACCEPT_PROPERTY = "Accept";
    private static final String ACCEPT_VALUE = "text/*, application/octet-stream";
    private static final String CONTENT_TYPE_PROPERTY = "Content-Type";
    private static final String CONTENT_TYPE_VALUE = "text/xml; charset=UTF-8";
    private static final String SET_COOKIE_PROPERTY = "Set-Cookie";
    private static final String COOKIE_PROPERTY = "Cookie";

    // Health check result and response
    private static final int RESULT_OK = HttpsURLConnection.HTTP_OK;
    private static final String HEALTHY = "healthy";

    // PSG socket timeouts and resend settings
    private static final int PSG_SOCKET_CONNECT_TIMEOUT_MS = 1000;
    private static final int PSG_SOCKET_READ_TIMEOUT_MS = 2000;

    private static final int MAX_RETRY = 1;
    private static final int MAX_UDP_TRY = 10;

    // Round trip time threshold
    public static final long RTT_HEALTHY_THRESHOLD = 200;           // milliseconds

    public static final long RTT_UNHEALTHY_THRESHOLD = 375;         // milliseconds

    // Delay the result in pre-session screen to allow user to see the loading spinner for certain component
    private static final int DELAY_BEFORE_RESULT_MS = 500;

    // TAG for application-specific logging
    private static final String TAG = "ConnectionHealthCheck";

    // CHC endpoints for psg in iad and pdx regions
    public static final String[] chcEndpoint = new String[]{"ws-iad", "ws-pdx"};

    // last round trip time result got from the health check
    // round trip time can be measure from UDP connection health check,
    // but not from PCM/public internet health check
    private long lastRtt;

    // Publish connection health check result to the user interface
    private static ConnectionHealthCheckListener presessionConnectionHealthCheckListener;

    /**
     * The listener is static, so the most recently constructed manager replaces it for every
     * instance, including those built with the no-argument constructor.
     */
    public WorkspacesConnectionHealthCheckManager(ConnectionHealthCheckListener connectionHealthCheckListener) {
        presessionConnectionHealthCheckListener = connectionHealthCheckListener;
    }

    /**
     * This instance has no listener of its own. onReceive and the workflow use the static
     * listener, so one must already have been set through the other constructor.
     */
    public WorkspacesConnectionHealthCheckManager() {

    }

    // Monitoring network status change
    // if the network is down, update connection status in pre-session UI immediately
    // if the network is on, start the connection health check
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "network conectivity status change");
        // Every connectivity broadcast can start a new background thread. Overlapping runs on the
        // same instance are serialized by the synchronized workflow.
        updateTheConnectionHealthCheckThreadStatus(context);
    }

    // Connection health check through HTTP.
    // HTTP health check can be used to test public internet and pcm availability by sending GET request
    private boolean sendConnectionHealthCheckGetRequest(String API, ConnectionHealthCheckType connectionHealthCheckType, Context context) {

        // Check network availability before sending GET request
        if (!ConnectionStatus.isNetworkAvailable()) {
            // This reads the flag that handleInternetAvailability set from the last broadcast. It
            // does not query the adapter again.
            onConnectionHealthCheckResult(false, connectionHealthCheckType, context);
            return false;
        }

        int try_count = 0;
        HttpsURLConnection con = null;

        // HTTP connection health check will be performed for up to MAX_RETRY times
        boolean resend;
        resend = true;
        while (resend) {

            try_count = try_count + 1;
            Log.d(TAG, "try count of " + connectionHealthCheckType.toString() + " is " + try_count);

            try {
                URL url = new URL(API);
                con = (HttpsURLConnection) url.openConnection();

                // set GET request
                con.setDoOutput(false);

                con.setConnectTimeout(HTTP_CONNECTION_TIMEOUT_MS);
                con.setReadTimeout(HTTP_READ_TIMEOUT_MS);
                con.setRequestMethod(REQUEST_METHOD_GET);

                // set request properties
                con.setRequestProperty(ACCEPT_PROPERTY, ACCEPT_VALUE);
                con.setRequestProperty(CONTENT_TYPE_PROPERTY, CONTENT_TYPE_VALUE);
                con.setUseCaches(false);

                //set the cookie for the request
                String strCookie = CookieManager.getInstance().getCookie(API);
                con.setRequestProperty(COOKIE_PROPERTY, strCookie);
                con.connect();

                if (con.getResponseCode() == RESULT_OK) {
                    //save the cookie into cookie manager
                    String cookie = con.getHeaderField(SET_COOKIE_PROPERTY);
                    // A missing Set-Cookie header is stored as an empty string.
                    CookieManager.getInstance().setCookie(API, cookie == null ? "" : cookie);
                    CookieSyncManager.getInstance().sync();

                    // Health check pass
                    onConnectionHealthCheckResult(true, connectionHealthCheckType, context);
                    // The finally block still runs after this return, so the connection is
                    // disconnected once the cookie has been stored.
                    return true;

                } else {

                    // Health check failed
                    con.disconnect();
                    //Retry attempt

                }

            } catch (Exception e) {
                Log.e(TAG, "Exception occurred when doing connection health check " + connectionHealthCheckType.toString(), e);
            } finally {
                // With MAX_RETRY at 1 the loop makes exactly one attempt. Each extra attempt can
                // add up to 1000 ms to connect plus 2000 ms to read.
                if (try_count < MAX_RETRY) {
                    resend = true;
                } else {
                    resend = false;
                }

                // close the connection
                if (con != null) {
                    try {
                        con.disconnect();
                    } catch (Exception e) {
                        Log.e(TAG, "Exception occurred when closing the connection for connection health check", e);
                    }
                }
            }

        }

        // Get connection health check result
        onConnectionHealthCheckResult(false, connectionHealthCheckType, context);

        return false;
    }


    //TCP connection to PSG host as health check
    private boolean startTcpSocketConnection(String PSG, Context context) {

        // Check network availability before performing TCP connection health check
        if (!ConnectionStatus.isNetworkAvailable()) {
            onConnectionHealthCheckResult(false, ConnectionHealthCheckType.PSG_TCP, context);
            return false;
        }

        int try_count = 0;

        // TCP connection health check will be performed for up to MAX_RETRY times

        boolean resend;
        resend = true;
        while (resend) {

            try_count = try_count + 1;

            Log.d(TAG, "try count of tcp connection is " + try_count);

            Socket tcpSoc = null;
            BufferedReader inFromServer = null;

            try {
                tcpSoc = new Socket();
                InetSocketAddress psgHost = new InetSocketAddress(PSG, PSG_PORT);
                // Connecting is bounded by 1000 ms. The read timeout is set separately below
                // because it only applies to reads on the open socket.
                tcpSoc.connect(psgHost, PSG_SOCKET_CONNECT_TIMEOUT_MS);

                tcpSoc.setSoTimeout(PSG_SOCKET_READ_TIMEOUT_MS);
                inFromServer =
                        new BufferedReader(new InputStreamReader(tcpSoc.getInputStream()));

                // Only the first line of the reply is read, and it is blocked on for at most 2000
                // ms. A timeout throws and is caught below as a failed attempt.
                String getMsg = inFromServer.readLine();

                if (!getMsg.isEmpty()) {
                    if (getMsg.contains(HEALTHY)) {
                        onConnectionHealthCheckResult(true, ConnectionHealthCheckType.PSG_TCP, context);
                        // Like the HTTP check, the finally block still closes the socket and
                        // reader after this return.
                        return true;
                    } else {

                        //Retry attempt

                    }
                } else {

                    //Retry attempt

                }

            } catch (Exception e) {
                Log.e(TAG, "Exception occurred when pinging psg host by TCP", e);
            } finally {

                // With MAX_RETRY at 1, only one TCP attempt is made.
                if (try_count < MAX_RETRY) {
                    resend = true;
                } else {
                    resend = false;
                }

                // Close TCP socket
                if (tcpSoc != null) {
                    try {
                        tcpSoc.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Exception occurred when trying to close psg TCP connection health check socket", e);
                    }
                }

                // Close buffer reader
                if (inFromServer != null) {
                    try {
                        inFromServer.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Exception occurred when trying to close psg buffer reader for connection health check socket", e);
                    }
                }

            }

        }

        // Get connection health check result
        onConnectionHealthCheckResult(false, ConnectionHealthCheckType.PSG_TCP, context);

        // Connection health check failed
        return false;
    }

    //UDP connection to PSG host as health check
    private boolean startUdpSocketConnection(String PSG, Context context) {
        if (!ConnectionStatus.isNetworkAvailable()) {
            onConnectionHealthCheckResult(false, ConnectionHealthCheckType.PSG_UDP, context);
            // On this path the listener is given an RTT of 0. The failure path at the end of this
            // method does not call handleRttResult.
            handleRttResult(0, context);
            return false;
        }

        long rttAverage = 0;
        boolean healthyReply = false;

        // UDP connection health check will be performed for up to MAX_UDP_TRY times
        int try_count = 0;
        // Every one of the MAX_UDP_TRY probes is sent. The loop does not stop early on a healthy
        // reply. Worst case is 10 × 2000 ms read timeout, about 20 s, on top of socket setup.
        while (try_count < MAX_UDP_TRY) {

            try_count = try_count + 1;
            // The timer starts before the socket is created and the host is resolved, so each
            // sample includes name lookup and setup time as well as the round trip.
            long rttStart = System.currentTimeMillis();
            Log.d(TAG, "try count of UDP: " + try_count);

            DatagramSocket clientUdpSoc = null;

            try {
                clientUdpSoc = new DatagramSocket();
                InetAddress IPAddress = InetAddress.getByName(PSG);

                byte[] receiveData = new byte[1024];
                // The probe is a single space character, one byte. The reply is read into a
                // 1024-byte buffer, and anything longer is cut off.
                String sendText = " ";

                byte[] sendData = sendText.getBytes();
                DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, IPAddress, PSG_PORT);

                clientUdpSoc.setSoTimeout(PSG_SOCKET_READ_TIMEOUT_MS);
                clientUdpSoc.send(sendPacket);

                DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
                clientUdpSoc.receive(receivePacket);

                String modifiedSentence = new String(receivePacket.getData());
                if (modifiedSentence.isEmpty()) {

                    //Retry attempt

                } else if (modifiedSentence.contains(HEALTHY)) {

                    // Health connection test pass
                    long rttEnd = System.currentTimeMillis();
                    // Only probes that get a healthy reply add a sample. Lost or unhealthy replies
                    // leave the average unchanged. The first sample starts the average.
                    long diff = rttEnd - rttStart;

                    // average RTT = previous rtt * 0.7 + current rtt * 0.3
                    rttAverage = healthyReply ? (long) (rttAverage * 0.7 + diff * 0.3) : diff;
                    healthyReply = true;
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception occurred when pinging psg host by UDP ", e);
            } finally {
                if (clientUdpSoc != null) {
                    try {
                        clientUdpSoc.close();
                    } catch (Exception e) {
                        Log.e(TAG, "Exception occurred when trying to close psg UDP connection health check socket", e);
                    }
                }
            }
        }

        // Update current round trip time
        Log.d(TAG, "current rtt is " + rttAverage + " milliseconds");
        // lastRtt is also sent with every metric from emitHealthCheckMetric. It is 0 until a UDP
        // run has finished.
        lastRtt = rttAverage;

        // Connection health check pass if any probe got a healthy reply
        if (healthyReply) {
            onConnectionHealthCheckResult(true, ConnectionHealthCheckType.PSG_UDP, context);
            handleRttResult(rttAverage, context);
            return true;
        } else {

            onConnectionHealthCheckResult(false, ConnectionHealthCheckType.PSG_UDP, context);
            return false;
        }
    }

    // Connection Health Check Results

    private void onConnectionHealthCheckResult(Boolean isSuccessful, ConnectionHealthCheckType connectionHealthCheckType, Context context) {

        // Send emit metric if connection failed
        if (!isSuccessful) {
            Log.d(TAG, "Emitting health check metric (failure)");
            // Failures are reported for each check type here. Success is reported once, as NONE,
            // only at the end of the workflow.
            emitHealthCheckMetric(isSuccessful, connectionHealthCheckType);
        }

        // Update the connection status image in pre-session UI

        if (connectionHealthCheckType == ConnectionHealthCheckType.PUBLIC_INTERNET) {
            handlePublicInternetAvailability(isSuccessful);
        } else if (connectionHealthCheckType == ConnectionHealthCheckType.PCM) {
            handleConnectionManagerAvailability(isSuccessful, context);
        } else if (connectionHealthCheckType == ConnectionHealthCheckType.PSG_TCP) {
            handleSecurityGatewayTcpAvailability(isSuccessful, context);
        } else if (connectionHealthCheckType == ConnectionHealthCheckType.PSG_UDP) {
            handleSecurityGatewayUdpAvailability(isSuccessful, context);
        }

        // Log the result of each connection health check

        if (isSuccessful) {
            Log.d(TAG, "advanced connection health check succeed on " + connectionHealthCheckType.toString());
        } else {
            Log.e(TAG, "advanced connection health check failed on " + connectionHealthCheckType.toString());
        }
    }

    // Returns full url for pcm endpoint including GET request method path
    public String generatePcmHealthCheckUrl(Context context) {
        // Stays null when there is no registration code. The workflow only asks for this URL after
        // it has checked that a code exists.
        String currentPcmUrl = null;
        String currentPcmRegion;

        // Use registration code to determine which region to use for pcm
        // Generate PCM endpoint which includes GET request method path
        if (!Preferences.getCurrentRegCode(context).equals("")) {
            currentPcmRegion = Preferences.getEndpointCode(context);

            // Fall back to the default endpoint if the endpoint code is unknown
            currentPcmUrl = ConnectionEndpoint.PCM_ENDPOINTS.get(currentPcmRegion);
            if (currentPcmUrl == null) {
                currentPcmUrl = ConnectionEndpoint.PCM_ENDPOINTS.get(DEFAULT_PCM_REGION);
            }

            currentPcmUrl += PCM_HEALTHCHECK_PATH;
        }

        return currentPcmUrl;
    }

    // DRP endpoint in different region for PSG connection health check
    public String generateDrpEndpointUrl() {
        String currentDrpRegion;

        // Region is built from the forester host and host group
        // Use default DRP url if the region is not known
        currentDrpRegion = ForesterClient.getInstance().getHost().toLowerCase() + "." + ForesterClient.getInstance().getHostGroup().toLowerCase();
        String currentDrpUrl = ConnectionEndpoint.DRP_CONNECTION_HEALTH_CHECK_ENDPOINTS.get(currentDrpRegion);
        if (currentDrpUrl == null) {
            currentDrpUrl = ConnectionEndpoint.DRP_CONNECTION_HEALTH_CHECK_ENDPOINTS.get(DEFAULT_DRP_REGION);
        }

        return currentDrpUrl;
    }

    private void emitHealthCheckMetric(boolean isHealthy, ConnectionHealthCheckType connectionHealthCheckType) {
        if(isHealthy && connectionHealthCheckType == ConnectionHealthCheckType.PSG_UDP) {
            // The threshold is inclusive: an average of exactly 200 ms counts as below the
            // threshold.
            boolean rttLessThanThreshold = (lastRtt <= RTT_HEALTHY_THRESHOLD) ? true : false;
            ForesterClient.getInstance().emitHealthCheckMetric(rttLessThanThreshold, ConnectionHealthCheckType.PSG_RTT.toString(), lastRtt);
        } else {
            // For every type except a successful PSG_UDP, isHealthy is sent as given, together
            // with the current lastRtt.
            ForesterClient.getInstance().emitHealthCheckMetric(isHealthy, connectionHealthCheckType.toString(), lastRtt);
        }
    }

    // Advanced connection health check thread workflow
    public synchronized void advancedConnectionHealthCheckSynchronizedWorkflow(Context context) {

        // Show the loading spinner for accessing to public internet, pcm, drp, psg to indicate the app is waiting for the result of health check
        presessionConnectionHealthCheckListener.showAllLoadingSpinner();
        // Each delayTheResult adds 500 ms. A full passing run adds 2000 ms on top of the network
        // time.
        delayTheResult();

        // Connection health check on public internet
        if (sendConnectionHealthCheckGetRequest(publicInternetEndpoint, ConnectionHealthCheckType.PUBLIC_INTERNET, context)) {

            // Connection health check on pcm
            delayTheResult();

            // HTTP connection health check for pcm will only be performed if user has valid registration code
            if (!Preferences.getCurrentRegCode(context).equals("")) {
                presessionConnectionHealthCheckListener.onValidRegistrationCodeExists();

                if (sendConnectionHealthCheckGetRequest(generatePcmHealthCheckUrl(context), ConnectionHealthCheckType.PCM, context)) {

                    // Connection health check on psg

                    delayTheResult();
                    // TCP socket and UDP socket connection health check to DRP (in different region)

                    String psg = generateDrpEndpointUrl();
                    Log.d(TAG, "drp endpoint: " + psg);

                    // TCP and UDP both target the same DRP host and port 4172. UDP runs only if
                    // TCP passed.
                    if (startTcpSocketConnection(psg, context)) {

                        delayTheResult();

                        if (!startUdpSocketConnection(psg, context)) {

                            // Health check failed on udp
                            return;
                        }
                    } else {

                        // Health check failed on tcp
                        return;
                    }

                } else {

                    // Health check failed on pcm
                    return;
                }
            } else {
                presessionConnectionHealthCheckListener.onNoValidRegistrationCode();
            }

            // Health check pass
            emitHealthCheckMetric(true, ConnectionHealthCheckType.NONE);

        } else {
            // Health check failed on public internet
            return;
        }
    }

    public void startAdvancedConnectionHealthCheck(final Context context) {
        new Thread(new Runnable() {
            public void run() {
                try {

                    // The workflow runs on this background thread, so button changes are posted to
                    // the main looper, where Android views must be touched.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            PresessionActivity.mCheckAgainButton.setEnabled(false);
                            PresessionActivity.mCheckAgainButton.setText(R.string.checking);
                        }
                    });

                    // self defined workflow for connection health check
                    advancedConnectionHealthCheckSynchronizedWorkflow(context);

                    // Posted after the workflow returns, including after an early return on a
                    // failed stage, so the spinners are hidden and the button is re-enabled in
                    // those cases too.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            presessionConnectionHealthCheckListener.hideAllLoadingSpinners();
                            PresessionActivity.mCheckAgainButton.setEnabled(true);
                            PresessionActivity.mCheckAgainButton.setText(R.string.check_again);
                        }
                    });

                    // Remember the last time do the connection health check
                    presessionConnectionHealthCheckListener.updateLastCheckTime();

                } catch (Exception e) {
                    Log.e(TAG, "Exception occurred during the connection health check thread after check-again button pressed", e);
                }
            }
        }).start();
    }

    private void startConnectionHealthCheckThread(final Context context) {
        Log.d(TAG, "start connection health check thread");
        startAdvancedConnectionHealthCheck(context);
    }

    public void updateTheConnectionHealthCheckThreadStatus(final Context context) {
        Log.d(TAG, "update the Connection Health Check Thread Status");
        // if user do not have the valid registration code
        if (Preferences.getCurrentRegCode(context).equals("")) {
            presessionConnectionHealthCheckListener.onNoValidRegistrationCode();
        } else {
            presessionConnectionHealthCheckListener.onValidRegistrationCodeExists();
        }

        // if the network is off
        // update the status of network immediately

        boolean networkAvailable = isNetworkAvailable(context);
        // This runs before any check starts, so ConnectionStatus.isNetworkAvailable already holds
        // the new value when the check methods read it.
        handleInternetAvailability(networkAvailable, context);

        // if the network is turned on, start the connection health check thread to check all the connection area
        if (networkAvailable) {
            startConnectionHealthCheckThread(context);
        }
    }
    // Return status of network adaptor
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected. A connecting
        // network counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // set the network status, and all other statuses to unavailable if it is off
    private void handleInternetAvailability(boolean internetAvailable, Context context) {
        // Set flag in connection status global utility
        ConnectionStatus.setNetworkAvailable(internetAvailable);

        // If connection is not available, correspondingly, everything will set to be false
        if (!internetAvailable) {
            // When the adapter is off, every stage flag is cleared at once so earlier results are
            // not left showing. No network checks run in that case.
            ConnectionStatus.setPublicInternetAvailable(false);
            ConnectionStatus.setConnectionManagerAvailable(false);
            ConnectionStatus.setSecurityGatewayTcpAvailable(false);
            ConnectionStatus.setSecurityGatewayUdpAvailable(false);

            // If connection is not available, correspondingly, round trip time cannot be measured
            ConnectionStatus.setRoundTripTimeStatus(RoundTripTimeStatus.UNUSABLE);
        }

        // update the advanced connection health check status
        // including update the status icon

        presessionConnectionHealthCheckListener.handleLocalInternetAvailability(internetAvailable, context);

        // update the rest of the advanced connection health check area
        presessionConnectionHealthCheckListener.updateAdvancedConnectionHealthCheckMessage();
    }

    private void handlePublicInternetAvailability(boolean internetAvailable) {

        // Set flag in connection status global utility
        ConnectionStatus.setPublicInternetAvailable(internetAvailable);

        // update the advanced connection health check status
        // including update the status icon

        presessionConnectionHealthCheckListener.handlePublicInternetAvailability(internetAvailable);

        // update the rest of the advanced connection health check area

        presessionConnectionHealthCheckListener.updateAdvancedConnectionHealthCheckMessage();
    }

    private void handleConnectionManagerAvailability(boolean connectionManagerAvailable, Context context) {

        // Set flag in connection status global utility
        ConnectionStatus.setConnectionManagerAvailable(connectionManagerAvailable);

        // update the advanced connection health check status
        // including update the status icon

        presessionConnectionHealthCheckListener.handleConnectionManagerAvailability(connectionManagerAvailable);

        // update the rest of the advanced connection health check area

        presessionConnectionHealthCheckListener.updateAdvancedConnectionHealthCheckMessage();
    }

    private void handleSecurityGatewayTcpAvailability(boolean securityGatewayAvailable, Context context) {

        if (securityGatewayAvailable) {
            Log.d(TAG, "connection health check on TCP succeed ");
        } else {
            Log.e(TAG, "connection health check on TCP failed ");
        }

        // Set flag in connection status global utility
        ConnectionStatus.setSecurityGatewayTcpAvailable(securityGatewayAvailable);

        // update the advanced connection health check status
        // including update the status icon

        presessionConnectionHealthCheckListener.handleTcpAvailability(securityGatewayAvailable);

        // update the rest of the advanced connection health check area

        presessionConnectionHealthCheckListener.updateAdvancedConnectionHealthCheckMessage();
    }

    private void handleSecurityGatewayUdpAvailability(boolean securityGatewayAvailable, Context context) {

        if (securityGatewayAvailable) {
            Log.d(TAG, "connection health check on UDP succeed ");
        } else {
            Log.e(TAG, "connection health check on UDP failed ");
        }

        // Set flag in connection status global utility
        ConnectionStatus.setSecurityGatewayUdpAvailable(securityGatewayAvailable);

        // update the advanced connection health check status
        // including update the status icon

        presessionConnectionHealthCheckListener.handleUdpAvailability(securityGatewayAvailable);

        // update the rest of the advanced connection health check area

        presessionConnectionHealthCheckListener.updateAdvancedConnectionHealthCheckMessage();
    }

    private void handleRttResult(long rtt, Context context) {

        // update the advanced connection health check status
        // including update the status icon

        presessionConnectionHealthCheckListener.handleRttValue(rtt, context);

        // update the rest of the advanced connection health check area

        presessionConnectionHealthCheckListener.updateAdvancedConnectionHealthCheckMessage();
    }

    // make a thread sleep for 0.5 second to show the loading spinner
    private void delayTheResult() {
        try {
            // Sleeps the calling thread. The workflow calls this only on the background thread
            // started in startAdvancedConnectionHealthCheck.
            Thread.sleep(DELAY_BEFORE_RESULT_MS);
        } catch (InterruptedException e) {
            Log.e(TAG, "Exception occurred within delay method ");
        }
    }

    // Callback to dismiss any popup windows due to orientation change
    public void dismissPopupWindowOnOrientionChange() {
        // The listener is static and may never have been set, so it is null-checked here, unlike
        // the other listener calls in this class.
        if (presessionConnectionHealthCheckListener != null) {
            presessionConnectionHealthCheckListener.dismissPopupWindowOnOrientionChange();
        }
    }
}
