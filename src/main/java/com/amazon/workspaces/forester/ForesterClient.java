/*
 * Collects timing and counter metrics for client operations, queues them, records them through a
 * metrics factory, and uploads the newest part of the client log as gzip over HTTPS. One shared
 * instance is built by createOrGetInstance and then fetched with getInstance. startOperation
 * stores a fresh set of events, with timers started, in metricEventMap under the operation's name.
 * The finish and error methods then add counter or timer data points to those events, and each
 * added data point appends its event to metricQueue. recordMetric drains that queue into the
 * factory under METRIC_EMIT_LOCK, skipping events with no data points and the restricted host
 * group. Failure paths also call publishLogs, and host, host group, organization, ids, version and
 * the reconnect and org-name flags are read each time events or data-point names are built.
 */
package com.amazon.workspaces.forester;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.amazon.client.metrics.thirdparty.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.thirdparty.DataPoint;
import com.amazon.client.metrics.thirdparty.DataPointType;
import com.amazon.client.metrics.thirdparty.MetricEvent;
import com.amazon.client.metrics.thirdparty.MetricsException;
import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.amazon.client.metrics.thirdparty.Priority;
import com.amazon.workspaces.enums.Platform;
import com.amazon.workspaces.util.PlatformUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

public class ForesterClient {
  public static final String TAG = "ForesterClient";

  public static final String GENERIC_FAILURE = "GENERIC_FAILURE";
  /**
   * Bounds for an RTT health check. A latency strictly between them gives WARNING, and any value
   * at or outside them gives FAILURE: 250 warns, while 200 and 375 both fail.
   */
  private static final double RTT_MAXIMUM_HEALTHY = 200;
  private static final double RTT_MAXIMUM_DEGRADED = 375;
  /**
   * Counter increments are passed as strings. ONE counts an occurrence, and ZERO adds a sample of
   * zero, so the sample still enters the total.
   */
  public static final String ZERO = "0";
  public static final String ONE = "1";

  /**
   * Written into every event-related data point. The two unknown values replace a null or empty
   * result from the mapping lookups.
   */
  private static final String DEFAULT_EVENT_FAMILY_NAME = "CLIENT_PLANE";
  private static final String DEFAULT_EVENT_PROVIDER_NAME = "WorkSpacesClient";
  private static final String UNKNOWN_EVENT_NAME = "WorkSpacesUnknownEventName";
  private static final String UNKNOWN_EVENT_MESSAGE = "WorkSpacesUnknownEventMessage";

  /**
   * Guards metricQueue between the methods that add to it and recordMetric. reset also holds it
   * while it publishes, flushes and resets.
   */
  private static final Object METRIC_EMIT_LOCK = new Object();

  /**
   * Set once by createOrGetInstance and never cleared in this class. Both accessors check it under
   * lock.
   */
  private static ForesterClient instance;

  private static final Object lock = new Object();

  /**
   * Holds events that received a data point and wait for recordMetric. An event is appended once
   * for each data point added to it, so the same event can appear here more than once.
   */
  private List<MetricEvent> metricQueue = new LinkedList<MetricEvent>();
  /**
   * Event lists keyed by operation or metric name. createMetricTemplates(String) replaces the list
   * under a key, so later lookups find only the newest set.
   */
  private Map<String, List<MetricEvent>> metricEventMap = new HashMap<String, List<MetricEvent>>();
  /**
   * Static, so the source picked by the constructor applies to every template built afterwards.
   */
  private static String metricSourceName = "Android";
  /**
   * The operation that the finish, error and timer-removal methods act on. Most of those paths
   * reset it to NONE.
   */
  private Operation currentOperation = Operation.NONE;
  /**
   * Host and host group become part of each event name, and the host group also decides whether
   * recording is skipped.
   */
  private String hostGroup = "REGISTERED";

  private MetricsFactory metricsFactory;

  private String host = "NOT";
  /**
   * Used in the org-based source and in the orgName data point while org names are included.
   */
  private String organization = "UNREGISTERED";
  private String instanceVersion = "";
  /**
   * Wall-clock bounds used only for the latency that the finish and error paths log.
   */
  private long reqStartTime;
  private long reqEndTime;
  private String logPath;
  private String workSpaceId = "";
  private String directoryId = "";

  /**
   * Set by startClientLoginSequence. endClientLoginSequence measures the total login time from
   * this value.
   */
  private long clientLoginSequenceStartTime;

  /**
   * Supplies the session id for each new event and keeps the number of log bytes already handled
   * by publishLogs.
   */
  ClientMetrics clientMetrics = new ClientMetrics();

  public static final Map<String, MetricsType> metricsMapping = new HashMap<String, MetricsType>() {{
    put("WORKSPACE_UNREACHABLE", MetricsType.WORKSPACES_UNREACHABLE);
  }};

  /**
   * Maps an operation or metric key to its event-name data point, and several keys share one name.
   * Keys missing here, such as the per-address socket keys or the saved-registration not-used
   * count, get the unknown event name.
   */
  public static final Map<String, String> eventNameMapping = new HashMap<String, String>() {{
    put(CLIENT_INSESSION_DISCONNECT, "SkyLight.Client.WorkspaceSessionDisconnectEvent");
    put(TX_ROUND_TRIP_TIME, "SkyLight.Client.WorkspaceInSessionLatencyEvent");
    put(CLIENT_TOTAL_LOGIN_TIME, "SkyLight.Client.WorkspaceConnectionLatencyEvent");
    put(Operation.REGISTRATION.toString(), "SkyLight.Client.WorkspaceRegisterEvent");
    put(Operation.HELLO.toString(), "SkyLight.Client.WorkspaceHelloEvent");
    put(Operation.DOMAIN_NOT_FOUND.toString(), "SkyLight.Client.WorkspaceDomainNotFoundEvent");
    put(Operation.WDLOGIN.toString(), "SkyLight.Client.WorkspaceWDLoginEvent");
    put(Operation.OAUTH.toString(), "SkyLight.Client.WorkspaceOAuthEvent");
    put(Operation.GET_RESOURCE_LIST.toString(), "SkyLight.Client.WorkspaceGetResourceListEvent");
    put(Operation.ALLOCATE_RESOURCE.toString(), "SkyLight.Client.WorkspaceAllocateResource");
    put(Operation.SESSION_PROVISION.toString(), "SkyLight.Client.WorkspaceSessionProvision");
    put(Operation.SSIG.toString(), "SkyLight.Client.WorkspaceSsig");
    put(Operation.STREAMING.toString(), "SkyLight.Client.WorkspaceStreaming");
    put(CLIENT_SUCCESS_COUNTER, "SkyLight.Client.WorkspaceClientEvent");
    put(CLIENT_FAILURE_COUNTER, "SkyLight.Client.WorkspaceClientEvent");
    put(HEALTH_CHECK, "SkyLight.Client.WorkspaceHealthCheckEvent");
    put(CLIENT_LAUNCH, "SkyLight.Client.Launch");
    put(SAVED_REGISTRATION_CLICK_COUNT, "SkyLight.Client.SavedRegistrationUseCount");
    put(SESSION_PROVISION_SOCKET_CONNECT_FAILURE_COUNT, "SkyLight.Client.SessionProvisionSocketConnectionTimeOutCount");
    put(SESSION_PROVISION_SOCKET_READ_TIMEOUT_COUNT, "SkyLight.Client.SessionProvisionSocketReadTimeOutCount");
    put(ALLOC_PENDING_COUNTER,"SkyLight.Client.WorkspaceClientEvent");
    put(ALLOC_PENDING_ELAPSED_TIME,"SkyLight.Client.WorkspaceConnectionLatencyEvent");
    put(Operation.NONE.toString(), "");
  }};


