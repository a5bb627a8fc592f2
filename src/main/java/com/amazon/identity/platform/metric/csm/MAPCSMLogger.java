/*
 * Times how long an authentication web page takes to load by recording CSM transitions, one open
 * at a time, held in mCSMTransition. handleOnCreate opens a transition backdated to the start time
 * carried by the intent and marks activity creation. handlePageStarted opens an intra-page
 * transition if none is open, marks page start and tags the page type. handlePageFinished
 * optionally reads a request id from the page through JavaScript, then stops and sends the
 * transition. The weblab treatment is re-read on every start; only T1 or T3 create a transition,
 * and every helper does nothing while mCSMTransition is null.
 */
package com.amazon.identity.platform.metric.csm;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.amazon.identity.auth.device.endpoint.OpenIdRequest;
import com.amazon.identity.auth.device.utils.MAPLog;
import com.amazon.identity.platform.weblab.Weblab;

/**
 * Class responsible for logging CSM transition metrics
 */
public class MAPCSMLogger {
    private final static String TAG = MAPCSMLogger.class.getName();
    private static final String PAGE_TYPE = "AuthenticationPortalNative";
    private static final String SIGNIN_SUBPAGETYPE = "SignIn";
    private static final String REGISTER_SUBPAGETYPE = "Register";
    private static final String ACTIVITY_START_TIME = "activity_start_time";
    // CSM Attributes and Mark constants
    private static final String ATTRIBUTE_TRANSITION_SUBTYPE = "transition.subType";
    private static final String ATTRIBUTE_PAGETYPE = "pageType";
    private static final String ATTRIBUTE_SUBPAGETYPE = "subPageType";
    private static final String MARKER_ACTIVITY_CREATED = "activityOnCreate";
    private static final String MARKER_WEBVIEW_PAGE_STARTED = "webviewOnPageStarted";
    private static final String FIRST_VIEW = "first-view";
    private static final String INTRAPAGE_TRANSITION = "intrapage-transition";
    // CSM TAGS
    private static final String TAG_INTENT_CLICK_TIME = "intent_click_time";
    private static final String TAG_ON_CREATE_CLICK_TIME = "on_create_click_time";
    private static final String TAG_ON_PAGE_STARTED_CLICK_TIME = "on_page_started_click_time";
    private final Context mContextTransition;
    /**
     * Null means no transition is open; it is cleared after sending, or when the page type is
     * neither sign-in nor register.
     */
    private MAPCSMTransition mCSMTransition;
    // Weblab Treatment
    private Weblab.Treatment mTreatment;

    public MAPCSMLogger(final Context contextTransition) {
        mContextTransition = contextTransition;
    }

    /**
     * Starts Transition and marks First Mark as activityOnCreate.
     */
    public void handleOnCreate(final Intent intent) {
        startTransition(intent);
        mark(MARKER_ACTIVITY_CREATED);
        setTransitionSubType(FIRST_VIEW);
    }

    /**
     * Starts Transition if not already started for intra-page navigation and marks second Mark as
     * webviewOnPageStarted.
     */
    public void handlePageStarted(final String url, final OpenIdRequest.REQUEST_TYPE requestType) {
        // A page load with no open transition is a navigation inside the web view rather than a
        // fresh activity, so it gets its own transition.
        if (!hasTransitionStarted()) {
            handleIntraPage();
        }

        mark(MARKER_WEBVIEW_PAGE_STARTED);
        setPageType(url, requestType);
    }

    private void handleIntraPage() {
        // A wall-clock start time above zero makes startTransition use the timed factory method.
        startTransition(System.currentTimeMillis()); // pass on_page_started_click_time
        setTransitionSubType(INTRAPAGE_TRANSITION);
        addTag(TAG_ON_PAGE_STARTED_CLICK_TIME);
    }