  /**
   * Parallel to eventNameMapping but without the two pending-allocation keys, so those events
   * carry the unknown message.
   */
  public static final Map<String, String> eventMessageMapping = new HashMap<String, String>() {{
    put(CLIENT_INSESSION_DISCONNECT, "WorkSpace disconnect successful");
    put(TX_ROUND_TRIP_TIME, "WorkSpace session active");
    put(CLIENT_TOTAL_LOGIN_TIME, "WorkSpace connection successful");
    put(Operation.REGISTRATION.toString(), "WorkSpace registration");
    put(Operation.HELLO.toString(), "WorkSpace ping to PCM service");
    put(Operation.DOMAIN_NOT_FOUND.toString(), "WorkSpace directory deleted or invalid registration code");
    put(Operation.WDLOGIN.toString(), "WorkSpace login page loading");
    put(Operation.OAUTH.toString(), "WorkSpace authentication");
    put(Operation.GET_RESOURCE_LIST.toString(), "WorkSpace resource list query");
    put(Operation.ALLOCATE_RESOURCE.toString(), "WorkSpace allocate resource");
    put(Operation.SESSION_PROVISION.toString(), "WorkSpace session provision");
    put(Operation.SSIG.toString(), "WorkSpace ssig");
    put(Operation.STREAMING.toString(), "WorkSpace streaming");
    put(CLIENT_SUCCESS_COUNTER, "WorkSpace client");
    put(CLIENT_FAILURE_COUNTER, "WorkSpace client");
    put(HEALTH_CHECK, "Workspace health check");
    put(CLIENT_LAUNCH, "WorkSpaces client launched");
    put(SAVED_REGISTRATION_CLICK_COUNT, "Saved registration used to login ");
    put(SESSION_PROVISION_SOCKET_CONNECT_FAILURE_COUNT, "Session provision socket connect operation");
    put(SESSION_PROVISION_SOCKET_READ_TIMEOUT_COUNT, "Session provision socket read operation");
    put(Operation.NONE.toString(), "");
  }};

  /**
   * Only a 200 response counts as a successful upload. Any other code throws in sendPostRequest,
   * and that can trigger a retry.
   */
  private static final int RESULT_OK = HttpsURLConnection.HTTP_OK;
  private static final String REQUEST_METHOD_POST = "POST";
  private static final String ACCEPT_PROPERTY = "Accept";
  private static final String CONTENT_TYPE_PROPERTY = "Content-Type";
  private static final String CONTENT_ENCODING_PROPERTY = "Content-Encoding";
  private static final String COOKIE_PROPERTY = "Cookie";
  private static final String CONTENT_ENCODING_GZIP = "gzip";
  private static final String ACCEPT_VALUE = "text/*, application/octet-stream";
  private static final String CONTENT_TYPE_GZIP = "application/x-gzip";
  private static final String SET_COOKIE_PROPERTY = "Set-Cookie";

  private static final String WORKSPACES_PROGRAM_NAME = "WorkSpaces";
  /**
   * Used in place of the host group, so each template set also records every metric under one name
   * that does not depend on the host group.
   */
  private static final String GLOBAL = "GLOBAL";
  /**
   * When true, data-point names get the reconnect prefix through resolveReconnectName.
   */
  private boolean isReconnectSequence = false;
  /**
   * Controls the orgName data point, the org-based sources, the directoryId data point, and the
   * cleanup in addCounterDataPointForAllMetrics.
   */
  private boolean includeOrgName = true;

  private static final String UNDERSCORE = "_";
  /**
   * Every counter in this class is added with a sample size of one.
   */
  private static final int DEFAULT_SAMPLE_SIZE = 1;
  private static final String HEALTH_CHECK = "healthCheck";
  private static final String CLIENT_SUCCESS_COUNTER = "clientSuccess";
  private static final String CLIENT_FAILURE_COUNTER = "clientFailure";
  private static final String ALLOC_PENDING_COUNTER = "allocPending";
  private static final String ALLOC_PENDING_ELAPSED_TIME = "allocPendingElapsedTime";
  private static final String CLIENT_LAUNCH = "ClientLaunch";
  // A log upload is tried this many times at most.
  private static final int POST_ATTEMPTS = 3;
  private static final String CLIENT_TOTAL_LOGIN_TIME = "clientTotalLoginTime";
  private static final String TX_ROUND_TRIP_TIME = "TxRoundTripTime";
  private static final String CLIENT_INSESSION_DISCONNECT = "inSessionDisconnects";
  private static final String SESSION_PROVISION_SOCKET_CONNECT_FAILURE_COUNT = "sessionProvisionSocketConnectFailureCount";
  private static final String SESSION_PROVISION_SOCKET_READ_TIMEOUT_COUNT = "sessionProvisionSocketReadTimeOutCount";
  private static final String SAVED_REGISTRATION_CLICK_COUNT = "savedRegistrationClickCount";
  private static final String SAVED_REGISTRATION_NOT_USED_COUNT = "savedRegistrationNotUsedCount";

  private static final String EVENT_NAME_KEY = "eventName";
  private static final String EVENT_MESSAGE_KEY = "eventMessage";
  private static final String EVENT_FAMILY_KEY = "eventFamily";
  private static final String WORKSPACE_ID_KEY = "workSpaceId";
  private static final String DIRECTORY_ID_KEY = "directoryId";
  private static final String EVENT_PROVIDER_KEY = "eventProvider";
  private static final String CLIENT_VERSION_KEY = "clientVersion";
  private static final String SESSION_ID = "sessionId";
  private static final String ORG_NAME_KEY = "orgName";

  /**
   * Host groups of regions for which metrics are not recorded.
   */
  private static final List<String> RESTRICTED_REGION = new ArrayList<String>(Arrays.asList(
          "PDT"));

  /**
   * Private, so only createOrGetInstance builds it. The source name is picked from the platform;
   * any other platform keeps the current static value, which starts as Android.
   */
  private ForesterClient(Context context) {
    metricsFactory = AndroidMetricsFactoryImpl.getInstance(context);
    Platform platform = PlatformUtil.getCurrentPlatform(context);
    switch (platform) {
      case ANDROID:
        metricSourceName = "Android";
        break;
      case CHROMEBOOK:
        metricSourceName = "ChromeClientPS";
        break;
      case CHROMEBOOK_ARC:
        metricSourceName = "ChromeClient";
        break;
      default:
        break;
    }
    clientMetrics.reset();
  }

  /**
   * Throws if createOrGetInstance has not run yet. The null check happens under lock, and the read
   * after it does not.
   */
  public static ForesterClient getInstance() {

    synchronized (lock) {
      if (instance == null) {
        throw new IllegalStateException(
            "No Forester Client instance. " +
                "Make sure you call createOrGetInstance() before this call");
      }
    }

    return instance;
  }

  /**
   * The Context is used only on the first call. Later calls return the existing instance and
   * ignore the argument.
   */
  public static ForesterClient createOrGetInstance(Context context) {
    synchronized (lock) {
      if (instance == null) {
        instance = new ForesterClient(context);
      }
    }

    return instance;
  }

  /**
   * Only records the start time. No event is created until the sequence ends.
   */
  public void startClientLoginSequence() {
    long now = System.currentTimeMillis();
    Log.i(TAG, String.format("Starting client login sequence. Time now is: %d", now));
    clientLoginSequenceStartTime = now;
  }

  /**
   * Called when streaming succeeds. It stores a fresh list under the login-time key and adds the
   * elapsed milliseconds as a timer to each event, which queues them; the caller flushes. A start
   * at 1000 and an end at 4500 give 3500.
   */
  private void endClientLoginSequence() {
    int elapsed = (int)(System.currentTimeMillis() - clientLoginSequenceStartTime);
    Log.i(TAG, String.format("Client login sequence complete. Time elapsed: %d", elapsed));

    try {
      this.createMetricTemplates(CLIENT_TOTAL_LOGIN_TIME);
      emitGivenTimerMetricForGivenOperation(CLIENT_TOTAL_LOGIN_TIME, CLIENT_TOTAL_LOGIN_TIME, elapsed, eventNameMapping.get(CLIENT_TOTAL_LOGIN_TIME), eventMessageMapping.get(CLIENT_TOTAL_LOGIN_TIME));
    }
    catch (MetricsException e) {
      Log.e(TAG, "Caught MetricsException trying to enqueue total login time metric.", e);
    }
  }

  /**
   * Looks up the list stored under the operation and passes it on. A missing key adds nothing.
   */
  private void emitGivenCounterMetricForGivenOperation(String operation, String metricName, MetricsType metricType, String incrementCount, int sampleSize) throws MetricsException {
    List<MetricEvent> currMetricEventList = metricEventMap.get(operation);
    emitGivenCounterMetricForGivenOperation(currMetricEventList, operation, metricName, metricType, incrementCount, sampleSize);
  }

  /**
   * Adds one counter to each event in the given list. The counter is named from metricName and the
   * result, and the event name and message are looked up by operation. A null list does nothing,
   * which lets in-session outcomes pass a list already removed from the map.
   */
  private void emitGivenCounterMetricForGivenOperation(List<MetricEvent> currMetricEventList, String operation, String metricName, MetricsType metricType, String incrementCount, int sampleSize) throws MetricsException {
    if (currMetricEventList != null) {
      for (MetricEvent event : currMetricEventList) {
        addCounterDataPoint(event, metricName, metricType,
                eventNameMapping.get(operation), eventMessageMapping.get(operation), false, incrementCount, sampleSize);
      }
    }
  }

  /**
   * Closes an operation's list: it stops each event's timer named after the operation, then adds
   * the counter, which queues the event. Does nothing if no list is stored under the key.
   */
  private void addCounterDataPointForAllMetrics(String operation, MetricsType metricType, String eventName, String eventMessage, String incrementCount, int sampleSize) throws MetricsException {
    List<MetricEvent> metricEventList = metricEventMap.get(operation);
    if (metricEventList != null) {
      // With org names off, lists built while they were on are cleaned up. The orgName value is
      // removed from every event, and events whose source equals the org-based source are dropped
      // from the list, so they never reach the queue.
      if (!includeOrgName) {
        String sourceNameWithOrg = metricSourceName + UNDERSCORE + getOrganization();
        Iterator<MetricEvent> iter = metricEventList.iterator();
        while (iter.hasNext()) {
          MetricEvent event = iter.next();
          event.removeString(ORG_NAME_KEY);
          if (sourceNameWithOrg.equals(event.getSource().toString())) {
            iter.remove();
          }
        }
      }
      for (MetricEvent event : metricEventList) {
        // The timer started in createMetricTemplates is stopped here, before the counter queues
        // the event.
        event.stopTimer(operation);
        addCounterDataPoint(event, operation, metricType, eventName, eventMessage, false, incrementCount, sampleSize);
      }
    }
  }

  /**
   * Unlike addCounterDataPointForAllMetrics, this does not stop the key's timers. The timer value
   * comes from the caller.
   */
  private void emitGivenTimerMetricForGivenOperation(String operation, String metricName, int currTimerDataPoint, String eventName, String eventMessage) throws MetricsException {
    List<MetricEvent> currMetricEventList = metricEventMap.get(operation);
    if (currMetricEventList != null) {
      for (MetricEvent event : currMetricEventList) {
        addTimerDataPoint(event, metricName, currTimerDataPoint, eventName, eventMessage, false);
      }
    }
  }

  /**
   * Builds new templates that are not stored in metricEventMap, so each call queues its own
   * separate set of events.
   */
  private void addTimerDataPointForAllMetrics(String operation, int currTimerDataPoint, String eventName, String eventMessage) throws MetricsException {
    List<MetricEvent> currMetricEventList = createMetricTemplates();
    if (currMetricEventList != null) {
      for (MetricEvent event : currMetricEventList) {
        addTimerDataPoint(event, operation, currTimerDataPoint, eventName, eventMessage, false);
      }
    }
  }

  /**
   * Emit Session provision socket connect metric in Forester
   * Will Emit SessionProvisionSocketConnectFailureCount, both overall and per remote address
   */
  public void emitSessionProvisionSocketConnectMetric(MetricsType metricsType,String remoteAddressIp){
    Log.i(TAG, "Session provision socket connection " + metricsType.toString());
    emitSocketCommunicationMetric(SESSION_PROVISION_SOCKET_CONNECT_FAILURE_COUNT,metricsType,remoteAddressIp);
  }

  /**
   * Emit Session provision socket read metric in Forester
   * Will Emit SessionProvisionSocketReadTimeOutCount, both overall and per remote address
   */

  public void emitSessionProvisionSocketReadMetric(MetricsType metricsType,String remoteAddressIp){
    Log.i(TAG, "Session provision socket read " + metricsType.toString());
    emitSocketCommunicationMetric(SESSION_PROVISION_SOCKET_READ_TIMEOUT_COUNT,metricsType,remoteAddressIp);
  }

  private void emitSocketCommunicationMetric(String operation,MetricsType metricsType,String remoteAddressIp){
    // Any result other than SUCCESS counts one, and SUCCESS adds zero. The metric goes out under
    // the plain key and under key_address, for example
    // sessionProvisionSocketReadTimeOutCount_10.0.0.5. The second key has no mapping entry, so its
    // events carry the unknown event name and message.
    String incrementCount = MetricsType.SUCCESS!=metricsType?ONE:ZERO;
    //Emit the metric without appending host,in this way we can find the aggregated result of session completed for all operation
    emitGiveOperationCountMetric(operation, MetricsType.BLANK,incrementCount,DEFAULT_SAMPLE_SIZE);
    //Emit the metric with appending host like :ip/dns to check the each failure distribution
    emitGiveOperationCountMetric(operation + UNDERSCORE +remoteAddressIp, MetricsType.BLANK,incrementCount,DEFAULT_SAMPLE_SIZE);
  }

  public void emitInSessionDisconnectEvent(){
    Log.i(TAG, "InSession disconnected");
    // Counts one disconnect, with SUCCESS as the result type. The events stay queued until the
    // next flush.
    emitGiveOperationCountMetric(CLIENT_INSESSION_DISCONNECT, MetricsType.SUCCESS,ONE,DEFAULT_SAMPLE_SIZE);
  }

  public void emitSavedRegistrationClickCountEvent(boolean savedRegistrationUsed){
    Log.i(TAG, "Saved registration used? "+ savedRegistrationUsed);
    // Counts one when the saved registration was used and zero otherwise, so every call adds a
    // sample.
    String incrementCount = savedRegistrationUsed?ONE:ZERO;
    emitGiveOperationCountMetric(SAVED_REGISTRATION_CLICK_COUNT, MetricsType.BLANK,incrementCount,DEFAULT_SAMPLE_SIZE);
  }

  public void emitSavedRegistrationNotClickCountEvent(boolean notUseCount){
    Log.i(TAG, "Saved registration not used? "+ notUseCount);
    // This key has no entry in either mapping, so its events carry the unknown event name and
    // message.
    String incrementCount = notUseCount?ONE:ZERO;
    emitGiveOperationCountMetric(SAVED_REGISTRATION_NOT_USED_COUNT, MetricsType.BLANK,incrementCount,DEFAULT_SAMPLE_SIZE);
  }