    /**
     * Records RID and Stops the Transition and sends the data.
     */
    public void handlePageFinished(final WebView view) {
        // For KitKat and above Android versions, capture rid before stopping the transition.
        if (isRequestIdLoggingEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Request ids are only read under treatment T3, and only on Android versions where
            // evaluateJavascript exists. The script returns an empty string when the page has no
            // ue.rid.
            view.evaluateJavascript("(function() { return ue && ue.rid ? ue.rid : \"\"; })()",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(final String rid) {
                            if (!TextUtils.isEmpty(rid)) {
                                // evaluateJavascript passes the result JSON-encoded, so a string
                                // arrives wrapped in quotes; for example "\"ABC123\"" becomes
                                // ABC123.
                                setRequestId(rid.substring(1, rid.length() - 1));
                            }
                            // Stopping inside the callback makes sure the request id is attached
                            // before the data is sent. Stopping right after evaluateJavascript
                            // would send before the id arrives.
                            stopTransition();
                        }
                    });
        } else {
            stopTransition();
        }
    }

    private void startTransition(final Intent intent) {
        final long currentElapsedRealTime = SystemClock.elapsedRealtime();
        // This is the time elapsed since the activity was started. If the extra is missing, the
        // default equals the current time, so the result is 0. Example: elapsed realtime 10,000
        // and extra 9,200 give 800 ms.
        final long modifiedStartTime =
                currentElapsedRealTime - intent.getLongExtra(ACTIVITY_START_TIME, currentElapsedRealTime);
        // Moves the start back by the elapsed time on the wall clock, so the transition covers the
        // time before onCreate.
        final long transitionStartTime = System.currentTimeMillis() - modifiedStartTime;

        startTransition(transitionStartTime);
        addStartTagBasedOnElapsedTime(modifiedStartTime);
    }

    private void startTransition(final long startTime) {
        // Reading the treatment also records a weblab trigger, and it happens on every start, even
        // when logging stays disabled.
        setupWeblabTreatment();

        if (isCSMLoggerEnabled()) {
            // A start time of zero or less falls back to the factory's method that takes no start
            // time.
            if (startTime > 0) {
                mCSMTransition =
                        MAPCSMTransitionFactoryProvider.getInstance()
                                .getMAPCSMTransitionFactory().getMAPCSMTransitionFactory(startTime);
            } else {
                mCSMTransition =
                        MAPCSMTransitionFactoryProvider.getInstance()
                                .getMAPCSMTransitionFactory().getMAPCSMTransitionFactory();
            }
            // The tag records the weblab name and the active treatment, so the metrics can be
            // split by treatment.
            addTag(Weblab.MAP_MSHOP_ANDROID_CSM_METRICS.getName() + "_" + mTreatment.toString());
        }
    }

    private void stopTransition() {
        if (mCSMTransition != null) {
            MAPLog.d(TAG, "Stopping the transition and sending the data");
            mCSMTransition.stopTransition(mContextTransition);
            // Clearing the field makes a repeated stop send nothing more. It also makes the next
            // page start open a new intra-page transition.
            mCSMTransition = null;
        }
    }

    private boolean hasTransitionStarted() {
        return mCSMTransition != null;
    }

    private long mark(final String mark) {
        // Returns 0 when no transition is open.
        long callTime = 0;
        if (mCSMTransition != null) {
            callTime = mCSMTransition.mark(mark);
        }
        return callTime;
    }

    private void setTransitionSubType(final String subTransitionType) {
        if (mCSMTransition != null) {
            mCSMTransition.addAttribute(ATTRIBUTE_TRANSITION_SUBTYPE, subTransitionType);
        }
    }

    private void setRequestId(final String rid) {
        if (mCSMTransition != null) {
            mCSMTransition.setRequestId(rid);
        }
    }

    private void setPageType(final String url, final OpenIdRequest.REQUEST_TYPE requestType) {
        if (mCSMTransition != null) {
            // A sign-in or register path in the URL overrides the request type passed in.
            final OpenIdRequest.REQUEST_TYPE type = getRequestTypeFromUrl(url, requestType);
            mCSMTransition.addAttribute(ATTRIBUTE_PAGETYPE, PAGE_TYPE);
            switch (type) {
                case SIGN_IN:
                    mCSMTransition.addAttribute(ATTRIBUTE_SUBPAGETYPE, SIGNIN_SUBPAGETYPE);
                    break;
                case REGISTER:
                    mCSMTransition.addAttribute(ATTRIBUTE_SUBPAGETYPE, REGISTER_SUBPAGETYPE);
                    break;
                default:
                    // Any other page type drops the open transition without stopping it, so
                    // nothing is sent for that page.
                    mCSMTransition = null;
            }
        }
    }

    private OpenIdRequest.REQUEST_TYPE getRequestTypeFromUrl(final String url,
            final OpenIdRequest.REQUEST_TYPE requestType) {
        OpenIdRequest.REQUEST_TYPE newType = requestType;
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("/ap/signin")) {
                newType = OpenIdRequest.REQUEST_TYPE.SIGN_IN;
            } else if (url.contains("/ap/register")) {
                newType = OpenIdRequest.REQUEST_TYPE.REGISTER;
            }
        }
        return newType;
    }

    private void setupWeblabTreatment() {
        mTreatment = Weblab.MAP_MSHOP_ANDROID_CSM_METRICS.getTreatmentAndRecordTrigger();
    }

    private boolean isCSMLoggerEnabled() {
        // T1 turns on transition logging only; T3 also turns on request id capture.
        return mTreatment == Weblab.Treatment.T1 || mTreatment == Weblab.Treatment.T3;
    }

    private boolean isRequestIdLoggingEnabled() {
        return mTreatment == Weblab.Treatment.T3;
    }

    private void addTag(final String tag) {
        if (mCSMTransition != null) {
            mCSMTransition.addTag(tag);
        }
    }

    private void addStartTagBasedOnElapsedTime(final long elapsedTime) {
        // Zero elapsed time means the intent carried no start time, so the click time is taken at onCreate.
        if (elapsedTime == 0) {
            addTag(TAG_ON_CREATE_CLICK_TIME);
        } else {
            addTag(TAG_INTENT_CLICK_TIME);
        }
    }
}