  /**
   * Registers a fresh list under allocPending first, so the counter always has events to land on.
   */
  public void emitAllocateResourcePendingEvent(MetricsType metricsType, String allocate_count){
    Log.i(TAG, "Alloc resource pending request - " +metricsType);
    try {
      this.createMetricTemplates(ALLOC_PENDING_COUNTER);
      // The counter is named from the pending key and metricsType. allocate_count is passed on
      // unchanged as the increment string.
      emitGivenCounterMetricForGivenOperation(ALLOC_PENDING_COUNTER, ALLOC_PENDING_COUNTER, metricsType, allocate_count,DEFAULT_SAMPLE_SIZE);
    } catch (MetricsException me) {
      Log.e(TAG, "Error adding allocate resource pending counter", me);
    }
  }

  /**
   * Same pattern as endClientLoginSequence, applied to the wait for a pending allocation. Nothing
   * is flushed here, so the events wait for the next recordMetric.
   */
  public void emitAllocateResourcePendingTimerEvent(int elapsed){
    Log.i(TAG, String.format("Pending allocate resource complete. Time elapsed: %d", elapsed));
    try {
      this.createMetricTemplates(ALLOC_PENDING_ELAPSED_TIME);
      emitGivenTimerMetricForGivenOperation(ALLOC_PENDING_ELAPSED_TIME, ALLOC_PENDING_ELAPSED_TIME,
              elapsed, eventNameMapping.get(ALLOC_PENDING_ELAPSED_TIME), eventMessageMapping.get(ALLOC_PENDING_ELAPSED_TIME));
    }
    catch (MetricsException e) {
      Log.e(TAG, "Caught MetricsException trying to enqueue pending resource allocation time metric.", e);
    }
  }

  /**
   * Emit a counter metric by given operation
   * @param operationName the name of operation
   * @param type the result type  of operation
   * @param incrementCount the number of count to be added to metric result
   * @param sampleSize the sample size of the data point
   */
  private void emitGiveOperationCountMetric(String operationName, MetricsType type, String incrementCount,int sampleSize) {
    // Stores a fresh list under the name, then stops its timers and adds the counter to each
    // event. Nothing is flushed here; of the callers in this class, only launchCounter flushes
    // afterwards.
    try {
      this.createMetricTemplates(operationName);
      addCounterDataPointForAllMetrics(operationName, type,
              eventNameMapping.get(operationName), eventMessageMapping.get(operationName),
              incrementCount,sampleSize);

    } catch (MetricsException e) {
      Log.e(TAG, String.format("Error adding %s success counter or stopping timer",operationName), e);
    }
  }

  private void startTimer() {
    reqStartTime = System.currentTimeMillis();
  }

  private void stopTimer() {
    reqEndTime = System.currentTimeMillis();
  }

  /**
   * The millisecond gap is cast to int. It is used only in log lines.
   */
  private int elapsed() { return (int) (reqEndTime - reqStartTime); }

  /**
   * Must run before the finish or error methods, because it sets the operation they act on, starts
   * the request timer, and stores the event list whose timers they stop or remove. A second call
   * for the same operation replaces the earlier list.
   */
  public void startOperation(Operation operation) {
    Log.d(TAG, String.format("Starting operation: %s", operation.toString()));
    this.currentOperation = operation;
    startTimer();

    try {
      this.createMetricTemplates(currentOperation.toString());
    } catch (MetricsException e) {
      Log.e(TAG, "Error creating metric event", e);
    }
  }

  private static String stringFromStream(InputStream is) {
    // read the whole stream into a string
    Scanner s = new Scanner(is).useDelimiter("\\A");
    // \A matches only at the start of input, so next returns the whole stream. An empty stream
    // gives an empty string.
    return s.hasNext() ? s.next() : "";
  }

  /**
   * Acts only while SSIG or STREAMING is current; for any other operation only the first flush
   * happens. Anything already queued is flushed before the outcome's events are added.
   */
  public void finishOperationWithSuccessAndLatency(Boolean success, int latency) {
    recordMetric();
    boolean isInSessionOperation = isInSessionOperation();

    try {
      if (isInSessionOperation) {
        Log.d(TAG, String.format(
                "Android with orgName: %s-- %s %s after %d ms",
                getOrganization(),
                currentOperation,
                success ? "succeeded" : "failed",
                latency));
        // Saved first because finishOperationWithSuccess resets currentOperation to NONE before
        // the latency is added.
        String operationName = currentOperation.toString();
        if (success) {
          finishOperationWithSuccess(MetricsType.SUCCESS);
          // The latency goes on a fresh template set rather than the operation's stored list, and
          // is recorded only on success.
          addTimerDataPointForAllMetrics(operationName, latency, eventNameMapping.get(operationName), eventMessageMapping.get(operationName));
        } else {
          finishOperationWithSuccess(MetricsType.FAILURE);
        }
        // Flushes the outcome and latency events that were just queued.
        recordMetric();
      }
    } catch (MetricsException e) {
      Log.e(TAG, "Error adding metric timer", e);
    }
  }

  /**
   * In-session operations skip the request-timer log, the timer removal, and the stored-list
   * counters in the finish and error paths; their outcomes are counted on separate event sets.
   */
  private boolean isInSessionOperation() {
    return currentOperation == Operation.SSIG|| currentOperation == Operation.STREAMING;
  }

  /**
   * Turns an underscore-separated message into camel case: DOMAIN_NOT_FOUND becomes
   * DomainNotFound. Each segment needs at least one character, because an empty segment, as
   * produced by an empty message or a doubled underscore, makes substring throw.
   */
  private String canonicalizeMessage(String message) {
    StringBuilder canonicalMessage = new StringBuilder();
    String[] strings = message.split(UNDERSCORE);
    for (String str : strings) {
      canonicalMessage.append(str.substring(0, 1));
      canonicalMessage.append(str.substring(1).toLowerCase(Locale.ENGLISH));
    }
    return canonicalMessage.toString();
  }

  /**
   * Adds an error counter to each event stored for the current operation, then flushes, uploads
   * the log tail, and clears the operation. The counter name joins the operation, the canonical
   * message and Error, so the message DOMAIN_NOT_FOUND gives a name ending in DomainNotFoundError.
   */
  public void errorOperationWithMessage(String errorMsg) {
    if (!isInSessionOperation()) {
      stopTimer();
      int latency = elapsed();
      Log.e(TAG, String.format("%s Failed after %d ms with message %s",
              currentOperation.toString(), latency, errorMsg));
    }
    // Drops the operation's timers, so a failed request leaves no latency data point.
    removeMetricsTimer();
    // call the metrics API
    String canonicalizedMessage = canonicalizeMessage(errorMsg);

    try {
      List<MetricEvent> currMetricEventList = this.metricEventMap.get(currentOperation.toString());
      // Without a stored list, for example when startOperation never ran for this operation, only
      // the flush and the upload happen.
      if (currMetricEventList != null) {
        for (MetricEvent event : currMetricEventList) {
          addCounterDataPointWithCustomMessage(event, currentOperation.toString(), eventNameMapping.get(currentOperation.toString()), eventMessageMapping.get(currentOperation.toString()), canonicalizedMessage);
        }
      }
    } catch (MetricsException e) {
      Log.e(TAG,
              String
                  .format("Could not post metric for operation %s with message %s.",
                              currentOperation.toString(), canonicalizedMessage), e);
    }
    recordMetric();
    publishLogs();

    currentOperation = Operation.NONE;
  }

  /**
   * Closes the current operation with the given result. Outside sessions, it logs the latency, and
   * on success it stops the stored timers and adds a counter. A successful stream also ends the
   * login sequence. Any other result removes timers, counts a client failure for FAILURE outside
   * HELLO, flushes and uploads logs.
   */
  public void finishOperationWithSuccess(MetricsType result) {
    if (this.currentOperation != Operation.NONE) {
      if (!isInSessionOperation()) {
        stopTimer();
        int latency = elapsed();
        Log.d(TAG, String.format("%s %s after %d ms",
                this.currentOperation.toString(),
                result == MetricsType.SUCCESS ? "succeeded" : "failed",
                latency));
      } else {
        try {
          String operationSuccess = String.format("%s%s", currentOperation.toString(), result.toString());
          // createMetricTemplates stores the list under the operation plus the result. Removing
          // the entry at once keeps these one-off lists out of the map, and the counter is added
          // straight to the returned list.
          List<MetricEvent> currMetricEventList = this.createMetricTemplates(operationSuccess);
          metricEventMap.remove(operationSuccess);
          emitGivenCounterMetricForGivenOperation(currMetricEventList, currentOperation.toString(), currentOperation.toString(), result, ONE, DEFAULT_SAMPLE_SIZE);
        } catch (MetricsException e) {
          Log.e(TAG,
                  String.format("Could not post metric for operation %s with message",
                      currentOperation.toString()), e);
        }
      }
      if (result == MetricsType.SUCCESS) {
        try {
          if (!isInSessionOperation()) {
            // Closes the list from startOperation: its timers are stopped and a success counter is
            // added.
            addCounterDataPointForAllMetrics(currentOperation.toString(), MetricsType.SUCCESS,
                    eventNameMapping.get(currentOperation.toString()),
                    eventMessageMapping.get(currentOperation.toString()),
                    ONE,DEFAULT_SAMPLE_SIZE);
          }
        } catch (Exception e) {
          Log.e(TAG, String.format("Error adding %s success counter or stopping timer", currentOperation), e);
        }
        // A successful stream ends the login sequence: one client success counter, the total login
        // time, then a flush.
        if (currentOperation == Operation.STREAMING) {
          try {
            createMetricTemplates(CLIENT_SUCCESS_COUNTER);
            emitGivenCounterMetricForGivenOperation(CLIENT_SUCCESS_COUNTER, CLIENT_SUCCESS_COUNTER, MetricsType.SUCCESS,ONE,DEFAULT_SAMPLE_SIZE);
            endClientLoginSequence();
            recordMetric();
          } catch (MetricsException e) {
            Log.e(TAG, "Error adding client success counter", e);
          }
        }
      } else {
        // Any result other than SUCCESS takes this branch, WARNING and BLANK included.
        removeMetricsTimer();
        try {
          // HELLO failures are left out of the client-wide failure count. With the client-success
          // key and a non-SUCCESS result, addCounterDataPoint names the data point clientFailure.
          if (result == MetricsType.FAILURE && currentOperation != Operation.HELLO) {
            createMetricTemplates(CLIENT_SUCCESS_COUNTER);
            emitGivenCounterMetricForGivenOperation(CLIENT_SUCCESS_COUNTER, CLIENT_SUCCESS_COUNTER, MetricsType.FAILURE,ONE,DEFAULT_SAMPLE_SIZE);
          }

          if (!isInSessionOperation()) {
            addCounterDataPointForAllMetrics(
                    currentOperation.toString(), result,
                    eventNameMapping.get(currentOperation.toString()),
                    eventMessageMapping.get(currentOperation.toString()),
                    ONE,DEFAULT_SAMPLE_SIZE);
          }
        } catch (MetricsException e) {
          Log.e(TAG, "Error adding client failure counter", e);
        }
        // Only this branch flushes and uploads logs. A success outside streaming leaves its events
        // queued for a later flush.
        recordMetric();
        publishLogs();
      }
    }

    // Runs on every call, including when no operation was active.
    this.currentOperation = Operation.NONE;
  }

  /**
   * Removes the timer named after the current operation from each of its stored events. In-session
   * operations keep theirs.
   */
  private void removeMetricsTimer() {
    if (!isInSessionOperation()) {
      Log.d(TAG, "remove the latency metrics for failed operation " + currentOperation.toString());
      List<MetricEvent> currMetricEventList = this.metricEventMap.get(currentOperation.toString());
      if (currMetricEventList != null) {
        for (MetricEvent event : currMetricEventList) {
          event.removeTimer(currentOperation.toString());
        }
      }
    }
  }

  /**
    * Removes metrics added to the queue.
    */
  private void clearMetricsQueue() {
    metricQueue.clear();
  }

  public String getHostGroup() {
    return hostGroup;
  }

  public void setHostGroup(String hostGroup) {
    // clear metrics queue when the region changed from the restricted region.
    if (isRestrictedRegion(getHostGroup())) {
      clearMetricsQueue();
    }

    this.hostGroup = hostGroup;
  }

  /**
   * Each sample goes on a fresh template set and is flushed at once, so every RTT sample becomes
   * its own set of recorded events.
   */
  public void aggregateCurrRtt(int currRtt) {
    Log.d(TAG, String.format("Aggregating new stats: rtt %d ms ", currRtt));
    try {
      addTimerDataPointForAllMetrics(TX_ROUND_TRIP_TIME, currRtt, eventNameMapping.get(TX_ROUND_TRIP_TIME), eventMessageMapping.get(TX_ROUND_TRIP_TIME));
      recordMetric();
    } catch (MetricsException e) {
      Log.e(TAG, "Error adding data point", e);
    }
  }

  public ClientMetrics getClientMetrics() {
    return clientMetrics;
  }

  public String getLogPath() {
    return logPath;
  }

  /**
   * publishLogs reads this path. Until it is set, new File(null) throws NullPointerException, and
   * publishLogs catches and logs it.
   */
  public void setLogPath(String logPath) {
    this.logPath = logPath;
  }

  public void setHost(String host) {
    // Read each time an event is built, so lists already stored keep their old names.
    this.host = host;
  }

  public String getHost() { return this.host; }

  public String getInstanceVersion() {
    return instanceVersion;
  }

  public void setInstanceVersion(String instanceVersion) {
    // Used in the version-based source and in the clientVersion data point of events built
    // afterwards.
    this.instanceVersion = instanceVersion;
  }

  public String getOrganization() {
    return organization;
  }

  public void setOrganization(String organization) {
    this.organization = organization;
  }

  public String getWorkSpaceId() {
    return workSpaceId;
  }

  public void setWorkSpaceId(String workSpaceId) {
    // Null or empty ids are ignored, so the last non-empty id stays in place.
    if (!TextUtils.isEmpty(workSpaceId)) {
      this.workSpaceId = workSpaceId;
    }
  }

  public String getDirectoryId() {
    return directoryId;
  }

  public void setDirectoryId(String directoryId) {
    // Unlike the workspace id, any value is stored here. An empty value only leaves out the data
    // point.
    this.directoryId = directoryId;
  }

  /**
   * Reset the ForesterClient: publishes remaining logs, records queued metrics and resets the client metrics.
   */
  public void reset() {
    //Need to publish if there has any remaining logs not reported before clean up
    synchronized (METRIC_EMIT_LOCK) {
      // recordMetric takes METRIC_EMIT_LOCK again. Java monitors are reentrant, so the nested lock
      // does not block.
      publishLogs();
      recordMetric();
      clientMetrics.reset();
    }
  }

  /**
   * Drains the whole queue in order and removes each event whether or not recordEvent records it.
   * Without a factory, nothing happens and the queue stays intact.
   */
  private void recordMetric() {
    if (metricsFactory != null) {
      Log.d(TAG, "start to emitting metrics");
      synchronized (METRIC_EMIT_LOCK) {
        Iterator<MetricEvent> itr = metricQueue.iterator();
        while (itr.hasNext()) {
          MetricEvent event = itr.next();
          recordEvent(event, Priority.HIGH);
          itr.remove();
        }
      }
    }
  }

  private void recordEvent(MetricEvent event, Priority priority) {
    // The host group is read at flush time, so the group current at the flush decides, not the
    // group that was current when the event was built.
    if (metricsFactory != null
        && doesMetricEventContainDataPoint(event)
        && !isRestrictedRegion(getHostGroup())) {
      metricsFactory.record(event, priority);
    }
  }

  private boolean isRestrictedRegion(String hostGroup) {
    // An exact, case-sensitive match against the restricted list.
    return RESTRICTED_REGION.contains(hostGroup);
  }

  /**
   * @param  event Metric event
   * @return true if event has one of more DataPoints.
   */
  private boolean doesMetricEventContainDataPoint(MetricEvent event) {
    return event != null && event.getAsDataPoints() != null && !event.getAsDataPoints().isEmpty();
  }

  /**
   * The event name joins the program name, the host and the given group with underscores; the
   * defaults give a name ending in _NOT_REGISTERED. Each event starts with the session id and
   * client version, plus orgName when org names are on and the organization is non-empty.
   */
  private MetricEvent createNewMetricEvent(String hostName, String source) throws MetricsException {
    MetricEvent metricEvent = metricsFactory.createConcurrentMetricEvent(String.format("%s_%s_%s", WORKSPACES_PROGRAM_NAME, getHost(), hostName), source);
    metricEvent.addDataPoint(new DataPoint(SESSION_ID, clientMetrics.getRequestId(), 1, DataPointType.DV ));
    metricEvent.addDataPoint(new DataPoint(CLIENT_VERSION_KEY, instanceVersion, 1, DataPointType.DV ));

    if (includeOrgName  && !TextUtils.isEmpty(getOrganization())) {
      metricEvent.addDataPoint(new DataPoint(ORG_NAME_KEY, getOrganization(), 1, DataPointType.DV ));
    }

    return metricEvent;
  }

  /**
   * Builds six events with org names on and four with them off: the plain source, source_version
   * and, when on, source_organization, each once for the host group and once for GLOBAL. With the
   * defaults, the org source is Android_UNREGISTERED.
   */
  private List<MetricEvent> createMetricTemplates() throws MetricsException {
    String sourceWithVersion = metricSourceName + UNDERSCORE + instanceVersion;
    String sourceWithOrg = metricSourceName + UNDERSCORE + getOrganization();

    // one event per host group and source, mirrored under GLOBAL
    MetricEvent defaultMetricEvent = createNewMetricEvent(getHostGroup(), metricSourceName);
    MetricEvent metricEventWithVersionName = createNewMetricEvent(getHostGroup(), sourceWithVersion);
    MetricEvent globalMetricEvent = createNewMetricEvent(GLOBAL, metricSourceName);
    MetricEvent globalMetricEventWithVersionName = createNewMetricEvent(GLOBAL, sourceWithVersion);
    List<MetricEvent> currMetricEventList = new ArrayList<MetricEvent>();
    currMetricEventList.add(defaultMetricEvent);
    currMetricEventList.add(metricEventWithVersionName);
    currMetricEventList.add(globalMetricEvent);
    currMetricEventList.add(globalMetricEventWithVersionName);
    if (includeOrgName) {
      MetricEvent metricEventWithOrgName = createNewMetricEvent(getHostGroup(), sourceWithOrg);
      currMetricEventList.add(metricEventWithOrgName);
      MetricEvent globalMetricEventWithOrgName = createNewMetricEvent(GLOBAL, sourceWithOrg);
      currMetricEventList.add(globalMetricEventWithOrgName);
    }

    return currMetricEventList;
  }

  /**
   * Replaces the map entry for the operation and starts a timer of that name on each event.
   * addCounterDataPointForAllMetrics later stops that timer, and removeMetricsTimer removes it.
   */
  private List<MetricEvent> createMetricTemplates(String operation) throws MetricsException {
    List<MetricEvent> currMetricEventList = this.createMetricTemplates();
    this.metricEventMap.put(operation, currMetricEventList);

    for (MetricEvent event : currMetricEventList) {
      event.startTimer(operation);
    }

    return currMetricEventList;
  }

  /**
   * The data point is named after the operation, with the reconnect prefix when active, has type
   * TI, and holds the integer as text. Every caller in this class passes false for
   * isDataAlreadyAdded, so each of their calls queues the event.
   */
  public void addTimerDataPoint(MetricEvent currentMetricEvent, String operation, int currTimerDataPoint, String eventName, String eventMessage, boolean isDataAlreadyAdded) throws MetricsException {
    operation = resolveReconnectName(operation);
    Log.d(TAG, String.format("Adding datapoint %s=%d ms", operation, currTimerDataPoint));
    DataPoint currentDataPoint = new DataPoint(operation, String.valueOf(currTimerDataPoint), 1,
            DataPointType.TI);
    currentMetricEvent.addDataPoint(currentDataPoint);
    addEventRelatedDataPoint(currentMetricEvent, eventName, eventMessage);
    addWorkSpaceRelatedDataPoint(currentMetricEvent);
    if (!isDataAlreadyAdded) {
      synchronized (METRIC_EMIT_LOCK) {
        metricQueue.add(currentMetricEvent);
      }
    }
  }

  /**
   * Adds a counter of one whose name joins the operation, the message and Error; operation X with
   * message DomainNotFound gives XDomainNotFoundError. The event is queued on every call.
   */
  private void addCounterDataPointWithCustomMessage(MetricEvent currentMetricEvent, String operation, String eventName, String eventMessage, String newMessage) throws MetricsException {
    operation = resolveReconnectName(operation);
    DataPoint currentDataPoint = new DataPoint(
            String.format("%s%s", operation, String.format("%sError", newMessage)),
            ONE, 1, DataPointType.CT);
    currentMetricEvent.addDataPoint(currentDataPoint);
    addEventRelatedDataPoint(currentMetricEvent, eventName, eventMessage);
    addWorkSpaceRelatedDataPoint(currentMetricEvent);
    synchronized (METRIC_EMIT_LOCK) {
      metricQueue.add(currentMetricEvent);
    }
  }

  private void addCounterDataPoint(MetricEvent currentMetricEvent, String operation, MetricsType result, String eventName, String eventMessage, boolean isDataAlreadyAdded,String incrementCount,int sampleSize) throws MetricsException {
    DataPoint currentDataPoint;
    // The client-success key is special: the result only picks the clientSuccess or clientFailure
    // name, and no result suffix is added.
    if (operation.equals(CLIENT_SUCCESS_COUNTER)) {
      if (result == MetricsType.SUCCESS) {
        String datapoint = resolveReconnectName(CLIENT_SUCCESS_COUNTER);
        currentDataPoint =
                new DataPoint(datapoint, incrementCount, sampleSize, DataPointType.CT);
      } else {
        String datapoint = resolveReconnectName(CLIENT_FAILURE_COUNTER);
        currentDataPoint =
                new DataPoint(datapoint, incrementCount, sampleSize, DataPointType.CT);
      }
    } else {
      // Other keys get the optional reconnect prefix and then the result's string. In a reconnect,
      // ClientLaunch becomes reconnectClientLaunch followed by that string.
      operation = resolveReconnectName(operation);
      currentDataPoint =
              new DataPoint(String.format("%s%s", operation, result.toString()),incrementCount, sampleSize,
                      DataPointType.CT);
    }
    currentMetricEvent.addDataPoint(currentDataPoint);
    addEventRelatedDataPoint(currentMetricEvent, eventName, eventMessage);
    addWorkSpaceRelatedDataPoint(currentMetricEvent);
    if (!isDataAlreadyAdded) {
      synchronized (METRIC_EMIT_LOCK) {
        metricQueue.add(currentMetricEvent);
      }
    }
  }

  private void addWorkSpaceRelatedDataPoint(MetricEvent currentMetricEvent) throws MetricsException {
    // directoryId is added only while org names are included. workSpaceId is added whenever it is
    // set.
    if (!TextUtils.isEmpty(directoryId) && includeOrgName) {
      DataPoint dataPoint = new DataPoint(DIRECTORY_ID_KEY, directoryId, 1, DataPointType.DV);
      currentMetricEvent.addDataPoint(dataPoint);
    }
    if (!TextUtils.isEmpty(workSpaceId)) {
      DataPoint dataPoint = new DataPoint(WORKSPACE_ID_KEY, workSpaceId, 1, DataPointType.DV);
      currentMetricEvent.addDataPoint(dataPoint);
    }
  }

  /**
   * Each data point added to an event also adds these four descriptive values to it again.
   */
  private void addEventRelatedDataPoint(MetricEvent currentMetricEvent, String eventName, String eventMessage) throws MetricsException {
    String eventNameWithDefaultValue = TextUtils.isEmpty(eventName) ? UNKNOWN_EVENT_NAME : eventName;
    String eventMessageWithDefaultValue = TextUtils.isEmpty(eventMessage) ? UNKNOWN_EVENT_MESSAGE : eventMessage;

    DataPoint eventFamilyValue = new DataPoint(
            EVENT_FAMILY_KEY, DEFAULT_EVENT_FAMILY_NAME, 1, DataPointType.DV);
    currentMetricEvent.addDataPoint(eventFamilyValue);
    DataPoint eventProviderValue = new DataPoint(
            EVENT_PROVIDER_KEY, DEFAULT_EVENT_PROVIDER_NAME, 1, DataPointType.DV);
    currentMetricEvent.addDataPoint(eventProviderValue);
    DataPoint eventNameValue = new DataPoint(
            EVENT_NAME_KEY, eventNameWithDefaultValue, 1, DataPointType.DV);
    currentMetricEvent.addDataPoint(eventNameValue);
    DataPoint eventMessageValue = new DataPoint(
            EVENT_MESSAGE_KEY, eventMessageWithDefaultValue, 1, DataPointType.DV);
    currentMetricEvent.addDataPoint(eventMessageValue);
  }

  /**
   * Registers a fresh list under ClientLaunch and adds the counter to it. The queue is flushed even
   * if that fails.
   */
  public void launchCounter() {
    try {
      this.createMetricTemplates(CLIENT_LAUNCH);
      addCounterDataPointForAllMetrics(CLIENT_LAUNCH, MetricsType.BLANK,
              eventNameMapping.get(CLIENT_LAUNCH),
              eventMessageMapping.get(CLIENT_LAUNCH),
              ONE,DEFAULT_SAMPLE_SIZE);
    } catch (Exception e) {
      Log.e(TAG, "Exception occurred when adding launch counter datapoint");
    }
    recordMetric();
  }

  /**
   * Data-point names go through here, so the reconnect flag as it stands when a point is added
   * decides the prefix.
   */
  private String resolveReconnectName(String name) {

    return isReconnectSequence ? reconnectName(name) : name;
  }

  public void emitHealthCheckMetric(boolean isHealthy, String error, float latency) {
    // Nothing is emitted when error is null or empty, so even a healthy check is recorded only
    // with a non-empty error string.
    if (!TextUtils.isEmpty(error)) {
      MetricsType healthMetrics = MetricsType.SUCCESS;
      String operation = HEALTH_CHECK;
      boolean emitLatency = isHealthy;
      if (!isHealthy) {
        // Unhealthy checks append the error to the name, as in healthCheckRTT. Event name and
        // message still come from the plain health-check key.
        operation = String.format("%s%s", HEALTH_CHECK, error);
        if (error.equals("RTT")) {
          // Example: latency 250 gives WARNING, and 150 or 400 give FAILURE. Either way the
          // latency is recorded below.
          if (latency > RTT_MAXIMUM_HEALTHY && latency < RTT_MAXIMUM_DEGRADED) {
            healthMetrics = MetricsType.WARNING;
          } else {
            healthMetrics = MetricsType.FAILURE;
          }
          emitLatency = true;
        } else if (error.equals("Internet") || error.equals("LocalNetwork")) {
          // Internet and LocalNetwork problems count as ERROR, and any other error text counts as
          // FAILURE.
          healthMetrics = MetricsType.ERROR;
        } else {
          healthMetrics = MetricsType.FAILURE;
        }
      }
      Log.d(TAG, String.format("Emitting health check metric: %s, %s", operation, healthMetrics.toString()));
      try {
        // A fresh list is registered under this operation name for the counter. The latency timer
        // always uses fresh templates.
        this.createMetricTemplates(operation);
        addCounterDataPointForAllMetrics(operation, healthMetrics,
                eventNameMapping.get(HEALTH_CHECK),
                eventMessageMapping.get(HEALTH_CHECK),
                ONE,DEFAULT_SAMPLE_SIZE);
        if (emitLatency) {
          addTimerDataPointForAllMetrics(operation, (int)latency, eventNameMapping.get(HEALTH_CHECK), eventMessageMapping.get(HEALTH_CHECK));
        }
      } catch (Exception e) {
        Log.e(TAG, "Exception occurred when adding health check metric", e);
      }
    }
  }

  /**
   * Uploads only the bytes added since the last call. With 3000 bytes stored and a 5000-byte file,
   * bytes 3000 to 4999 are sent. A file shorter than the stored size, or a stored size of zero,
   * sends the whole file. Any failure is logged and swallowed.
   */
  public void publishLogs() {
    try {
      File file = new File(getLogPath());
      Log.d(TAG, String.format("Publishing log at path %s", file.getAbsolutePath()));
      byte[] fileContent = readFile(file);
      Log.d(TAG, String.format("Log file size %d bytes", fileContent.length));
      int logSize = clientMetrics.getLogSize();
      Log.d(TAG, String.format("Current log size %d bytes", logSize));
      if (fileContent.length < logSize) {
        // log rotated
        logSize = 0;
      }
      // set it before compression
      clientMetrics.setLogSize(fileContent.length);
      if (logSize > 0) {
        // more to append
        int logSizeDiff = fileContent.length - logSize;
        // If the file has not grown, the chunk is empty, and an empty gzip stream is still posted.
        byte[] newContent = new byte[logSizeDiff];
        System.arraycopy(fileContent, logSize, newContent, 0, logSizeDiff);
        fileContent = newContent;
        Log.d(TAG, String.format("Log data chunk that will be published before compression %d bytes", fileContent.length));
      }
      // The size was stored before this call, and the upload runs in the background, so a chunk
      // whose upload fails on every attempt is not sent again.
      compressAndPostData(fileContent);
    } catch (IOException ioe) {
      Log.e(TAG, "Error reading log file", ioe);
    } catch (Exception e) {
      Log.e(TAG, "Error publishing log file", e);
    }
  }

  private void compressAndPostData(byte[] postData) throws IOException {
    Log.d(TAG, String.format("POST data before compression %d bytes", postData.length));
    byte[] compressedData = gzipDeflate(postData);
    Log.d(TAG, String.format("POST data after compression %d bytes", compressedData.length));
    // Date and time are formatted separately so the path can hold a literal T between them. The
    // path ends at the minute, so uploads in the same minute share a path.
    SimpleDateFormat sdfDate = new SimpleDateFormat();
    sdfDate.applyPattern("yyyy-MM-dd");
    SimpleDateFormat sdfTime = new SimpleDateFormat();
    sdfTime.applyPattern("HH:mm");
    // The URL names the time in UTC.
    sdfDate.setTimeZone(TimeZone.getTimeZone("UTC"));
    sdfTime.setTimeZone(TimeZone.getTimeZone("UTC"));
    Date now = new Date();
    String postURL =
        String.format("https://crash-reports.example/1/workspaces-client-crash-dumps/1/OP/%sT%sZ", sdfDate.format(now), sdfTime.format(now));
    Log.d(TAG, String.format("Publishing compressed data to %s", postURL));
    // Returns at once; compression happened above on the calling thread, and the network work runs
    // in an AsyncTask.
    startAsyncPostRequestTask(postURL, compressedData, POST_ATTEMPTS);
  }

  /**
   * close() writes the gzip trailer into the byte stream and releases the deflater, so the bytes
   * returned form a complete gzip member.
   */
  private byte[] gzipDeflate(byte[] source) throws IOException {
    ByteArrayOutputStream bas = new ByteArrayOutputStream();
    GZIPOutputStream gzip = new GZIPOutputStream(bas);
    gzip.write(source);
    gzip.close();
    return bas.toByteArray();
  }

  /**
   * Reads the whole file in one go. A size of 2^31 bytes or more does not fit an int, so
   * 3,000,000,000 casts to a different value and throws before any allocation.
   */
  public byte[] readFile(File f) throws IOException {
    RandomAccessFile file = new RandomAccessFile(f, "r");
    try {
      long longlength = file.length();
      int length = (int) longlength;
      if (length != longlength)
        throw new IOException("File size >= 2 GB");
      byte[] data = new byte[length];
      file.readFully(data);
      return data;
    } finally {
      // The file is closed even when the size check or the read throws.
      file.close();
    }
  }

  /**
   * On any exception, while attempts are left, the background thread sleeps 10 s and then starts a
   * fresh task with the same URL and payload. Each retry is a new AsyncTask, and the failed task
   * returns the exception object as its result.
   */
  private void startAsyncPostRequestTask(final String postURL, final byte[] data, final int attemptsLeft) {
    // With the default serial executor that execute uses on current Android, a retry queued from
    // inside this task starts only after this task returns.
    new AsyncTask<Object, Void, Object>() {
      protected Object doInBackground(Object... params) {
        try {
          return sendPostRequest((String) params[0], (byte[]) params[1]);
        } catch (Exception e) {
          Log.e(TAG, String.format("Error sending post request %s, %d attempts left.", e.toString(), attemptsLeft - 1));
          // With three attempts, the upload is tried once and retried at most twice. An
          // interrupted sleep still goes on to the retry.
          if (attemptsLeft > 1) {
            try {
              Thread.sleep(10000);
            } catch (InterruptedException ie) {
              Log.e(TAG, "Sleep interrupted", ie);
            }
            ForesterClient.this.startAsyncPostRequestTask(
                    (String) params[0], (byte[]) params[1], attemptsLeft - 1);
          }
          return e;
        }
      }
    }.execute(postURL, data);
  }

  /**
   * Posts the gzip bytes with gzip headers and the cookie held for this URL, and returns the
   * response body. It throws on an I/O error or any non-200 code, after disconnecting, which lets
   * the caller retry.
   */
  private String sendPostRequest(String requestURL, byte[] data) throws Exception {
    URL url;
    HttpsURLConnection urlConnection;
    BufferedInputStream in = null;
    String resultString = "";

    url = new URL(requestURL);

    urlConnection = (HttpsURLConnection) url.openConnection();

    urlConnection.setDoOutput(true);
    // Set Request type to post.
    urlConnection.setRequestMethod(REQUEST_METHOD_POST);
    // Set the accept property
    urlConnection.setRequestProperty(ACCEPT_PROPERTY, ACCEPT_VALUE);

    urlConnection.setRequestProperty(CONTENT_TYPE_PROPERTY, CONTENT_TYPE_GZIP);

    urlConnection.setRequestProperty(CONTENT_ENCODING_PROPERTY, CONTENT_ENCODING_GZIP);

    // Disable cache
    urlConnection.setUseCaches(false);

    // Add the cookie to the POST request
    String cookie = CookieManager.getInstance().getCookie(requestURL);
    // The cookie comes from the WebView cookie store for the same URL, so it is shared with any
    // WebView content for that URL.
    urlConnection.setRequestProperty(COOKIE_PROPERTY, cookie);

    // Post request
    int responseCode;
    try {
      // try-with-resources closes the request body before the response code is read.
      try (OutputStream out = urlConnection.getOutputStream()) {
        out.write(data);
      }
      // Check that we have a 200 response code
      responseCode = urlConnection.getResponseCode();
    } catch (IOException e) {
      urlConnection.disconnect();
      throw e;
    }

    if (responseCode != RESULT_OK) {
      // Close the connection
      urlConnection.disconnect();
      throw new Exception(String.format("POST error: %s / %s / %s", requestURL, responseCode, urlConnection.getResponseMessage()));
    }

    // Parse the result and update the cookie
    cookie = urlConnection.getHeaderField(SET_COOKIE_PROPERTY);
    // If there is no cookie than set empty cookie
    cookie = (cookie == null) ? "" : cookie;

    // Stores any Set-Cookie value, or an empty one, for the next upload, and sync pushes it to
    // persistent storage.
    CookieManager.getInstance().setCookie(requestURL, cookie);
    CookieSyncManager.getInstance().sync();

    try {
      // get the input stream of the response
      in = new BufferedInputStream(urlConnection.getInputStream());

      // The body is read only for the log line, and the connection and stream are closed in
      // finally.
      resultString = stringFromStream(in);
      Log.d(TAG, String.format("Success sending post request %s:%s", requestURL,
          resultString));
    } finally {
      // Close the connection.
      urlConnection.disconnect();

      if (in != null) {
        in.close();
      }
    }

    return resultString;
  }

  /**
   * Affects only data-point names built after the change.
   */
  public void setIsReconnect(boolean isReconnect) {
    this.isReconnectSequence = isReconnect;
  }

  /**
   * Takes effect on templates built afterwards, and on the cleanup the next time
   * addCounterDataPointForAllMetrics runs.
   */
  public void setIncludeOrgName(boolean includeOrgName) {
    this.includeOrgName = includeOrgName;
  }

  /**
   * Case-sensitive substring checks: names containing register, WDLogin or healthCheck keep their
   * names during a reconnect.
   */
  private boolean shouldPrefix(String name) {
    return !name.contains("register")
        && !name.contains("WDLogin")
        && !name.contains(HEALTH_CHECK);
  }

  /**
   * Capitalises the first letter behind the prefix, so TxRoundTripTime becomes
   * reconnectTxRoundTripTime and clientSuccess becomes reconnectClientSuccess. Empty or null names
   * are returned unchanged.
   */
  private String reconnectName(String name) {
    return !TextUtils.isEmpty(name) && shouldPrefix(name)
        ? "reconnect" + name.substring(0, 1).toUpperCase(Locale.ENGLISH) + name.substring(1)
        : name;
  }

}
