/*
 * Drives the screens shown before a session starts: registration-code entry, the web sign-in page,
 * the reconnect screen and the workspace restoration panel, then hands a provisioned session to
 * InSessionActivity. AuthManager runs each API step and reports back through the AuthListener
 * callbacks here, each of which either starts the next step or routes the failure through
 * onPresessionErrorResponse. State is split between fields such as mIsSignInFinished,
 * mShowingRegistration and mReconnectFeatureEnabled and values in Preferences (current code,
 * organization, endpoint, cached sign-in URL), and reload() reads both to pick the screen. A
 * normal sign-in makes two hello calls, one for the sign-in page URL and one after the web view
 * returns an auth code, and mIsSignInFinished tells onHelloResponse which one it is handling.
 * Metrics go through the ForesterClient singleton, and a connectivity receiver feeds the
 * connection health check between onResume and onPause.
 */
package com.amazon.workspaces.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.amazon.workspaces.R;
import com.amazon.workspaces.adapters.SavedRegistrationsAdapter;
import com.amazon.workspaces.application.WorkspacesApplication;
import com.amazon.workspaces.authflow.auth.AuthListener;
import com.amazon.workspaces.authflow.auth.AuthManager;
import com.amazon.workspaces.authflow.auth.AuthWebView;
import com.amazon.workspaces.authflow.auth.AuthenticationResponse;
import com.amazon.workspaces.authflow.auth.Client;
import com.amazon.workspaces.authflow.auth.Desktop;
import com.amazon.workspaces.authflow.auth.HelloResponse;
import com.amazon.workspaces.authflow.auth.Resource;
import com.amazon.workspaces.cobranding.CobrandingAssetsManager;
import com.amazon.workspaces.common.utils.CommonUtils;
import com.amazon.workspaces.configuration.screen.WorkspacesScreenConfigurationUtil;
import com.amazon.workspaces.connection.WorkspacesNetworkManager;
import com.amazon.workspaces.connection.endpoint.ConnectionEndpoint;
import com.amazon.workspaces.connection.healthcheck.ConnectionStatus;
import com.amazon.workspaces.connection.healthcheck.WorkspacesConnectionHealthCheckController;
import com.amazon.workspaces.connection.healthcheck.WorkspacesConnectionHealthCheckManager;
import com.amazon.workspaces.exception.DeviceAuthNotSupportedException;
import com.amazon.workspaces.exception.DomainNotFoundException;
import com.amazon.workspaces.exception.NoWorkspaceErrorException;
import com.amazon.workspaces.exception.SessionProvisioningUnsuccessfulException;
import com.amazon.workspaces.exception.WorkspacesProxy403ErrorException;
import com.amazon.workspaces.exception.WorkspacesProxyErrorException;
import com.amazon.workspaces.forester.ForesterClient;
import com.amazon.workspaces.forester.MetricsType;
import com.amazon.workspaces.forester.Operation;
import com.amazon.workspaces.model.SavedRegistration;
import com.amazon.workspaces.model.SavedRegistrationBag;
import com.amazon.workspaces.model.ToClientVariableInfo;
import com.amazon.workspaces.reconnect.CredentialSet;
import com.amazon.workspaces.reconnect.ReconnectUtil;
import com.amazon.workspaces.sessionmetrics.InsessionMetricsManager;
import com.amazon.workspaces.uri.context.UriContext;
import com.amazon.workspaces.util.ActivityUtil;
import com.amazon.workspaces.util.CobrandingFileUtil;
import com.amazon.workspaces.util.ErrorCodeUtil;
import com.amazon.workspaces.util.FeatureUtil;
import com.amazon.workspaces.util.FeatureUtilListener;
import com.amazon.workspaces.util.Preferences;
import com.amazon.workspaces.util.UserNameCache;
import com.amazon.workspaces.util.WorkspaceStateInfo;
import com.amazon.workspaces.util.WorkspaceStateInfo.HealthState;
import com.amazon.workspaces.util.WorkspaceStateInfo.ProvisionState;
import com.amazon.workspaces.util.WorkspaceStateInfo.ResourceState;
import com.amazon.workspaces.util.WorkspaceStateInfo.WorkspaceState;
import com.amazon.workspaces.view.listeners.AlertDialogDismissListener;
import com.amazon.workspaces.view.listeners.DeleteRegistrationsDialogDismissListener;
import com.amazon.workspaces.view.listeners.RegistrationDeleteClickListener;
import com.amazon.workspaces.view.listeners.RegistrationsDeleteClickListener;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.PatternSyntaxException;

/**
 * Workspaces for Android's Presession Screen: registration, sign-in and reconnect before a session is launched.
 * <p>
 * Flow: <br>
 * Hello API -> sign-in page -> Hello API -> Authenticate API -> GetResourceList API -> AllocateResource API -> ProvisionSession API
 * </p>
 */
public class PresessionActivity extends Activity implements AuthListener, FeatureUtilListener {
    /**
     * Log tag used by every Log call in this activity, including the header that reload prints
     * once per user sequence.
     */
    public static final String TAG = "Skylight";
    /**
     * Asset script name passed to mWebView.executeJavaScript each time showWebView reveals the
     * sign-in page.
     */
    private static final String JS_FILL_IN_USER_INFO = "inject_user_info.js";
    /**
     * These hold color resource IDs taken from R.color, not resolved color values; they are static
     * and assigned in onCreate, so every instance writes the same values.
     */
    public static int mOrangeColor;
    public static int mGrayColor;
    /**
     * Static so code outside this instance can reach the troubleshooting view's check-again
     * button; it is reassigned on every onCreate and its click runs checkConnectionHealth.
     */
    public static Button mCheckAgainButton;
    /**
     * The application
     */
    private WorkspacesApplication application;
    /**
     * The manager for the Authentication Flow Steps.
     * <p>
     * This manager is responsible for the following Steps: <br>
     * - Hello Call <br>
     * - Authenticate <br>
     * - Get Resource List <br>
     * - Allocate Resource <br>
     * - Provision Session <br>
     * </p>
     */
    private AuthManager mManager;
    /**
     * <p>Loading Icon</p>
     */
    private ImageView mLoadingIcon;
    /**
     * The WebView that wraps around the Auth Page of the Service
     */
    private AuthWebView mWebView;
    /**
     * End point to which Sign In is going
     */
    private String mEndpoint;
    /**
     * Registration code input; its text becomes mRegCode in startRegistrationAction, and Enter or
     * D-pad center on it submits the code.
     */
    private EditText mEditRegCode;
    private TextView mInvalidRegMsg;
    private ScrollView mRegistrationScrollView;
    private ScrollView mLoginScrollView;
    private ScrollView mLoginScrollViewContainer;
    /**
     * Registration code in use; set from the input box in startRegistrationAction, from a clicked
     * saved registration, or from Preferences in isValidRegistrationCodeAvailable, and sent with
     * every hello call.
     */
    private String mRegCode;
    /**
     * Organization name copied from Preferences by isValidRegistrationCodeAvailable;
     * saveDomainNameForSavedRegistration pairs it with mRegCode when rebuilding a saved entry.
     */
    private String mOrganization;
    /**
     * Code of Auth process
     */
    private String mAuthCode;
    /**
     * Progress dialog shown while requests are running
     */
    private ProgressDialog mProgressDialog;
    private ProgressDialog mReportProblemDialog;
    /**
     * Registration View
     */
    private View mRegistration;
    /**
     * Saved-registration label and list, shown or hidden by showRegistration according to the
     * saved-registrations preference.
     */
    private TextView mSavedRegistrationsLabel;
    private ListView mSavedRegistrationsList;
    private Switch mEnableSavedRegistrationsSwitch;
    private ImageView mSettingsButton;
    /**
     * mLoginContainer holds the whole sign-in page; mLoginInnerContainer is hidden by
     * showRestorationUI so the restoration panel takes its place, and the other screens show it
     * again.
     */
    private RelativeLayout mLoginContainer;
    private RelativeLayout mLoginInnerContainer;
    /**
     * Error text and button under the sign-in page; the button's label and click action are
     * swapped between retry and back-to-registration by enableRetryButton and
     * enableBackToRegistrationButton.
     */
    private TextView mLoginRetryErrorMessage;
    private Button mLoginRetryButton;
    /**
     * Restoration panel container, shown by showRestorationUI and hidden by hideRestorationUI on
     * every reload.
     */
    private LinearLayout mRestorationContainer;

    /**
     * Reconnect screen; its visibility is read by isShowingReconnectPage and by
     * showLoginPageContainer to decide whether to start over.
     */
    private LinearLayout mReconnectContainer;
    private LinearLayout mReconnectText;

    /**
     * Workspace status block inside the reconnect screen, filled by showWorkspaceStateText in
     * place of the greeting in mReconnectText.
     */
    private LinearLayout mWorkspaceStatusContainer;
    private TextView mWorkspaceStatusLabel;
    private TextView mWorkspaceStatusText;
    private TextView mWorkspaceStatusDescription;

    /**
     * Status block shown on the sign-in page by showRetryUiWithWorkspaceStatus when a step after
     * sign-in fails outside reconnect mode.
     */
    private LinearLayout mRetryWorkspaceStatusContainer;
    private TextView mRetryWorkspaceStatusLabel;
    private TextView mRetryWorkspaceStatusText;
    private TextView mRetryWorkspaceStatusDescription;

    /**
     * Advanced-settings row holding mExtendedReconnectSwitch; it is shown and hidden together with
     * the resolution and scroll spinners.
     */
    private RelativeLayout mExtendedReconnectContainer;
    private TextView mReconnectUsernameTextView;
    private TextView mReconnectNotMeTextView;
    private TextView mReconnectErrorTextView;
    private Button mReconnectButton;

    /**
     * Registration submit button; its click stores the advanced settings, hides the keyboard, then
     * submits the typed code.
     */
    private Button mOKButton;
    private View mConnectionHealthCheckTroubleshooting;
    private TextView mScreenResolutionText;
    private TextView mScrollDirectionText;
    private Spinner mScreenResolutionSpinner;
    private Spinner mScrollDirectionSpinner;
    private Switch mExtendedReconnectSwitch;
    private TextView mShowAdvancedSettingsButton;
    private TextView mHideAdvancedSettingsButton;
    private ImageView mShowAdvancedSettingsArrow;
    private ImageView mHideAdvancedSettingsArrow;

    /**
     * Views of the restoration panel shown while a workspace is in maintenance, suspending,
     * suspended or resuming.
     */
    private Button mCancelRestorationButton;
    private TextView mWorkspaceRestoringTextView;
    private ImageView mWaitingIconImageView;
    private TextView mRestorationWorkSpaceStatusLabel;
    private TextView mRestorationWorkSpaceStatusText;
    private LinearLayout mRestorationWorkSpaceStatusContainer;
    /**
     * Retry button of the sign-in status block; reload hides it and showRetryUiWithWorkspaceStatus
     * shows it.
     */
    private Button mRetryWsStatusButton;
    /**
     * WorkspaceStateInfo singleton holding the latest workspace state; onGetResourceListResponse
     * and onPresessionErrorResponse write it, and the status views read it and then reset it so
     * each state is shown once.
     */
    private WorkspaceStateInfo mWorkspaceStateInfoManager;
    /**
     * Background thread that rewrites the progress dialog message during session provisioning;
     * created by startProgressiveMessageUpdateThread and interrupted in onDestroy.
     */
    private Thread mProgressiveMessageUpdateThread;
    /**
     * Start of the pending provision-session call in milliseconds, or 0 when none is pending; the
     * message thread changes text only while it is non-zero.
     */
    private long mProvisionSessionStartTime;
    /**
     * Health-check containers on the registration and sign-in pages; a click on either opens the
     * troubleshooting view.
     */
    private View mRegAdvancedConnectionHealthCheckContainer;
    private View mLoginAdvancedConnectionHealthCheckContainer;
    /**
     * Popup that the health-check controller uses for connection details; it is closed on
     * orientation changes.
     */
    private PopupWindow mAdvancedConnectionHealthCheckPopupWindow;
    /**
     * Set false by onHelloResponse when device authorization fails and true on every other hello
     * response; showLoginPageContainer shows the reconnect screen only while it is true.
     */
    private boolean isDeviceAuthorized = true;
    /**
     * Mirror of the saved-registrations preference, refreshed by showRegistration and updated by
     * the switch listener.
     */
    private boolean mEnableSavedRegistrations = true;
    /**
     * Network manager shared with the cobranding manager, which needs it to fetch assets.
     */
    private WorkspacesNetworkManager mWorkspacesNetworkManager;
    private CobrandingAssetsManager mCobrandingAssetsManager;
    /**
     * One-shot flag set by handleRefreshTokenExpired; showLoginErrorMessage turns it into the
     * expiry message and clears it.
     */
    private boolean mExpiredRefreshTokenDetected;

    /**
     * The Connection Health Check Manager
     */
    private WorkspacesConnectionHealthCheckManager mWorkspacesConnectionHealthCheckManager;
    /**
     * The Connection Health Check Controller
     */
    private WorkspacesConnectionHealthCheckController mWorkspacesConnectionHealthCheckController;
    /**
     * The 'return to main page' button in the troubleshooting view
     */
    private Button mReturnToMainPageButton;
    /**
     * The error message shown in the Login Page
     */
    private TextView mLoginErrorMessageTextView;

    /**
     * True while the registration screen is up; handleUri uses it to avoid redrawing registration,
     * and the troubleshooting return button uses it to pick the page to go back to.
     */
    public boolean mShowingRegistration = false;
    public boolean mReconnectSwitchToggled = false;
    /**
     * Script the web view is asked to evaluate while the sign-in page loads; set in
     * startToLoadWarpDrivePage and emptied once the page is shown.
     */
    private String mJavascriptCommand = "";
    /**
     * String resource ID of the last workspace state description shown; set just before getString
     * in the status methods.
     */
    private int resourceID;
    // Key under which the registration page state is saved
    private static final String KEY_SHOW_REGISTRATION = "ShowRegistration";
    private static final String AUTH_SUCCESSFUL = "AUTH_SUCCESSFUL_AND_COMPLETE";

    /**
     * Log markers telling whether onCreate started at registration or at sign-in.
     */
    private static final String BEGIN_FROM_REGISTRATION = "Start from registration";
    private static final String BEGIN_FROM_SIGN_IN = "Start from Sign in";

    /**
     * Request code used in getPermissions for the RECORD_AUDIO request.
     */
    private static final int MY_PERMISSIONS_REQUEST_AUDIO_RECORD = 1;
    /**
     * Time in milliseconds to wait for the warpdrive page to finish loading
     */
    private static final int TIME_OUT = 10000;

    /**
     * handleUri parses only URIs with exactly this scheme; any other scheme leaves onCreate's
     * normal start flow in place.
     */
    private static final String URI_SCHEME = "workspaces";
    private static final boolean WEBVIEW_DBG = false;

    /**
     * Entry that must appear in the comma-separated client permissions for
     * isReconnectPermissionGranted to return ENABLED; entries are compared exactly.
     */
    private static final String RECONNECT_PERMISSION_FLAG = "RECONNECT";
    private static final String COMMA = ",";

    /**
     * Provision progress thresholds in milliseconds: after 60000 the dialog says the connection is
     * still in progress, from 90000 on it asks the user to be patient, and the message thread
     * checks every 5000.
     */
    private static final long SESSION_PROVISION_MS = 60000L;
    private static final long SESSION_PROVISION_PROGRESSIVE_MESSAGE_SCAN_MS = 5000L;
    private static final long SESSION_PROVISION_PROGRESS_MS = 90000L;

    /**
     * Lets reload print its log header once per user sequence; cleared by onNewRegistrationCode
     * and startInSessionActivity so the next reload prints it again.
     */
    private boolean mUserSequenceHasBegun = false;
    /**
     * True while the reconnect screen is up; onNewIntent still accepts a launch URI in that case
     * even after sign-in has finished.
     */
    private boolean mShowingReconnect = false;

    /**
     * Used to tell if we have authenticated the webview as a final step after loading the loading page
     * <br>This is needed to know whether to allow a re-login or not
     */
    private boolean mIsSignInFinished;

    /**
     * Whether reconnect may be used, combining the feature configuration from
     * setReconnectFeatureState, the user preference and the server permission list read in
     * onAuthenticateResponse; isInReconnectMode requires it.
     */
    private boolean mReconnectFeatureEnabled = true;

    /** Whether the workspace status was being shown on the login page */
    private boolean wasShowingWsStatusForLogin = false;
    /**
     * This permission status indicates whether or not reconnect has been enabled by the filtering
     * iff a permission list is provided with set permissions, the status will be enabled if and only if
     * RECONNECT flag is included, disabled otherwise
     */
    enum ReconnectPermissionStatus {
        /**
         * UNKNOWN is returned when the response has no client variable info or an empty permission
         * string, and leaves the stored preference in charge.
         */
        ENABLED, DISABLED, UNKNOWN
    }

    /**
     * Handles configuration changes delivered to the running activity: closes the health-check
     * popup, then hides the soft keyboard while a hardware QWERTY keyboard is exposed and asks for
     * it visible in every other case.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mWorkspacesConnectionHealthCheckManager.dismissPopupWindowOnOrientionChange();

        if ((newConfig.keyboard == Configuration.KEYBOARD_QWERTY) && (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    /**
     * Builds the screen: looks up views, wires listeners, creates AuthManager and the health-check
     * objects, then picks the first screen from the launch URI or the stored registration. The
     * order matters: the health-check manager must exist before registerConnectivityListener and
     * the later status update, and AuthManager must exist before handleUri can submit a code.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        application = (WorkspacesApplication) getApplicationContext();
        // Registers this activity as the application's current one; onDestroy clears the link.
        application.setCurrentActivity(PresessionActivity.this);

        mProgressiveMessageUpdateThread = null;
        mProvisionSessionStartTime = 0;
        try {
            // Tags every metric with the app version name; if the package lookup fails only an
            // error is logged and metrics go out without a version.
            ForesterClient.getInstance().setInstanceVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Exception occurred when retrieving versionName from Manifest for ForesterClient", e);
        }

        // view objects
        setContentView(R.layout.activity_presession);
        mRegistration = findViewById(R.id.registration);
        mEditRegCode = (EditText) findViewById(R.id.edit_reg_code);

        // SaveRegistration
        initializeSaveRegistrationUI();

        // Restoration
        initializeRestorationUI();

        // Configure Screen Resolution
        mScreenResolutionText = (TextView) findViewById(R.id.screen_resolution_text);
        mScrollDirectionText = (TextView) findViewById(R.id.scroll_direction_text);

        mRegistrationScrollView = (ScrollView) findViewById(R.id.registration_scrollview);
        mRegistrationScrollView.setHorizontalScrollBarEnabled(false);
        mRegistrationScrollView.setVerticalScrollBarEnabled(true);

        mLoginScrollView = (ScrollView) findViewById(R.id.login_scrollview);
        mLoginScrollView.setHorizontalScrollBarEnabled(false);
        mLoginScrollView.setVerticalScrollBarEnabled(false);

        mLoginErrorMessageTextView = (TextView) findViewById(R.id.login_error_message_text_view);
        // Starts hidden and empty; showLoginErrorMessage fills it only for the expired-token case.
        mLoginErrorMessageTextView.setVisibility(View.INVISIBLE);
        mLoginErrorMessageTextView.setText("");
        mScreenResolutionSpinner = (Spinner) findViewById(R.id.screen_resolution_spinner);
        mScrollDirectionSpinner = (Spinner) findViewById(R.id.scroll_direction_spinner);

        mShowAdvancedSettingsButton = (TextView) findViewById(R.id.showAdvancedSettingsText);
        mHideAdvancedSettingsButton = (TextView) findViewById(R.id.hideAdvancedSettingsText);
        mShowAdvancedSettingsArrow = (ImageView) findViewById(R.id.showAdvancedSettingsArrow);
        mHideAdvancedSettingsArrow = (ImageView) findViewById(R.id.hideAdvancedSettingsArrow);

        mOKButton = (Button) findViewById(R.id.presession_reg_ok_button);
        mOKButton.setEnabled(true);
        mInvalidRegMsg = (TextView) findViewById(R.id.invalid_registration_code);

        mLoginScrollViewContainer = (ScrollView) findViewById(R.id.webview_scroll_view_container);

        // Login
        mLoginContainer = (RelativeLayout) findViewById(R.id.login_container);
        mLoginInnerContainer = (RelativeLayout) findViewById(R.id.login_inner_container);
        mLoginInnerContainer.setVisibility(View.VISIBLE);

        // Reconnect
        mRestorationContainer = (LinearLayout) findViewById(R.id.restoration_container);
        mReconnectContainer = (LinearLayout) findViewById(R.id.reconnect_container);
        mReconnectText = (LinearLayout) findViewById(R.id.reconnect_text);
        mWorkspaceStatusContainer = (LinearLayout) findViewById(R.id.workspace_status_container);
        mWorkspaceStatusLabel = (TextView) findViewById(R.id.workspace_status_label);
        mWorkspaceStatusText = (TextView) findViewById(R.id.workspace_status_text);
        mWorkspaceStatusDescription = (TextView) findViewById(R.id.workspace_status_description);

        mRetryWorkspaceStatusContainer = (LinearLayout) findViewById(R.id.retry_workspace_status_container);
        mRetryWorkspaceStatusLabel = (TextView) findViewById(R.id.retry_workspace_status_label);
        mRetryWorkspaceStatusText = (TextView) findViewById(R.id.retry_workspace_status_text);
        mRetryWorkspaceStatusDescription = (TextView) findViewById(R.id.retry_workspace_status_description);

        mReconnectUsernameTextView = (TextView) findViewById(R.id.reconnect_username);
        mReconnectNotMeTextView = (TextView) findViewById(R.id.reconnect_not_me_button);
        mReconnectErrorTextView = (TextView) findViewById(R.id.reconnect_error_message_text_view);
        mReconnectButton = (Button) findViewById(R.id.reconnect_button);

        mExtendedReconnectContainer = (RelativeLayout) findViewById(R.id.extended_reconnect_container);
        mExtendedReconnectSwitch = (Switch) findViewById(R.id.extended_reconnect_switch);
        // Stores the reconnect choice immediately; turning it off also drops cached credentials
        // and reloads through forgetReconnectDetails, while the stored value is read again at the
        // next authentication.
        mExtendedReconnectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                Preferences.setReconnectEnabled(getApplicationContext(), isChecked);

                if (!isChecked) {
                    forgetReconnectDetails();
                }

                mReconnectSwitchToggled = true;
            }
        });

        // The not-me link forgets the cached user and reloads, which leads to the normal sign-in
        // page.
        mReconnectNotMeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                forgetReconnectDetails();
            }
        });

        // The reconnect button goes through startReconnect, which checks refresh token expiry
        // before any hello call.
        mReconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startReconnect();
            }
        });

        // WebView
        mWebView = (AuthWebView) findViewById(R.id.webview);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);

        mWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // Prevent the user from scrolling the webView by dragging the webview, the user can scroll the webview
                // using the scrollview pane
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        // No sign-in has finished yet, so the first hello response loads the sign-in page instead
        // of calling authenticate.
        mIsSignInFinished = false;

        // Setup loading icon
        mLoadingIcon = (ImageView) findViewById(R.id.loadingIcon);
        mLoadingIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Setup settings button
        mSettingsButton = (ImageView) findViewById(R.id.settingsButton);

        // Setup progress dialog
        mProgressDialog = new ProgressDialog(PresessionActivity.this);

        // Setup Report Problem Dialog
        mReportProblemDialog = new ProgressDialog(PresessionActivity.this);

        // A progress dialog should never be cancelable.
        mProgressDialog.setCancelable(false);

        mReportProblemDialog.setCancelable(true);
        mReportProblemDialog.setIndeterminate(true);

        // Setup retry button and textview
        mLoginRetryErrorMessage = (TextView) findViewById(R.id.login_retry_errormessage);
        mLoginRetryButton = (Button) findViewById(R.id.login_retry_button);

        // Retry workspace status button
        mRetryWsStatusButton = (Button) findViewById(R.id.retry_ws_status_login_button);
        mRetryWsStatusButton.setEnabled(true);

        // Co-branding
        mCobrandingAssetsManager = new CobrandingAssetsManager(new CobrandingFileUtil(this.getApplicationContext()), this);
        mWorkspacesNetworkManager = new WorkspacesNetworkManager(mCobrandingAssetsManager);
        mCobrandingAssetsManager.setWorkspacesNetworkManager(mWorkspacesNetworkManager);

        // Initialize FeatureUtil and set current activity as listener
        FeatureUtil.getInstance().setListener(this);

        // Settings for WebView
        final String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        // Web view caching uses the app's cache directory with the default cache mode, and pages
        // use a single-column layout.
        mWebView.getSettings().setAppCachePath(appCachePath);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Troubleshooting view
        mConnectionHealthCheckTroubleshooting = findViewById(R.id.advanced_connection_health_check_view);

        // Settings button behavior
        mSettingsButton.setScaleType(ScaleType.CENTER_CROP);
        // The settings button drops any credential parsed from a launch URI and returns to the
        // registration screen.
        mSettingsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                UriContext.clearCredential();
                showRegistration();
            }

        });

        // Enter or D-pad center submits on key down only; the matching key up returns false and
        // passes through.
        mEditRegCode.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            submitRegistrationCode();
                            return true;
                        default:
                    }
                }
                return false;
            }
        });

        // Fills the resolution and scroll-direction spinners and selects the stored values;
        // onActivityResult runs the same update after a session.
        final WorkspacesScreenConfigurationUtil workspacesScreenConfigurationUtil = WorkspacesScreenConfigurationUtil.getInstance();
        workspacesScreenConfigurationUtil.initializeAdvancedSettingSpinner(this, mScreenResolutionSpinner, mScrollDirectionSpinner);
        workspacesScreenConfigurationUtil.updateAdvancedSettingSpinner(this.getApplicationContext(), mScreenResolutionSpinner, mScrollDirectionSpinner);
        // Label and arrow both toggle the advanced settings, so each show or hide pair shares one
        // action.
        mShowAdvancedSettingsButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                showAdvancedSettings();
            }
        });
        mShowAdvancedSettingsArrow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                showAdvancedSettings();
            }
        });
        mHideAdvancedSettingsButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                hideAdvancedSettings();
            }
        });
        mHideAdvancedSettingsArrow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                hideAdvancedSettings();
            }
        });

        // Spinner values are written to shared preferences before the code is submitted, so they
        // are stored before any session can start.
        mOKButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                workspacesScreenConfigurationUtil.storeAdvancedSettingInSharedPerference(PresessionActivity.this.getApplicationContext(), mScreenResolutionSpinner,
                        mScrollDirectionSpinner);
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                submitRegistrationCode();
            }

        });

        // Retry reloads from scratch; enableRetryButton sets the same action again later, and
        // enableBackToRegistrationButton replaces it.
        mLoginRetryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                reload();
            }
        });

        //Prepare the custom popup window for health issue
        final View popupView = getLayoutInflater().inflate(R.layout.advanced_connection_heath_check_popup, null);
        final TextView popupText = (TextView) popupView.findViewById(R.id.connection_health_check_popup_text);
        mAdvancedConnectionHealthCheckPopupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        // The popup text scrolls inside the popup instead of growing it.
        popupText.setMovementMethod(new ScrollingMovementMethod());
        mAdvancedConnectionHealthCheckPopupWindow.setTouchable(true);
        mAdvancedConnectionHealthCheckPopupWindow.setOutsideTouchable(true);
        mAdvancedConnectionHealthCheckPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        // Connection Health Check in Registry Page
        mRegAdvancedConnectionHealthCheckContainer = findViewById(R.id.reg_advanced_connection_health_check_container);
        mRegAdvancedConnectionHealthCheckContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                showAdvancedHealthCheckViewOnRegPage();
            }
        });

        // Connection Health Check on Login Page
        mLoginAdvancedConnectionHealthCheckContainer = findViewById(R.id.login_advanced_connection_health_check_container);
        mLoginAdvancedConnectionHealthCheckContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                showAdvancedHealthCheckViewOnLoginPage();
            }
        });

        mReturnToMainPageButton = (Button) mConnectionHealthCheckTroubleshooting.findViewById(R.id.return_to_main_page);
        // The return button serves both pages: on registration it rebuilds the registration
        // screen, on the sign-in page it only hides the troubleshooting view.
        mReturnToMainPageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mShowingRegistration) {
                    hideAdvancedHealthCheckViewOnRegPage();
                } else {
                    hideAdvancedHealthCheckViewOnLoginPage();
                }

            }

        });

        mCheckAgainButton = (Button) mConnectionHealthCheckTroubleshooting.findViewById(R.id.check_again);
        mCheckAgainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                checkConnectionHealth();
            }

        });

        // readTimeZoneXml returns null on failure and is passed in as is; if the constructor
        // throws, only a debug log is written and mManager stays null, in which case
        // startRegistrationAction does nothing.
        try {
            mManager = new AuthManager(readTimeZoneXml(), this);
            mManager.setListener(PresessionActivity.this);
        } catch (final Exception e) {
            Log.d(TAG, Log.getStackTraceString(e));
        }

        mOrangeColor = R.color.orange;
        mGrayColor = R.color.dark_grey;

        //Initialize the HealthCheckController, which will display informations about HealthChecks,
        //and the HealthCheckManager that drives it.
        mWorkspacesConnectionHealthCheckController = new WorkspacesConnectionHealthCheckController(mRegistration, mLoginContainer, mConnectionHealthCheckTroubleshooting,
                mAdvancedConnectionHealthCheckPopupWindow, popupText, PresessionActivity.this.getApplicationContext());
        // The manager drives the controller, which owns the registration, sign-in and
        // troubleshooting views passed to it.
        mWorkspacesConnectionHealthCheckManager = new WorkspacesConnectionHealthCheckManager(mWorkspacesConnectionHealthCheckController);

        // Registered here and again in every onResume; onPause unregisters it.
        registerConnectivityListener();
        //retrieve the registration Code from the URI, if the activity was launched with a registration Code in the URI
        final Boolean isUriOpSuccess = handleUri(getIntent());
        //if Uri operation is not success then trigger the normal save registration code flow
        if (!isUriOpSuccess) {
            // No stored code starts at registration; otherwise metrics are set up from the stored
            // endpoint and organization, cobranding and feature config are refreshed, and reload
            // shows the sign-in or reconnect screen.
            if (TextUtils.isEmpty(Preferences.getCurrentRegCode(getApplicationContext()))) {
                Log.d(TAG, BEGIN_FROM_REGISTRATION);
                showRegistration();
            } else {
                final String endpointCode = Preferences.getEndpointCode(getApplicationContext());
                // The text after the last dot is the host group. With endpoint code a.b.c, indexOf
                // is 1 and lastIndexOf is 3, so the host is substring(2, 3) = b and the host group
                // c; with a.b both indexes are 1, so the host is a and the host group b.
                final String hostGroup = endpointCode.substring(endpointCode.lastIndexOf(".") + 1);
                int foresterHostStartIndex = 0;
                // the host is the part before the last dot; with more than one dot it starts after the first dot
                if (endpointCode.lastIndexOf(".") == endpointCode.indexOf(".")) {
                    foresterHostStartIndex = 0;
                } else {
                    foresterHostStartIndex = endpointCode.indexOf(".") + 1;
                }
                final String host = endpointCode.substring(foresterHostStartIndex, endpointCode.lastIndexOf("."));
                final String organization = Preferences.getOrganizationName(getApplicationContext());
                ForesterClient.getInstance().setHostGroup(hostGroup.toUpperCase());
                // A host of TEST is reported to metrics as INTEG; any other host is sent
                // uppercased.
                ForesterClient.getInstance().setHost(host.toUpperCase().equals("TEST") ? "INTEG" : host.toUpperCase());
                ForesterClient.getInstance().setOrganization(organization);
                Log.d(TAG, BEGIN_FROM_SIGN_IN);
                mCobrandingAssetsManager.checkCobrandingAssetsAndConfigureView();
                FeatureUtil.getInstance().fetchConfig();
                // Both saved-registration count events are emitted with false on this automatic
                // start, since no code was clicked or typed.
                ForesterClient.getInstance().emitSavedRegistrationClickCountEvent(false);
                ForesterClient.getInstance().emitSavedRegistrationNotClickCountEvent(false);
                reload();
            }
        }

        //Update the HealthCheckStatus immediately, once everything is initialized
        mWorkspacesConnectionHealthCheckManager.updateTheConnectionHealthCheckThreadStatus(getApplicationContext());

        ForesterClient.getInstance().launchCounter();

        mWorkspaceStateInfoManager = WorkspaceStateInfo.getInstance();

        // Immersive mode is reapplied after every global layout pass; onWindowFocusChanged does
        // the same when focus returns.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ActivityUtil.setImmersiveMode(getWindow());
            }
        });
        // The microphone permission request is made last, after the first screen has been chosen.
        getPermissions();
    }

    /**
     * Handles launch URIs delivered to the running activity. Intents without data are skipped, and
     * while authentication runs or sign-in has finished a URI is ignored unless the reconnect
     * screen is showing, so it cannot restart a sign-in midway.
     */
    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        final String dataString = intent.getDataString();
        Log.d(TAG, "Intent data " + dataString);
        if (dataString != null) {
            // Ignore the intent while signing in, unless the reconnect page is showing
            if (mManager.getIsAuthenticating() || mIsSignInFinished) {
                if (!mShowingReconnect) {
                    return;
                }
            }
            handleUri(intent);
        } else {
            Log.i(TAG, "Skipping home launch intent");
        }
    }

    /**
     * Parses a URI with the URI_SCHEME scheme into UriContext after clearing any earlier URI
     * credential. When the URI carries a code, registration is shown, the box filled and the code
     * submitted, and true is returned; a URI flagged as having no code, or whose code is null
     * (which empties the box), returns false so onCreate continues with the stored registration.
     */
    private Boolean handleUri(final Intent uriIntent) {
        final Uri uri = uriIntent.getData();
        Boolean isRegCodeProcessed = false;
        if (uri != null && !uri.getScheme().isEmpty() && uri.getScheme().equals(URI_SCHEME)) {

            UriContext.clearCredential();
            UriContext.parseUri(uri);
            if (!UriContext.getIfNoRegCodeIncluded()) {

                final String uriRegCode = UriContext.getRegistrationCode();
                if (!mShowingRegistration) {
                    showRegistration();
                }
                if (uriRegCode == null) {
                    mEditRegCode.setText("");
                } else {
                    mEditRegCode.setText(uriRegCode);
                    submitRegistrationCode();
                    isRegCodeProcessed = true;
                }
            }
        }
        return isRegCodeProcessed;
    }

    /**
     * Wires the saved-registration list and the switch that turns saved registrations on or off.
     */
    private void initializeSaveRegistrationUI() {
        mSavedRegistrationsLabel = (TextView) findViewById(R.id.saved_registration_label);
        mSavedRegistrationsList = (ListView) findViewById(R.id.saved_registrations_list);
        mSavedRegistrationsList.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(final View v, final MotionEvent event) {
                // Disallow parent view (ScrollView) from intercepting touch
                // events and relinquish control to children views.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // A click fills the box with the saved code and starts registration with it. With the
        // restore feature on, any restoration panel is dropped first and the reconnect screen or
        // the plain sign-in views are revealed, followed by a reload before
        // startRegistrationAction runs.
        mSavedRegistrationsList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                ForesterClient.getInstance().setIncludeOrgName(true);
                final SavedRegistration savedRegistration = (SavedRegistration) parent.getItemAtPosition(position);
                mRegCode = savedRegistration.getRegistrationCode();
                mEditRegCode.setText(mRegCode);

                hideRestorationUI();

                if (mManager.mRestoreFeatureEnabled) {
                    if (isInReconnectMode()) {
                        showReconnectUi();
                    } else {
                        Log.d(TAG, "Forgetting reconnect details");
                        mWebView.resetUsername();
                        ReconnectUtil.clearCredentials();
                        mLoginInnerContainer.setVisibility(View.VISIBLE);
                        mLoginContainer.setVisibility(View.VISIBLE);
                        mLoginScrollViewContainer.setVisibility(View.VISIBLE);
                    }

                    reload();
                }
                startRegistrationAction();
                // Counts this as a click on a saved registration, not a typed one.
                ForesterClient.getInstance().emitSavedRegistrationClickCountEvent(true);
                ForesterClient.getInstance().emitSavedRegistrationNotClickCountEvent(false);

            }
        });

        mEnableSavedRegistrationsSwitch = (Switch) findViewById(R.id.enable_saved_registrations_switch);
        // Turning saved registrations off with codes already stored asks for confirmation and
        // leaves the preference to the dialog listeners; with nothing stored, or when turning on,
        // the preference is written at once. showRegistration then redraws from the stored
        // preference.
        mEnableSavedRegistrationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                mEnableSavedRegistrations = isChecked;
                if (!isChecked) {
                    final SavedRegistrationBag savedRegistrationBag = Preferences.getRegistrationCodes(getApplicationContext());
                    if (!savedRegistrationBag.isEmpty()) {
                        final String currentRegistrationCode = Preferences.getCurrentRegCode(PresessionActivity.this);
                        confirmAndDeleteRegistrationCodes(currentRegistrationCode, savedRegistrationBag);
                    } else {
                        Preferences.setEnabledSavedRegistrations(getApplicationContext(), isChecked);
                    }
                } else {
                    Preferences.setEnabledSavedRegistrations(getApplicationContext(), isChecked);
                }
                showRegistration();
            }
        });
        mEnableSavedRegistrationsSwitch.setChecked(mEnableSavedRegistrations);
    }

    /**
     * Looks up the restoration panel and wires its cancel button, which starts hidden.
     */
    private void initializeRestorationUI() {
        mRestorationWorkSpaceStatusContainer = (LinearLayout) findViewById(R.id.restoration_workspace_current_status_text_container);
        mRestorationWorkSpaceStatusLabel = (TextView) findViewById(R.id.restoration_workspace_status_label);
        mRestorationWorkSpaceStatusText = (TextView) findViewById(R.id.restoration_workspace_status_text);
        mWorkspaceRestoringTextView = (TextView) findViewById(R.id.workspace_restoring_text_view);
        mWaitingIconImageView = (ImageView) findViewById(R.id.waiting_icon_image_view);
        mCancelRestorationButton = (Button) findViewById(R.id.cancel_restoration_button);
        mWorkspaceRestoringTextView.setVisibility(View.GONE);
        mCancelRestorationButton.setOnClickListener(new View.OnClickListener() {
            // Cancelling a pending allocation emits cancel metrics with a count of one and with
            // the retry count, plus the milliseconds since allocation began, then stops the
            // allocation and returns to the reconnect screen or the plain sign-in page before
            // reloading.
            @Override
            public void onClick(final View v) {
                //Emit Pending Event Metrics for CANCEL
                ForesterClient.getInstance().emitAllocateResourcePendingEvent(MetricsType.CANCEL, ForesterClient.ONE);
                ForesterClient.getInstance().emitAllocateResourcePendingEvent(MetricsType.CANCEL, Integer.toString(mManager.getPendingAllocationRetryCount()));
                // The elapsed milliseconds are cast to int, which holds up to about 24.8 days.
                final int timeElapsed = (int) (System.currentTimeMillis() - mManager.getAllocateResourceStartTime());
                ForesterClient.getInstance().emitAllocateResourcePendingTimerEvent(timeElapsed);
                mManager.cancelAllocateResource();

                hideRestorationUI();

                if (isInReconnectMode()) {
                    showReconnectUi();
                } else {
                    Log.d(TAG, "Forgetting reconnect details");
                    mWebView.resetUsername();
                    ReconnectUtil.clearCredentials();
                    mLoginInnerContainer.setVisibility(View.VISIBLE);
                    mLoginContainer.setVisibility(View.VISIBLE);
                    mLoginScrollViewContainer.setVisibility(View.VISIBLE);
                }
                reload();
            }
        });
        mCancelRestorationButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Turns the shared button into a retry that reloads; enableBackToRegistrationButton reuses the
     * same button, so whichever runs last sets its label and action.
     */
    private void enableRetryButton() {
        mLoginRetryButton.setVisibility(View.VISIBLE);
        mLoginRetryButton.setEnabled(true);
        mLoginRetryButton.setText(getString(R.string.login_retry_button_text));
        mLoginRetryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                reload();
            }
        });
    }

    /**
     * Same button as retry, relabelled and redirected to the registration screen.
     */
    private void enableBackToRegistrationButton() {
        mLoginRetryButton.setVisibility(View.VISIBLE);
        mLoginRetryButton.setEnabled(true);
        mLoginRetryButton.setText(getString(R.string.back_to_registration));
        mLoginRetryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                showRegistration();
            }
        });
    }

    /**
     * <p>Setup ListView heights based on children to fix issue where list view is misisng children</p>
     * @param listView the List View
     */
    public static void setListViewHeightBasedOnChildren(final ListView listView) {
        // Sizes the list to show every row so it never scrolls inside the registration ScrollView:
        // each row is measured with an unspecified height, the heights are summed and one divider
        // is added between rows. Three 48px rows with a 2px divider give 144 + 2 * 2 = 148. A
        // missing or empty adapter hides the list instead.
        final ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null || listAdapter.getCount() == 0) {
            // pre-condition
            listView.setVisibility(View.GONE);
            return;
        } else {
            listView.setVisibility(View.VISIBLE);
        }

        // The width comes from the list's current width, which is 0 before the list has been laid
        // out.
        final int desiredWidth = MeasureSpec.makeMeasureSpec(listView.getWidth(), MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view goes back in as convertView, so the adapter may reuse it for
            // the next row.
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                // Layout params are set on the first row only; later rows use what the adapter
                // returns.
                view.setLayoutParams(new LayoutParams(desiredWidth, LayoutParams.WRAP_CONTENT));
            }

            view.measure(desiredWidth, MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        final ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Coming back to this screen stops in-session metric threads and counts another launch.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        InsessionMetricsManager.getInstance().stopAllInsessionMetricsCheckThreads();
        ForesterClient.getInstance().launchCounter();
    }

    /**
     * Runs when the session activity started by startInSessionActivity returns, whatever the
     * result: stops in-session metrics, refreshes the spinners from stored settings, shows the
     * sign-in page and reloads.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        InsessionMetricsManager.getInstance().stopAllInsessionMetricsCheckThreads();

        // Update the screen resolution setting after returning to the Login Page
        WorkspacesScreenConfigurationUtil.getInstance().updateAdvancedSettingSpinner(this.getApplicationContext(), mScreenResolutionSpinner, mScrollDirectionSpinner);
        showLoginPageContainer();
        reload();
    }

    /**
     * Pairs with the registration in onResume; the receiver was registered on the application
     * context, so it is removed there.
     */
    @Override
    public void onPause() {
        super.onPause();
        //Unregister the Broadcast Receiver
        getApplicationContext().unregisterReceiver(mWorkspacesConnectionHealthCheckManager);
    }

    /**
     * Re-registers the receiver removed in onPause. If the reconnect screen is up but its cached
     * refresh token has expired, the credentials are dropped and the screen reloads to normal
     * sign-in with the expiry message; a health check runs on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        //register the Broadcast Receiver
        registerConnectivityListener();

        if (isShowingReconnectPage() && ReconnectUtil.credentialsAreCached() && ReconnectUtil.isRefreshTokenExpired()) {
            handleRefreshTokenExpired();
        }

        checkConnectionHealth();
    }

    /**
     * Sets the flag that showLoginErrorMessage turns into the expiry message, then clears
     * credentials so isInReconnectMode is false and reload shows normal sign-in.
     */
    private void handleRefreshTokenExpired() {
        mExpiredRefreshTokenDetected = true;
        ReconnectUtil.clearCredentials();
        reload();
    }

    /**
     * Register the connectivity change receiver
     */
    private void registerConnectivityListener() {
        // Listens for connectivity changes so the health-check manager can update the status as
        // the network comes and goes.
        getApplicationContext().registerReceiver(mWorkspacesConnectionHealthCheckManager, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Refresh the UI, Restore its initial state. If not authenticated and no error, refresh webview
     */
    private void reload() {
        // Picks the screen from stored state. With a valid registration and a network: the
        // reconnect screen in reconnect mode, else the sign-in page loaded from the cached URL or
        // fetched by a new hello call. With no network, the spinner shows for 2000 ms and then the
        // retry error. isValidRegistrationCodeAvailable shows registration itself when data is
        // missing, and cookies and the web view are cleared first so no earlier page state
        // survives.
        mRetryWorkspaceStatusContainer.setVisibility(View.GONE);
        mRetryWsStatusButton.setVisibility(View.GONE);

        // The header is logged once per user sequence; the flag is cleared on a new registration
        // and when a session starts.
        if (!mUserSequenceHasBegun) {
            Log.i(TAG, "WORKSPACES FOR ANDROID LOG STARTS HERE");
            String orgName = "UNREGISTERED";
            String endpointCode = "UNKNOWN";
            String version = "UNKNOWN";

            // A failed package lookup leaves the version as UNKNOWN in the log.
            try {
                version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (NameNotFoundException e) {
            }

            final String fetchedOrgName = Preferences.getOrganizationName(getApplicationContext());
            if (!TextUtils.isEmpty(fetchedOrgName)) {
                orgName = fetchedOrgName;
            }
            final String fetchedEndpointCode = Preferences.getEndpointCode(getApplicationContext());
            if (!TextUtils.isEmpty(fetchedEndpointCode)) {
                endpointCode = fetchedEndpointCode;
            }

            Log.i(TAG, "ANDROID orgName: " + orgName);
            Log.i(TAG, "ANDROID endpointCode: " + endpointCode);
            Log.i(TAG, "ANDROID version: " + version);

            mUserSequenceHasBegun = true;
        }

        Log.d(TAG, "start reload");
        // Metric state is reset on every reload before new operations start.
        ForesterClient.getInstance().reset();

        CookieManager.getInstance().removeAllCookie();
        mWebView.loadUrl("about:blank");

        if (isValidRegistrationCodeAvailable()) {
            if (isNetworkAvailable()) {
                if (isInReconnectMode()) {
                    showReconnectUi();
                } else {
                    if (!isWarpDriveUrlAvailable()) {
                        Log.d(TAG, "no warpdrive url exist, start hello call");
                        showLoadingIcon();
                        setSignInFinished(false);
                        startHelloCall(mRegCode, false);
                    } else {
                        Log.d(TAG, "warpdrive url exist, start loading url");
                        showLoadingIcon();
                        // The cached-URL path makes no hello call, so the hello start time is set
                        // here; WaitForWarpDriveTask measures its timeout from it.
                        mManager.setHelloCallStartTime(System.currentTimeMillis());
                        startToLoadWarpDrivePage(Preferences.getWarpDriveUrl(getApplicationContext()));
                    }
                }
            } else {
                showLoadingIcon();
                // The no-argument Handler binds to the calling thread's looper, so the delayed
                // error runs on that thread after 2000 ms.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        showErrorWithRetryButton(getString(R.string.login_retry_errormessage_text));
                    }
                }, 2000);
            }
        }
        // The status flag and restoration panel are cleared on every reload, whichever branch ran.
        wasShowingWsStatusForLogin = false;
        hideRestorationUI();
    }

    /**
     * Reconnect is usable only when the feature is enabled, credentials are cached and their
     * refresh token has not expired; all three are checked again on each call.
     */
    private boolean isInReconnectMode() {
        return mReconnectFeatureEnabled && ReconnectUtil.credentialsAreCached() && !ReconnectUtil.isRefreshTokenExpired();
    }

    /**
     * Saves the web view state and whether the registration screen was showing.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        mWebView.saveState(outState);
        outState.putBoolean(KEY_SHOW_REGISTRATION, mShowingRegistration);
    }

    /**
     * Shows registration on the UI thread. With saved registrations on, the list is rebuilt from
     * Preferences and the box left empty; with them off, the list is hidden and the box prefilled
     * with the current code. It also resets the page flags, syncs the reconnect switch and
     * collapses advanced settings.
     */
    public void showRegistration() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mEnableSavedRegistrations = Preferences.getEnabledSavedRegistrations(PresessionActivity.this);
                if (mEnableSavedRegistrations) {
                    mEnableSavedRegistrationsSwitch.setChecked(true);
                    mSavedRegistrationsList.setVisibility(View.VISIBLE);

                    mSavedRegistrationsLabel.setVisibility(View.VISIBLE);
                    final Set<SavedRegistration> savedRegistrations = Preferences.getRegistrationCodes(getApplicationContext()).getSavedRegistrationsAsSet();
                    // A null or empty set still gets an adapter, so
                    // setListViewHeightBasedOnChildren hides the list while the label says there
                    // are none.
                    if (savedRegistrations == null || savedRegistrations.isEmpty()) {
                        mSavedRegistrationsLabel.setText(R.string.no_saved_registrations);
                    } else {
                        mSavedRegistrationsLabel.setText(R.string.your_saved_registrations);
                    }
                    mSavedRegistrationsList.setAdapter(new SavedRegistrationsAdapter(PresessionActivity.this, savedRegistrations));
                    PresessionActivity.setListViewHeightBasedOnChildren(mSavedRegistrationsList);
                } else {
                    mEnableSavedRegistrationsSwitch.setChecked(false);
                    mSavedRegistrationsList.setVisibility(View.GONE);
                    mSavedRegistrationsLabel.setVisibility(View.GONE);
                }
                mInvalidRegMsg.setVisibility(View.GONE);

                if (!mEnableSavedRegistrations) {
                    mEditRegCode.setText(Preferences.getCurrentRegCode(getApplicationContext()));
                } else {
                    mEditRegCode.setText("");
                }

                mRegistration.setVisibility(View.VISIBLE);
                mLoginContainer.setVisibility(View.INVISIBLE);
                mReconnectContainer.setVisibility(View.INVISIBLE);
                updateExtendedReconnectSwitchState();

                hideAdvancedSettings();

                mShowingRegistration = true;
                mShowingReconnect = false;
                mReconnectSwitchToggled = false;
            }
        });
    }

    /**
     * Reveals the spinners and reconnect switch and swaps the show controls for the hide controls.
     */
    private void showAdvancedSettings() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mScreenResolutionText.setVisibility(View.VISIBLE);
                mScrollDirectionText.setVisibility(View.VISIBLE);
                mScreenResolutionSpinner.setVisibility(View.VISIBLE);
                mScrollDirectionSpinner.setVisibility(View.VISIBLE);
                mExtendedReconnectContainer.setVisibility(View.VISIBLE);
                mShowAdvancedSettingsButton.setVisibility(View.GONE);
                mShowAdvancedSettingsArrow.setVisibility(View.GONE);
                mHideAdvancedSettingsArrow.setVisibility(View.VISIBLE);
                mHideAdvancedSettingsButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Reverse of showAdvancedSettings; showRegistration calls it so the page always opens
     * collapsed.
     */
    private void hideAdvancedSettings() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mScreenResolutionText.setVisibility(View.GONE);
                mScrollDirectionText.setVisibility(View.GONE);
                mScreenResolutionSpinner.setVisibility(View.GONE);
                mScrollDirectionSpinner.setVisibility(View.GONE);
                mExtendedReconnectContainer.setVisibility(View.GONE);
                mHideAdvancedSettingsArrow.setVisibility(View.GONE);
                mHideAdvancedSettingsButton.setVisibility(View.GONE);
                mShowAdvancedSettingsButton.setVisibility(View.VISIBLE);
                mShowAdvancedSettingsArrow.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Updates the switch button state for either activation or deactivation of extended reconnect
     */
    private void updateExtendedReconnectSwitchState() {
        // Setting the switch from the preference fires its listener when the state changes, which
        // writes the same value back and, on a change to unchecked, forgets reconnect details and
        // reloads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mExtendedReconnectSwitch.setChecked(Preferences.getReconnectEnabled(getApplicationContext()));
            }
        });
    }

    /**
     * Shows an empty loading screen with or without a spinner.
     */
    private void showLoadingIcon() {
        // Hides the sign-in, error and reconnect views and starts the spinner. The spinner and
        // error message are set up only when no animation is running, so repeated calls while
        // loading change nothing more; showWebView and showError clear the animation so the next
        // call starts it again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoginRetryErrorMessage.setVisibility(View.INVISIBLE);
                mLoginRetryButton.setVisibility(View.INVISIBLE);
                mLoginScrollViewContainer.setVisibility(View.GONE);
                mWebView.setVisibility(View.INVISIBLE);
                mReconnectContainer.setVisibility(View.INVISIBLE);

                final Animation currentAnimation = mLoadingIcon.getAnimation();

                if (currentAnimation == null) {
                    mLoadingIcon.startAnimation(getRotateAnimation());
                    mLoadingIcon.setVisibility(View.VISIBLE);
                    showLoginErrorMessage();
                }
            }
        });
    }

    /**
     * Touches views, so it is called only from runnables already posted to the UI thread. The
     * message appears once per expired-token event because the flag is cleared here.
     */
    private void showLoginErrorMessage() {
        final String errorMessage;
        if (mExpiredRefreshTokenDetected) {
            errorMessage = getResources().getString(R.string.login_api_reconnect_token_expire);
        } else {
            errorMessage = "";
        }

        mLoginErrorMessageTextView.setVisibility(mExpiredRefreshTokenDetected ? View.VISIBLE : View.INVISIBLE);
        mLoginErrorMessageTextView.setText(errorMessage);

        // Reset, so the error message doesn't keep showing.
        mExpiredRefreshTokenDetected = false;
    }

    /**
     * Stops the spinner, reveals the sign-in page and runs the user-info script in it.
     */
    private void showWebView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingIcon.clearAnimation();
                mLoadingIcon.setVisibility(View.INVISIBLE);
                mLoginRetryErrorMessage.setVisibility(View.INVISIBLE);
                mLoginRetryButton.setVisibility(View.INVISIBLE);
                mReconnectContainer.setVisibility(View.INVISIBLE);
                mLoginScrollViewContainer.setVisibility(View.VISIBLE);
                mWebView.executeJavaScript(JS_FILL_IN_USER_INFO);
                mWebView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Forgets the cached sign-in URL so the next reload makes a fresh hello call, then stops the
     * spinner and shows only the error text; callers set the text and the button.
     */
    private void showError() {
        Preferences.clearWarpDriveUrl(getApplicationContext());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingIcon.clearAnimation();
                mLoadingIcon.setVisibility(View.INVISIBLE);
                mLoginScrollViewContainer.setVisibility(View.GONE);
                mWebView.setVisibility(View.INVISIBLE);
                mReconnectContainer.setVisibility(View.INVISIBLE);
                mLoginRetryErrorMessage.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * If the reconnect screen or a sign-in status block was up, this starts over through reload;
     * otherwise the reconnect screen is shown only when reconnect mode is possible and the last
     * hello call did not fail device authorization.
     */
    private void showLoginPageContainer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mRetryWorkspaceStatusContainer.setVisibility(View.GONE);
                mConnectionHealthCheckTroubleshooting.setVisibility(View.GONE);
                mRegistration.setVisibility(View.INVISIBLE);

                if (mReconnectContainer.getVisibility() == View.VISIBLE || wasShowingWsStatusForLogin) {
                    wasShowingWsStatusForLogin = false;
                    // If the reconnect page or Workspace Status info is showing,
                    // then reload() to start over
                    mLoginScrollViewContainer.setVisibility(View.VISIBLE);
                    mWebView.setVisibility(View.VISIBLE);
                    mReconnectContainer.setVisibility(View.INVISIBLE);
                    reload();
                } else {
                    if (isInReconnectMode() && isDeviceAuthorized) {
                        // In reconnect mode, show the reconnect screen instead
                        // of the generic sign in screen.
                        mReconnectContainer.setVisibility(View.VISIBLE);
                    }
                }

                mLoginContainer.setVisibility(View.VISIBLE);
                mLoginInnerContainer.setVisibility(View.VISIBLE);
                mShowingRegistration = false;
                mShowingReconnect = false;
                showLoginErrorMessage();
            }
        });
    }

    /**
     * Shows only the reconnect screen with the user name from the cached credentials.
     * mIsSignInFinished is set so the hello response started by startReconnect goes on to
     * authenticate.
     */
    private void showReconnectUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRetryWorkspaceStatusContainer.setVisibility(View.GONE);
                mLoginRetryErrorMessage.setVisibility(View.INVISIBLE);
                mLoginRetryButton.setVisibility(View.INVISIBLE);
                mConnectionHealthCheckTroubleshooting.setVisibility(View.GONE);
                mRegistration.setVisibility(View.INVISIBLE);
                mLoginContainer.setVisibility(View.VISIBLE);
                mLoginInnerContainer.setVisibility(View.VISIBLE);
                mLoginScrollViewContainer.setVisibility(View.GONE);
                mWebView.setVisibility(View.INVISIBLE);
                mLoadingIcon.setVisibility(View.INVISIBLE);
                mIsSignInFinished = true;
                mShowingRegistration = false;
                mShowingReconnect = true;
                mReconnectContainer.setVisibility(View.VISIBLE);
                mReconnectText.setVisibility(View.VISIBLE);
                mWorkspaceStatusContainer.setVisibility(View.GONE);
                final String username = ReconnectUtil.retrieveCredentials().getUsername();
                mReconnectUsernameTextView.setText(username);
            }
        });
    }

    /**
     * Replaces the sign-in inner views with the restoration panel showing the workspace status and
     * message; the spinner runs only when isProgressing and no animation is already running, and
     * the cancel button carries buttonCaption.
     */
    private void showRestorationUI(final String workspaceStatus, final String userMessage, final boolean isProgressing, final String buttonCaption) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
                mLoginInnerContainer.setVisibility(View.GONE);
                mLoginContainer.setVisibility(View.VISIBLE);
                mLoginScrollViewContainer.setVisibility(View.VISIBLE);
                mRestorationContainer.setVisibility(View.VISIBLE);
                mWorkspaceRestoringTextView.setVisibility(View.VISIBLE);
                mWorkspaceRestoringTextView.setText(userMessage);
                mRestorationWorkSpaceStatusContainer.setVisibility(View.VISIBLE);
                mRestorationWorkSpaceStatusLabel.setVisibility(View.VISIBLE);
                mRestorationWorkSpaceStatusText.setVisibility(View.VISIBLE);
                mRestorationWorkSpaceStatusText.setText(workspaceStatus);
                if (isProgressing) {
                    final Animation currentAnimation = mWaitingIconImageView.getAnimation();
                    if (currentAnimation == null) {
                        mWaitingIconImageView.startAnimation(getRotateAnimation());
                        mWaitingIconImageView.setVisibility(View.VISIBLE);
                    }
                }
                mCancelRestorationButton.setVisibility(View.VISIBLE);
                mCancelRestorationButton.setText(buttonCaption);
            }
        });
    }

    /**
     * Hides the restoration panel and stops its spinner so the next showRestorationUI can start it
     * again.
     */
    private void hideRestorationUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRestorationContainer.setVisibility(View.GONE);
                mWorkspaceRestoringTextView.setVisibility(View.GONE);
                mWaitingIconImageView.clearAnimation();
                mWaitingIconImageView.setVisibility(View.GONE);
                mCancelRestorationButton.setVisibility(View.GONE);
                mRestorationWorkSpaceStatusContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Visibility test used by onResume for the expired-token check.
     */
    private boolean isShowingReconnectPage() {
        return mReconnectContainer != null && mReconnectContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the reconnect screen with any earlier error cleared and, unless the workspace is
     * healthy, the status block in place of the greeting.
     */
    private void showReconnectUiWithWorkspaceStatus() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setReconnectErrorMessage(View.GONE, "");
                showReconnectUi();
                if (mWorkspaceStateInfoManager.getWorkspaceState() != WorkspaceState.WORKSPACE_STATE_HEALTHY) {
                    showWorkspaceStateText();
                }

                hideRestorationUI();
            }
        });
    }

    /**
     * Sets the reconnect error line's visibility and text together.
     */
    private void setReconnectErrorMessage(final int visibilityStatus, final String text) {
        mReconnectErrorTextView.setVisibility(visibilityStatus);
        mReconnectErrorTextView.setText(text);
    }

    /**
     * Shows the workspace status block and retry button on the sign-in page and hides the web
     * view. wasShowingWsStatusForLogin makes the next showLoginPageContainer reload instead of
     * keeping this block.
     */
    private void showRetryUiWithWorkspaceStatus() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoginContainer.setVisibility(View.VISIBLE);
                mLoginInnerContainer.setVisibility(View.VISIBLE);
                mRetryWorkspaceStatusContainer.setVisibility(View.VISIBLE);
                mRetryWorkspaceStatusContainer.setEnabled(true);
                wasShowingWsStatusForLogin = true;

                final WorkspaceState workspaceHealthState = mWorkspaceStateInfoManager.getWorkspaceState();
                if (workspaceHealthState != WorkspaceState.WORKSPACE_STATE_HEALTHY) {
                    //reveal label and text only if necessary
                    mRetryWorkspaceStatusLabel.setVisibility(View.VISIBLE);
                    mRetryWorkspaceStatusText.setVisibility(View.VISIBLE);
                    mRetryWorkspaceStatusText.setText(workspaceHealthState.getState());
                    // Reset after reading so the same state is not shown again.
                    mWorkspaceStateInfoManager.reset();
                }

                mRetryWsStatusButton.setVisibility(View.VISIBLE);
                mRetryWsStatusButton.setEnabled(true);

                // The description comes from the state read above, so it is filled in even for a
                // healthy state.
                resourceID = workspaceHealthState.getStateDescriptionId();
                mRetryWorkspaceStatusDescription.setText(getString(resourceID));
                mRetryWorkspaceStatusContainer.requestLayout();
                mRetryWsStatusButton.bringToFront();
                mLoginScrollViewContainer.setVisibility(View.GONE);
                mWebView.setVisibility(View.INVISIBLE);
                hideRestorationUI();
            }
        });
    }

    /**
     * Displays an Error to the user with a retry button.
     * @param message The message to show to the user
     */
    private void showErrorWithRetryButton(final String message) {
        // Shows the sign-in container with the error text and a retry button that reloads; the
        // cached URL is cleared so the retry makes a new hello call.
        Preferences.clearWarpDriveUrl(getApplicationContext());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoginContainer.setVisibility(View.VISIBLE);
                mLoginInnerContainer.setVisibility(View.VISIBLE);
                showError();
                enableRetryButton();
                mLoginRetryErrorMessage.setText(message);
            }
        });
    }

    /**
     * Displays an Error to the user with a 'back to registration' button.
     * @param message The message to show to the user
     */
    private void showErrorWithRegistrationButton(final String message) {
        // Used for hello results tied to the registration itself; it also closes the progress
        // dialog and hides registration so the back button is the way to correct the code.
        Preferences.clearWarpDriveUrl(getApplicationContext());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
                mRegistration.setVisibility(View.INVISIBLE);
                mLoginContainer.setVisibility(View.VISIBLE);
                mLoginInnerContainer.setVisibility(View.VISIBLE);
                showError();
                enableBackToRegistrationButton();
                mLoginRetryErrorMessage.setText(message);
            }
        });
    }

    /**
     * <p>Displays Workspace Status in case the user landed on Reconnect page or has reason to need to see it. </p>
     */
    private void showWorkspaceStateText() {
        // Runs from UI-thread runnables and swaps the reconnect greeting for the status block. For
        // UNKNOWN only the description is shown, without label and state text; the state is reset
        // after display.
        mReconnectText.setVisibility(View.GONE);
        mWorkspaceStatusContainer.setVisibility(View.VISIBLE);

        final WorkspaceState workspaceHealthState = mWorkspaceStateInfoManager.getWorkspaceState();
        if (workspaceHealthState != null) {
            resourceID = workspaceHealthState.getStateDescriptionId();
            final String workspaceStatusDescription = getString(resourceID);

            if (workspaceHealthState == WorkspaceState.WORKSPACE_STATE_UNKNOWN) {
                mWorkspaceStatusLabel.setVisibility(View.GONE);
                mWorkspaceStatusText.setVisibility(View.GONE);
            } else {
                mWorkspaceStatusLabel.setVisibility(View.VISIBLE);
                mWorkspaceStatusText.setVisibility(View.VISIBLE);
            }

            mWorkspaceStatusText.setText(workspaceHealthState.getState());
            mWorkspaceStatusDescription.setText(workspaceStatusDescription);

            mWorkspaceStateInfoManager.reset();
        }
    }

    /**
     * When user click the advanced connection health check container in the registration page, the troubleshooting view is shown.
     */
    private void showAdvancedHealthCheckViewOnRegPage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mConnectionHealthCheckTroubleshooting.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * When user click the'RETURN TO MAIN PAGE' button in the troubleshooting view, the registration view is shown again.
     */
    private void hideAdvancedHealthCheckViewOnRegPage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mConnectionHealthCheckTroubleshooting.setVisibility(View.GONE);
                // Rebuilds the registration screen rather than just revealing it, so the saved
                // list and flags are current.
                showRegistration();
            }
        });

    }

    /**
     * Same troubleshooting view as on registration; hiding it on the sign-in page only hides the
     * view.
     */
    private void showAdvancedHealthCheckViewOnLoginPage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mConnectionHealthCheckTroubleshooting.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideAdvancedHealthCheckViewOnLoginPage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mConnectionHealthCheckTroubleshooting.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Only with saved registrations on: removing the matching entry and adding it at the beginning
     * puts this registration at the front of the bag before it is stored.
     */
    private void saveNewRegistrationCode(final String orgName, final SavedRegistrationBag savedRegistrationBag) {
        if (Preferences.getEnabledSavedRegistrations(getApplicationContext())) {
            final SavedRegistration savedRegistration = new SavedRegistration(orgName, mRegCode);
            savedRegistrationBag.removeSavedRegistration(savedRegistration);
            savedRegistrationBag.addSavedRegistrationAtBeginning(savedRegistration);
            Preferences.saveRegistrationCodes(getApplicationContext(), savedRegistrationBag);
        }
    }

    /**
     * Registration errors only show the inline invalid-code text, and any credential parsed from a
     * launch URI is cleared.
     */
    private void handleInvalidRegistrationCode(final Exception exp) {
        Log.e(TAG, "registration failed", exp);
        onPresessionErrorResponse(Operation.REGISTRATION, exp, ErrorCodeUtil.errorRegistration, ErrorCodeUtil.registrationFailed);
        UriContext.clearCredential();
    }

    /**
     * Handle Hello Call Response
     *
     * @param response
     *            - Hello API Response
     * @param isNewRegistrationCode
     *            - Flag indicating whether user has entered a new registration code
     */
    @Override
    public void onHelloResponse(final HelloResponse response, final String requestedRegistrationCode, final boolean isNewRegistrationCode) {
        // Handles each hello response, both the one that yields the sign-in URL and the one after
        // sign-in; mIsSignInFinished tells them apart. Device-authorization failures and unknown
        // domains end with an error and a back-to-registration button. A successful response
        // stores the signed URL when no password is requested, then either authenticates with the
        // saved auth code or, before sign-in, shows reconnect, saves a new registration, or loads
        // the sign-in page, ending the exchange with bye.
        isDeviceAuthorized = true;
        ForesterClient.getInstance().setIncludeOrgName(true);
        // A device-access denial still ends the hello metric as SUCCESS; isDeviceAuthorized false
        // keeps showLoginPageContainer from showing reconnect.
        if ((response.getException() != null && response.getException() instanceof DeviceAuthNotSupportedException)
                || "HELLO_FAILED_DEVICE_ACCESS_DENIED".equals(response.getResultId())) {
            ForesterClient.getInstance().finishOperationWithSuccess(MetricsType.SUCCESS);
            isDeviceAuthorized = false;
            final String errorText = getString(R.string.device_cert_authentication_error_message);
            showErrorWithRegistrationButton(errorText);
            mManager.startBye();
            UriContext.clearCredential();
            return;
        } else if ("ERR_DOMAIN_NOT_FOUND".equals(response.getResultId())) {
            // An unknown domain for the code the user is reconnecting with gets the
            // directory-deleted message; any other code gets the invalid-code message, and the
            // organization name is dropped from the following metrics.
            final boolean sameRegCode = Preferences.getCurrentRegCode(this).equals(requestedRegistrationCode);
            final boolean reconnectReg = isInReconnectMode() && sameRegCode;
            showErrorWithRegistrationButton(reconnectReg ? getString(R.string.directory_deleted_error_message) :
                    getString(R.string.invalid_registration_code_error_message));
            checkConnectionHealth();
            ForesterClient.getInstance().setIncludeOrgName(false);
            emitErrorFailureDataPoint(response.getException());
            UriContext.clearCredential();
            return;
        }

        if (response.isSuccessful()) {
            ForesterClient.getInstance().finishOperationWithSuccess(MetricsType.SUCCESS);
            final String organizationName = Preferences.getOrganizationName(getApplicationContext());

            // Without a password request the response must carry a signed URL; it is cached so
            // later reloads load the page without a hello call.
            if (!response.getPasswordRequested()) {
                if (response.getSignedUrl() == null || response.getSignedUrl().isEmpty()) {
                    showErrorWithRegistrationButton(getString(R.string.invalid_registration_code_error_message));
                    UriContext.clearCredential();
                    return;
                }

                Preferences.setWarpDriveUrl(getApplicationContext(), response.getSignedUrl());
                Log.d(TAG, "Got WD URL");
            }

            if (mIsSignInFinished) {
                // passwordRequested marks the reconnect case, whose user comes from cached
                // credentials; otherwise the user entered in the web view is logged.
                final boolean isReconnect = response.getPasswordRequested();
                final String username;
                if (isReconnect) {
                    username = ReconnectUtil.retrieveCredentials().getUsername();
                } else {
                    username = mWebView.getUsername();
                }

                if (!TextUtils.isEmpty(username)) {
                    Log.i(TAG, String.format("ANDROID USER: %s", username));
                }

                // if already webView has authenticated, then we start authCall with previous AuthCode returned by AuthListener
                mManager.startAuthenticate(getApplicationContext(), mAuthCode, organizationName, isReconnect);

            } else {
                // Before sign-in: the stored code in reconnect mode shows the reconnect screen, a
                // new code is saved through onNewRegistrationCode, and otherwise the sign-in page
                // loads from the signed URL.
                if (isInReconnectMode() && Preferences.getCurrentRegCode(this).equals(requestedRegistrationCode)) {
                    showReconnectUi();
                } else {
                    if (isNewRegistrationCode) {
                        onNewRegistrationCode(response);
                    } else {
                        startToLoadWarpDrivePage(response.getSignedUrl());
                    }
                }
                // startBye runs only on the before-sign-in path; the authenticate path above does
                // not call it here.
                mManager.startBye();
            }
        } else {
            Log.e(TAG, "Error occurred when trying to call hello", response.getException());
            // A hello failure drops the organization name from metrics and goes through the shared
            // error path, which shows a retry error when sign-in has not finished.
            ForesterClient.getInstance().setIncludeOrgName(false);
            onPresessionErrorResponse(Operation.HELLO, response.getException(), ErrorCodeUtil.errorHello, ErrorCodeUtil.errorMessageShownToUser);
            UriContext.clearCredential();
        }
    }

    /**
     * Fetches the organization name from the {@link HelloResponse}
     * @param response HelloResponse received during a successful Hello call with a valid registration code
     * @return organization Name
     */
    public String getOrganizationName(final HelloResponse response) {
        // Derives the organization from the signed URL in one of three shapes. A URL containing
        // cn-northwest-1 carries it in the organization query parameter. A login.us-gov-home URL
        // has a path like /directory/org/..., which split on / gives an empty string, directory,
        // org, so org is returned. Any other URL uses the first label of its authority, so
        // org.rest gives org. Parse errors are logged and return null, as does a shape that does
        // not match.
        final String signedUrl = response.getSignedUrl();
        String orgName = null;
        try {
            if (signedUrl.contains("cn-northwest-1")) {
                final Uri uri = Uri.parse(signedUrl);
                final Set<String> args = uri.getQueryParameterNames();
                if (args != null && args.contains("organization")) {
                    orgName = uri.getQueryParameter("organization");
                }
            } else if (signedUrl.contains("login.us-gov-home")) {
                final String[] urlTokens = new java.net.URL(signedUrl).getPath().split("/");
                if (urlTokens.length >= 3 && urlTokens[1].equals("directory")) {
                    orgName =  urlTokens[2];
                }
            } else {
                orgName = new java.net.URL(signedUrl).getAuthority().split("\\.")[0];
            }
        } catch (PatternSyntaxException e) {
            Log.e(TAG, "Error occurred when parsing the signed url. Response received is:" + response.toString(), e);
        } catch (MalformedURLException e) {
            Log.e(TAG, "Malformed signed url received in hello call response. Response received is:" + response.toString(), e);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "The signed url isn't a hierarchical URI. Response received is:" + response.toString(), e);
        }
        return orgName;
    }

    /**
     * <p>Save the registration code and org name in savedRegistrationBag and currentRegCode</p>
     * @param response HelloResponse received during a successful Hello call with a valid registration code
     */
    public void onNewRegistrationCode(final HelloResponse response) {
        // Stores everything tied to the new code, namely organization, saved entry, current code
        // and endpoint, then clears the cached URL so the reload at the end makes a fresh hello
        // call against the new registration.
        final String organizationName = getOrganizationName(response);

        Preferences.setOrganizationName(getApplicationContext(), organizationName);
        final SavedRegistrationBag savedRegistrationBag = Preferences.getRegistrationCodes(getApplicationContext());
        saveNewRegistrationCode(organizationName, savedRegistrationBag);
        Preferences.setCurrentRegCode(getApplicationContext(), mRegCode);

        // The endpoint key is the part of the code before the first plus sign: AB+cdef is looked
        // up as AB, and a code without a plus is looked up whole.
        final String endPoint = ConnectionEndpoint.REGISTRATION_CODE_ENDPOINTS_MAP.get(mRegCode.split("\\+")[0]);
        Preferences.setEndpointCode(getApplicationContext(), endPoint);
        Preferences.clearWarpDriveUrl(getApplicationContext());

        mCobrandingAssetsManager.updateCobrandingAssetsAfterRegistration(getApplicationContext());

        FeatureUtil.getInstance().fetchConfig();

        mShowingRegistration = false;
        mShowingReconnect = false;
        showLoginPageContainer();
        showLoadingIcon();
        // Clearing the flag makes reload print its header again for the new organization.
        mUserSequenceHasBegun = false;
        reload();

    }

    /**
     * Handle Login Response. Save the Auth Code from successful Login to send to the Auth API, then proceed to Hello API
     *
     * @param ex
     *            - Error from Auth Listener
     */
    @Override
    public void onLoginResponse(final String authCode, final Exception ex) {
        // Receives the auth code from the web view sign-in. On success the finished flag is set
        // before the second hello call so its response goes to authenticate with mAuthCode, and
        // the domain and user name from the web view are stored for the next prefill. A null code
        // shows the reconnect screen with status.
        if (authCode != null) {
            mLoginContainer.setVisibility(View.INVISIBLE);
            setSignInFinished(true);
            mAuthCode = authCode;
            if (isValidRegistrationCodeAvailable()) {
                startHelloCall(mRegCode, false);
            }

            if (mWebView.getDomainName() != null && !mWebView.getDomainName().isEmpty()) {
                final SavedRegistrationBag savedRegistrationBag = Preferences.getRegistrationCodes(getApplicationContext());
                saveDomainNameForSavedRegistration(mWebView.getDomainName(), savedRegistrationBag);

                // save the domain name to SharedPreference
                Preferences.setDomainName(getApplicationContext(), mWebView.getDomainName());
            }

            Preferences.setLastUserName(getApplicationContext(), mWebView.getUsername());
            // Keeps the user per registration code so startToLoadWarpDrivePage can prefill it when
            // no last user name is stored.
            UserNameCache.put(mRegCode, mWebView.getUsername());

            mProgressDialog.setTitle(getString(R.string.logging_in));
            mProgressDialog.setMessage(getString(R.string.authenticating));
            mProgressDialog.show();
        } else {
            mProgressDialog.dismiss();

            Log.e(TAG, String.format("[%s] %s [AuthCode=%s, Error=%s]", ErrorCodeUtil.emptyAuthCode, ErrorCodeUtil.errorMessageShownToUser, "null", ex == null ? "null" :
                    ex.toString()));
            showReconnectUiWithWorkspaceStatus();
        }
    }


    /**
     * Builds a non-cancelable dialog from the delete-registration layout with the given message;
     * yes and no clicks go to the two listeners, which receive the dialog from the caller after
     * creation so they can dismiss it.
     */
    private AlertDialog getDeleteRegistrationAlertDialog(final String alertMessage, final View.OnClickListener yesListener, final View.OnClickListener noListener) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final View v = getLayoutInflater().inflate(R.layout.activity_presession_delete_registration_dialog, null);
        dialogBuilder.setView(v);
        final AlertDialog dialog = dialogBuilder.create();

        final TextView dialogMessageView = (TextView) v.findViewById(R.id.delete_registration_dialog_message);
        dialogMessageView.setText(alertMessage);
        dialog.setCancelable(false);

        final TextView deleteRegistrationButton = (TextView) v.findViewById(R.id.delete_registration_yes_text);
        final TextView cancelDeleteRegistrationButton = (TextView) v.findViewById(R.id.delete_registration_no_text);
        deleteRegistrationButton.setOnClickListener(yesListener);
        cancelDeleteRegistrationButton.setOnClickListener(noListener);
        return dialog;
    }

    /**
     * <p>Prompt the user if they really wish to delete all previously saved registrations</p>
     */
    public void confirmAndDeleteRegistrationCodes(final String currentRegistrationCode, final SavedRegistrationBag savedRegistrationBag) {
        // The listeners need the dialog and the dialog needs the listeners, so the dialog is built
        // first and then handed back to each listener before it is shown.
        final String deleteRegistrationMessage = getResources().getString(R.string.delete_registrations_dialog_message);
        final RegistrationsDeleteClickListener registrationsDeleteClickListener = new RegistrationsDeleteClickListener(this, savedRegistrationBag, currentRegistrationCode);
        final DeleteRegistrationsDialogDismissListener alertDialogDismissListener = new DeleteRegistrationsDialogDismissListener(this);
        final AlertDialog alertDialog = getDeleteRegistrationAlertDialog(deleteRegistrationMessage, registrationsDeleteClickListener, alertDialogDismissListener);
        registrationsDeleteClickListener.setAlertDialogToDismiss(alertDialog);
        alertDialogDismissListener.setAlertDialog(alertDialog);
        alertDialog.show();
    }

    /**
     * <p>Prompt the user if they really wish to delete a previously saved registration</p>
     */
    public void confirmAndDeleteRegistrationCode(final SavedRegistration savedRegistrationToDelete, final SavedRegistrationBag savedRegistrationBag) {
        // The message is formatted with the code being deleted.
        final String deleteRegistrationMessage = String.format(getResources().getString(R.string.delete_registration_dialog_message), savedRegistrationToDelete.getRegistrationCode());
        final RegistrationDeleteClickListener registrationDeleteClickListener =
                new RegistrationDeleteClickListener(this, savedRegistrationBag, savedRegistrationToDelete);
        final AlertDialogDismissListener alertDialogDismissListener = new AlertDialogDismissListener();
        final AlertDialog alertDialog = getDeleteRegistrationAlertDialog(deleteRegistrationMessage, registrationDeleteClickListener, alertDialogDismissListener);
        registrationDeleteClickListener.setAlertDialogToDismiss(alertDialog);
        alertDialogDismissListener.setAlertDialog(alertDialog);
        alertDialog.show();
    }

    /**
     * Handle Authenticate Response. If successful, proceed to Get Resource List API
     *
     * @param response
     *            - Authenticate API Response
     */
    @Override
    public void onAuthenticateResponse(final AuthenticationResponse response) {
            // Decides whether to keep a refresh token for reconnect, then moves on to get the
            // resource list. The feature flag is rebuilt from the preference, forced off when the
            // server's permission list lacks RECONNECT, and written back. With a token: never
            // asked and not enabled while the switch is usable shows a one-time dialog; enabled
            // and not refused by the server stores the token in the cached credentials; anything
            // else clears the cache. A failed response shows reconnect with status, a null one
            // goes through onPresessionErrorResponse.
            mLoginErrorMessageTextView.setText("");
            if (response != null) {
                if (response.isSuccessful()) {
                    Log.d(TAG, "Auth response exists and is successful");
                    ForesterClient.getInstance().startClientLoginSequence();
                    setReconnectErrorMessage(View.GONE, "");
                    final String refreshToken = response.getRefreshToken();

                    // reconnectEnabled keeps the preference as read before it is rewritten below,
                    // and the second token branch tests that value.
                    final boolean reconnectAsked = Preferences.getReconnectHasBeenAsked(getApplicationContext());
                    final boolean reconnectEnabled = Preferences.getReconnectEnabled(getApplicationContext());
                    mReconnectFeatureEnabled = Preferences.getReconnectEnabled(getApplicationContext());

                    final ReconnectPermissionStatus reconnectFlagStatusInResponse = isReconnectPermissionGranted(response);
                    if (reconnectFlagStatusInResponse == ReconnectPermissionStatus.DISABLED) {
                        mReconnectFeatureEnabled = false;
                        ReconnectUtil.clearCredentials();
                    }
                    Preferences.setReconnectEnabled(getApplicationContext(), mReconnectFeatureEnabled);

                    if (response.getToClientVariableInfo() != null) {
                        ForesterClient.getInstance().setDirectoryId(response.getToClientVariableInfo().getExternalDirectoryId());
                        // The server's allocation retry timeout is used for the restoration wait
                        // and its message in onGetResourceListResponse.
                        mManager.setAllocateResourceTimeOutSeconds(response.getToClientVariableInfo().getAllocationRetryTimeout());
                    }

                    if (refreshToken != null) {
                        Log.d(TAG, "Auth response has token");
                        if (!reconnectAsked && !mReconnectFeatureEnabled && mExtendedReconnectSwitch.isEnabled()) {
                            Log.d(TAG, "Reconnect has not been asked, but the feature is enabled.");
                            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                            final View v = getLayoutInflater().inflate(R.layout.activity_presession_reconnect_dialog, null);
                            dialogBuilder.setView(v);
                            final AlertDialog dialog = dialogBuilder.create();

                            dialog.setCancelable(false);
                            final TextView enableButton = (TextView) v.findViewById(R.id.enable_reconnect_text);
                            final TextView disableButton = (TextView) v.findViewById(R.id.disable_reconnect_text);
                            enableButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    // get the credentials we already have and set the refresh token
                                    final CredentialSet credentials = ReconnectUtil.retrieveCredentials();
                                    if (credentials != null) {
                                        credentials.setRefreshToken(refreshToken);
                                        credentials.setRefreshTokenExpiryTime(response.getExpiryTimeOfTokenInUTC());
                                        // Then save the credentials with the updated refresh token
                                        ReconnectUtil.saveCredentials(credentials);
                                    }
                                    ForesterClient.getInstance().finishOperationWithSuccess(MetricsType.SUCCESS);
                                    Preferences.setReconnectEnabled(getApplicationContext(), true);
                                    mReconnectFeatureEnabled = true;
                                    Preferences.setReconnectHasBeenAsked(getApplicationContext(), true);

                                    // end confirm dialog then proceed
                                    dialog.dismiss();
                                    // Getting the resource list continues only after one of the
                                    // two dialog buttons is pressed.
                                    mManager.startGetResourceList();
                                }
                            });
                            disableButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    ForesterClient.getInstance().finishOperationWithSuccess(MetricsType.SUCCESS);
                                    Preferences.setReconnectHasBeenAsked(getApplicationContext(), true);
                                    dialog.dismiss();
                                    mManager.startGetResourceList();
                                }
                            });

                            // in this particular case the flag should be set to false
                            Preferences.setReconnectEnabled(getApplicationContext(), false);
                            dialog.show();
                        } else if (reconnectEnabled && reconnectFlagStatusInResponse != ReconnectPermissionStatus.DISABLED) {
                            Log.d(TAG, "Reconnect has been asked, reconnect feature is enabled and has been enabled by user.");
                            final CredentialSet credentials = ReconnectUtil.retrieveCredentials();
                            if (credentials != null) {
                                Log.d(TAG, "Reconnect has been asked, feature enabled, user enabled, creds already exist -- adding RefreshToken.");
                                credentials.setRefreshToken(refreshToken);
                                credentials.setRefreshTokenExpiryTime(response.getExpiryTimeOfTokenInUTC());
                                ReconnectUtil.saveCredentials(credentials);
                            }

                            ForesterClient.getInstance().finishOperationWithSuccess(MetricsType.SUCCESS);
                            mManager.startGetResourceList();
                        } else {
                            // Reconnect is not enabled, so clear any cached credentials.
                            ReconnectUtil.clearCredentials();
                            ForesterClient.getInstance().finishOperationWithSuccess(MetricsType.SUCCESS);
                            mManager.startGetResourceList();
                        }
                    } else {
                        ForesterClient.getInstance().finishOperationWithSuccess(MetricsType.SUCCESS);
                        mManager.startGetResourceList();
                    }
                } else {

                    // With an exception the step ends as FAILURE; without one, the response string
                    // is sent as the error message.
                    if (response.getException() != null) {
                        ForesterClient.getInstance().finishOperationWithSuccess(MetricsType.FAILURE);
                    } else {
                        ForesterClient.getInstance().errorOperationWithMessage(response.getResponseString());
                    }
                    Log.e(TAG, String.format("[%s] %s [resultID=%s, Error=%s]", ErrorCodeUtil.errorAuthentication, ErrorCodeUtil.errorMessageShownToUser, response
                            .getResponseString(), response.getException() == null ? "null" : response.getException().toString()));

                    showReconnectUiWithWorkspaceStatus();
                }
            } else {
                Log.e(TAG, "Authenticate failed with no response object at all.");
                onPresessionErrorResponse(Operation.OAUTH, null, ErrorCodeUtil.errorAuthentication, ErrorCodeUtil.errorMessageShownToUser);
            }
    }

    /**
     * A permission string X,RECONNECT returns ENABLED and X,Y returns DISABLED; a missing info
     * object or empty string returns UNKNOWN. Entries are compared whole, so RECONNECT with a
     * leading space does not match.
     */
    private ReconnectPermissionStatus isReconnectPermissionGranted(final AuthenticationResponse response) {
        ReconnectPermissionStatus status;
        final ToClientVariableInfo toClientVariableInfo = response.getToClientVariableInfo();
        if (toClientVariableInfo == null) {
            status = ReconnectPermissionStatus.UNKNOWN;
        } else {
            final String permissions = toClientVariableInfo.getClientPermissions();
            if (!TextUtils.isEmpty(permissions)) {
                final List<String> pemissionList = new ArrayList<String>();
                pemissionList.addAll(Arrays.asList(permissions.split(COMMA)));
                status = pemissionList.contains(RECONNECT_PERMISSION_FLAG) ? ReconnectPermissionStatus.ENABLED : ReconnectPermissionStatus.DISABLED;
            } else {
                status = ReconnectPermissionStatus.UNKNOWN;
            }
        }
        return status;
    }

    /**
     * Handle Get Resource List Response. If successful, proceed to Allocate Resource API
     *
     * @param desktops The desktops returned by the getResourceList API call
     */
    @Override
    public void onGetResourceListResponse(final List<Desktop> desktops, final Exception ex) {
        // onSuccess
        if (desktops != null && desktops.size() > 0) {
            // Deal with the desktops
            for (int i = 0; i < desktops.size(); i++) {

                // Each desktop in turn records its state, then: maintenance or suspending opens
                // the restoration panel without a spinner; suspended or resuming opens it with a
                // spinner and starts allocation; otherwise a desktop after the first, or any login
                // blocker, fails the step, and the first healthy desktop starts allocation
                // directly.
                final Desktop desktop = desktops.get(i);
                mWorkspaceStateInfoManager.setWorkspaceState(desktop.getResourceState(), desktop.getHealthState());

                if (HealthState.WORKSPACE_HEALTH_STATE_IN_MAINTENANCE.getValue().equals(desktop.getHealthState())) {
                    showRestorationUI(WorkspaceState.WORKSPACE_STATE_MAINTENANCE.getState(),
                            getString(R.string.in_maintenance_state_text), false,
                            getString(R.string.cancel_restoration_button_caption));
                } else if (ResourceState.WORKSPACE_RESOURCE_STATE_SUSPENDED.getValue().equals(desktop.getResourceState()) ||
                        ResourceState.WORKSPACE_RESOURCE_STATE_RESUMING.getValue().equals(desktop.getResourceState())) {
                    // The timeout in seconds is shown in whole minutes: 900 gives 15, and 90 gives
                    // 1 because of integer division.
                    showRestorationUI(WorkspaceState.WORKSPACE_STATE_SUSPENDED_ALLOC_FAIL.getState(),
                            getString(R.string.workspace_restoring_text).replace("%s", Long.toString(mManager.getAllocateResourceTimeOutSeconds() / 60)),
                            true,
                            getString(R.string.cancel_restoration_button_caption));
                    //Emit Pending Event Metrics
                    ForesterClient.getInstance().emitAllocateResourcePendingEvent(MetricsType.BLANK, ForesterClient.ONE);
                    mManager.startAllocateResource(desktop.getID());
                    // Prepares the dialog text; the dialog is shown again in
                    // onAllocateResourceResponse.
                    mProgressDialog.setMessage(getString(R.string.connecting));
                } else if (ResourceState.WORKSPACE_RESOURCE_STATE_SUSPENDING.getValue().equals(desktop.getResourceState())) {
                    showRestorationUI(WorkspaceState.WORKSPACE_STATE_SUSPENDING.getState(),
                            getString(R.string.suspending_state_text),
                            false,
                            getString(R.string.cancel_restoration_button_caption));
                } else if (i != 0 || mWorkspaceStateInfoManager.isLoginBlocker()) {
                    if (mWorkspaceStateInfoManager.isLoginBlocker()) {
                        Log.e(TAG, "Login Blocker: " + mWorkspaceStateInfoManager.getWorkspaceState());
                    }
                    onGetResourceListFailure(ex);
                } else {
                    ForesterClient.getInstance().finishOperationWithSuccess(MetricsType.SUCCESS);
                    // The workspace ID goes into metrics before allocation starts.
                    ForesterClient.getInstance().setWorkSpaceId(desktop.getID());
                    mManager.startAllocateResource(desktop.getID());
                    mProgressDialog.setMessage(getString(R.string.connecting));
                }
            }
        } else {
            // onFailure
            onGetResourceListFailure(ex);
        }

        //Reset the InsessionMetric
        ForesterClient.getInstance().emitAllocateResourcePendingEvent(MetricsType.SUCCESS, ForesterClient.ZERO);
        // These zero-count events are sent after every response, success or failure, right after
        // any allocation the loop started.
        ForesterClient.getInstance().emitAllocateResourcePendingEvent(MetricsType.FAILURE, ForesterClient.ZERO);
        ForesterClient.getInstance().emitAllocateResourcePendingEvent(MetricsType.TIMEOUT, ForesterClient.ZERO);
        ForesterClient.getInstance().emitAllocateResourcePendingEvent(MetricsType.CANCEL, ForesterClient.ZERO);
    }

    /**
     * Resource list failures share the error path, which shows the status screen for the workspace
     * state.
     */
    private void onGetResourceListFailure(final Exception ex) {
        Log.e(TAG, "getResourceList failed", ex);
        onPresessionErrorResponse(Operation.GET_RESOURCE_LIST, ex, ErrorCodeUtil.errorGetDesktopList, ErrorCodeUtil.errorMessageShownToUser);
    }

    /**
     * Handle Allocate Resource Response. If successful, proceed to Provision Session API
     *
     * @param ex
     *            - Error from Alloc Resource Listener
     */
    @Override
    public void onAllocateResourceResponse(final List<Resource> resource, final Exception ex) {
        // A non-null resource list starts provisioning, records its start time for the message
        // thread and shows the launching dialog. A null list with the restore feature on is a
        // restoration timeout that only changes the panel text and leaves its cancel button as the
        // way back; otherwise it is a normal failure.
        if (resource != null) {
            hideRestorationUI();
            ForesterClient.getInstance().finishOperationWithSuccess(MetricsType.SUCCESS);
            // Set before the thread starts so its first check already sees a pending provision.
            mProvisionSessionStartTime = System.currentTimeMillis();
            mManager.startProvisionSession(resource);
            mProgressDialog.show();
            mProgressDialog.setMessage(getString(R.string.launching_session));
            startProgressiveMessageUpdateThread();
        } else if (mManager.mRestoreFeatureEnabled) {
            // Restoration timed out: show the timeout text and stop the waiting icon
            mWorkspaceRestoringTextView.setText(R.string.restoration_timeout_text);
            mWaitingIconImageView.clearAnimation();
            mWaitingIconImageView.setVisibility(View.GONE);
            Log.e(TAG, "allocate resource timed out", ex);
        } else {
            Log.e(TAG, "allocate resource failed", ex);
            onPresessionErrorResponse(Operation.ALLOCATE_RESOURCE, ex, ErrorCodeUtil.errorAllocationRescource, ErrorCodeUtil.errorMessageShownToUser);
        }
    }

    /**
     * Handle Session Provision Response. If successful, proceed to Launch Client
     *
     * @param ex
     *            - Error from Session Provision Listener
     */
    @Override
    public void onProvisionSessionResponse(final Client client, final Exception ex) {
        // Cleared first, success or not, so the message thread stops changing the dialog.
        mProvisionSessionStartTime = 0;
        if (client != null) {
            ForesterClient.getInstance().finishOperationWithSuccess(MetricsType.SUCCESS);
            ForesterClient.getInstance().startOperation(Operation.SSIG);
            mProgressDialog.dismiss();
            startInSessionActivity(client);
        } else {
            Log.e(TAG, "SessionProvisioning failed", ex);
            onPresessionErrorResponse(Operation.SESSION_PROVISION, ex, ErrorCodeUtil.errorSessionProvision, ErrorCodeUtil.errorMessageShownToUser);
        }
    }

    /**
     * Launch the InSessionActivity WebView
     *
     * @param client
     *            - Object containing all of the necessary information to launch the InSession Activity
     */
    private void startInSessionActivity(final Client client) {
        // reset all flags for next init call
        mUserSequenceHasBegun = false;
        // Resets the user sequence so the next reload logs a fresh header, then passes the
        // provisioned client to the session activity.
        final Intent intent = new Intent(getApplicationContext(), InSessionActivity.class);
        final Bundle extras = new Bundle();
        extras.putParcelable(InSessionActivity.CLIENT_KEY, client);
        intent.putExtras(extras);
        // Request code 0; the return lands in onActivityResult, which reloads this screen.
        startActivityForResult(intent, 0);
    }

    /**
     * The page can be shown at once only with a network and a finished sign-in page.
     */
    private boolean webViewReady() {
        return ConnectionStatus.isNetworkAvailable() && mWebView.isWarpDriveFinished();
    }

    /**
     * Waits off the UI thread for the web view to report the sign-in page finished, polling once a
     * second until TIME_OUT has passed since the hello start time, then on the UI thread shows the
     * page or a retry error with a metric for no network or failure. Time since the hello call
     * counts, so if it started 4000 ms ago the loop waits at most about 6000 ms more.
     */
    private class WaitForWarpDriveTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(final Void... params) {
            ForesterClient.getInstance().startOperation(Operation.WDLOGIN);
            final long timeStarted = mManager.getHelloCallStartTime();
            // showLoadingIcon posts its work to the UI thread, so it can be called from this
            // background thread.
            showLoadingIcon();

            while (!mWebView.isWarpDriveFinished() && (System.currentTimeMillis() - timeStarted) < TIME_OUT) {
                try {
                    Thread.sleep(1000);
                } catch (final InterruptedException e) {
                    Log.e(TAG, "Thread interrupted", e);
                }
            }
            if (mWebView.isWarpDriveFinished()) {
                Log.d(TAG, "finishedLoadingWarpDrive");
            }
            return mWebView.isWarpDriveFinished();
        }

        /** Hide progress dialog, then show the W.D. page or an error */
        @Override
        protected void onPostExecute(final Boolean result) {
            mProgressDialog.dismiss();
            if (result) {
                showWebView();
                // The finished flag is reset so the next page load waits again.
                mWebView.setWarpDriveFinished(false);
                mJavascriptCommand = "";
                ForesterClient.getInstance().finishOperationWithSuccess(MetricsType.SUCCESS);
            } else {
                Log.d(TAG, "timeout on loading warpdrive");
                if (!ConnectionStatus.isNetworkAvailable()) {
                    ForesterClient.getInstance().finishOperationWithSuccess(MetricsType.NO_INTERNET_ERROR);
                } else {
                    ForesterClient.getInstance().finishOperationWithSuccess(MetricsType.FAILURE);
                }
                showErrorWithRetryButton(getString(R.string.login_retry_errormessage_text));
            }
        }
    }

    /**
     * Returns the newest regular file in the application's log directory, or null when there are
     * no files or the directory cannot be listed; on equal times the first file listed is kept
     * because the comparison is strict.
     */
    public File lastFileModified() {
        final File dir = new File(application.logFileDirectory); // directory
        final File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(final File file) {
                return file.isFile();
            }
        });
        long lastMod = Long.MIN_VALUE;
        File result = null;
        if (files != null) {
            for (final File file : files) {
                if (file.lastModified() > lastMod) {
                    result = file;
                    lastMod = file.lastModified();
                }
            }
        }
        return result;
    }

    /**
     * Returns to the sign-in page after a session API error: drops the cached URL, closes the
     * dialog, forgets reconnect credentials when any are cached, shows the error popup with
     * reconnect wording in that case, and reloads.
     */
    public void showSessionApiErrorMsg() {
        Preferences.clearWarpDriveUrl(getApplicationContext());
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        final boolean isReconnecting = ReconnectUtil.credentialsAreCached();
        if (isReconnecting) {
            // throw out the cached credentials and just reload with no token.
            ReconnectUtil.clearCredentials();
        }
        showLoginPageContainer();
        popUpApiErrorMessage(isReconnecting);
        reload();
    }

    /**
     * Opens the time-zone asset for AuthManager; any failure is logged and null is returned
     * instead of an exception. The caller owns the returned stream.
     */
    public InputStream readTimeZoneXml() {
        InputStream return_value;
        try {
            return_value = getApplicationContext().getAssets().open("windows_zones.xml");
        } catch (final Exception exception) {
            Log.e(TAG, "Exception occurred when reading timezone xml file", exception);
            return_value = null;
        }
        return return_value;
    }

    /**
     * Checks the typed code's pattern, then counts whether it was a saved registration typed by
     * hand before starting registration. It counts only when a current code exists, saved
     * registrations are on, the code differs from the current one and it is in the saved list.
     */
    private void submitRegistrationCode() {
        final String regCodeEntered = mEditRegCode.getText().toString();
        if (!CommonUtils.getInstance().isValidRegistrationCodePattern(regCodeEntered)) {
            handleInvalidRegistrationCode(new IllegalArgumentException("Invalid registration code: " + regCodeEntered));
        } else {
            boolean isSavedRegistration = false;
            final String currentValidRegCode = Preferences.getCurrentRegCode(getApplicationContext());
            if (!TextUtils.isEmpty(currentValidRegCode) && // If there's no valid registration, no registrations have been saved
                    Preferences.getEnabledSavedRegistrations(getApplicationContext()) && // If saved registrations are not enabled, then the user wouldn't enter a saved registration
                    !currentValidRegCode.equals(regCodeEntered) && //If user enters current RegCode again, don't count it as saved registration
                    Preferences.getRegistrationCodes(getApplicationContext()).containsRegCode(regCodeEntered) //The entered code is one of the saved registrations
            ) {
                isSavedRegistration = true;
            }
            ForesterClient.getInstance().emitSavedRegistrationClickCountEvent(false);
            ForesterClient.getInstance().emitSavedRegistrationNotClickCountEvent(isSavedRegistration);
            startRegistrationAction();
        }
    }

    /**
     * Chooses between reusing the current registration and registering a new one; a code equal to
     * the current one is reused unless saved registrations are on and the list is empty or lacks
     * it. With current code C and saved list holding C, typing C reuses it; with the switch on and
     * an empty list, C is treated as new. Nothing happens when mManager was not built.
     */
    public void startRegistrationAction() {
        if (mManager != null) {
            mRegCode = mEditRegCode.getText().toString();
            boolean isOldReg = mRegCode.equals(Preferences.getCurrentRegCode(getApplicationContext()));
            if (mEnableSavedRegistrationsSwitch.isChecked() && (Preferences.getRegistrationCodes(getApplicationContext()).isEmpty() ||
                    !Preferences.getRegistrationCodes(getApplicationContext()).containsRegCode(mRegCode))) {
                isOldReg = false;
            }
            if (isOldReg) {
                setSignInFinished(false);
                final String androidId = Secure.getString(getApplicationContext().getContentResolver(), Secure.ANDROID_ID);
                // Reuse passes isInReconnectMode as the reconnect flag, while startHelloCall
                // always passes false.
                mManager.startHello(mRegCode, androidId, isInReconnectMode(), false);
                showLoginPageContainer();
            } else {
                setSignInFinished(false);
                startHelloCall(mRegCode, true);
                mProgressDialog.setTitle(getString(R.string.sending_request_title));
                mProgressDialog.setMessage(getString(R.string.sending_request_message_registration));
                mProgressDialog.show();
            }
        }
    }

    /**
     * Shows the error popup with the non-reconnect wording.
     */
    public void popUpApiErrorMessage() {
        popUpApiErrorMessage(false);
    }

    /**
     * Non-cancelable error popup whose message depends on whether a reconnect was under way; the
     * only button closes it.
     */
    public void popUpApiErrorMessage(final boolean isReconnect) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setCancelable(false).setNegativeButton(getString(R.string.login_api_error_message_buttom), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });

        alertDialogBuilder.setTitle(getString(R.string.login_api_error_message_title));
        if (isReconnect) {
            alertDialogBuilder.setMessage(R.string.login_api_reconnect_error_message);
        } else {
            alertDialogBuilder.setMessage(R.string.login_api_error_message);
        }
        final AlertDialog alertDialog = alertDialogBuilder.create();
        // The message view exists only after show, so link handling is set afterwards to make
        // links in the message clickable.
        alertDialog.show();
        ((TextView)alertDialog.findViewById(android.R.id.message)).setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
    }

    /**
     * Checks the active network through ConnectivityManager; null network info means no network.
     */
    public boolean isNetworkAvailable() {
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * <p>Change a progressive message</p>
     */
    public void updateProgressiveMessage(final String message) {
        // Posts to the UI thread because the message thread calls it from the background.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.setMessage(message);
            }
        });
    }

    /**
     * <p>Start a Thread responsible for changing User messages as time passes when waiting for Session Provisioning
     * API.</p>
     */
    public void startProgressiveMessageUpdateThread() {
        // Once started, the loop runs until the thread is interrupted at onDestroy, so the same
        // thread keeps running. Later calls find it alive and do nothing. It only changes messages
        // while mProvisionSessionStartTime is non-zero.
        if (mProgressiveMessageUpdateThread == null || !mProgressiveMessageUpdateThread.isAlive()) {
            // Each pass sleeps 5000 ms, then picks text by elapsed time: at 62000 ms it shows the
            // still-in-progress message, at 93000 ms the be-patient one, and exactly 60000 ms
            // shows neither because the first test is strict.
            mProgressiveMessageUpdateThread = new Thread("progressMessageUiThread") {
                @Override
                public void run() {
                    while (true) {
                        try {
                            Thread.sleep(SESSION_PROVISION_PROGRESSIVE_MESSAGE_SCAN_MS);
                        } catch (final InterruptedException e) {
                            Log.e(TAG, "sleeping Thread interrupted", e);
                            return;
                        }

                        if (mProvisionSessionStartTime != 0) {
                            final long currentTime = System.currentTimeMillis();

                            final long offset = currentTime - mProvisionSessionStartTime;

                            if (offset > SESSION_PROVISION_MS && offset < SESSION_PROVISION_PROGRESS_MS) {
                                updateProgressiveMessage(getString(R.string.connection_still_in_progress));
                            }

                            if (offset >= SESSION_PROVISION_PROGRESS_MS) {
                                updateProgressiveMessage(getString(R.string.please_be_patient));
                            }
                        }
                    }
                }
            };


            mProgressiveMessageUpdateThread.start();
        }
    }
    /**
     * Checks if user has a registration code
     * If user has a registration code match, then prompt user to startup the account
     * if user does not have a registration code match, then prompt user to input a new code
     * @return true if registration code exist
     */
    public boolean isValidRegistrationCodeAvailable() {
        // Returns true only when code, organization and endpoint are all stored, copying them into
        // the fields; otherwise it shows the registration screen as a side effect, so reload needs
        // no branch of its own.
        final String regCode = Preferences.getCurrentRegCode(getApplicationContext());
        final String organization = Preferences.getOrganizationName(getApplicationContext());
        final String endpoint = Preferences.getEndpointCode(getApplicationContext());

        final boolean doNotMatch = regCode.equals("") || organization.equals("") || endpoint.equals("");

        if (doNotMatch) {
            showRegistration();
        } else {
            mRegCode = regCode;
            mOrganization = organization;
            mEndpoint = endpoint;
        }
        return !doNotMatch;
    }

    /**
     * Checks if we already have Warp Drive URL from Hello API
     * If have WD_URL, load WD_URL to webView
     * @return true if warp drive exist
     */
    public boolean isWarpDriveUrlAvailable() {
        // An empty stored URL means none; showError and the error helpers clear it so the next
        // reload makes a new hello call.
        return !Preferences.getWarpDriveUrl(getApplicationContext()).equals("");
    }

    /**
     * Method called to fetch the warpDriveUrl() used to loadUrl on the WebView
     * @param regCode
     */
    public void startHelloCall(final String regCode, final boolean isNewRegistrationCode) {
        // Always a non-reconnect hello, for metrics and for the manager call;
        // isNewRegistrationCode is passed on to onHelloResponse, which then saves the code.
        final String androidId = Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        ForesterClient.getInstance().setIsReconnect(false);
        mManager.startHello(regCode, androidId, false, isNewRegistrationCode);
    }

    /**
     * Keep track on the Authentication process, when WebView get the AuthCode and Successfully Authenticated the User then its true,
     * otherwise its false
     * @param finished
     */
    public void setSignInFinished(final boolean finished) {
        mIsSignInFinished = finished;
    }

    public void startToLoadWarpDrivePage(final String warpdrive) {
        // Loads the sign-in page with prefill data and either shows it at once or waits for it.
        // The URL gets &locale= plus language and country, such as en_US, so the signed URL must
        // already have a query string. The domain comes from the first saved registration when the
        // list is not empty (and may stay null there), else from the last stored domain; the user
        // name falls back to UserNameCache for mRegCode.
        mWebView.setListener(this);

        final Locale currentLocale = getResources().getConfiguration().locale;
        final String localeIdentifier = currentLocale.getLanguage() + "_" + currentLocale.getCountry();
        final String authPageUrl = warpdrive + "&locale=" + localeIdentifier;

        // get the domain name from saved registration first. If not, get it from the last user login domain
        String domainName = null;
        final List<SavedRegistration> savedRegistrations = Preferences.getRegistrationCodes(getApplicationContext()).getSavedRegistrationsAsList();
        if (savedRegistrations.size() > 0) {
            if (savedRegistrations.get(0).getDomainName() != null) {
                domainName = savedRegistrations.get(0).getDomainName();
            }
        } else {
            domainName = Preferences.getDomainName(getApplicationContext());
        }

        String userName = Preferences.getLastUserName(getApplicationContext());
        // get userName from user name cache if there is no last user
        if ((userName == null || userName.isEmpty()) && UserNameCache.containsKey(mRegCode)) {
            userName = UserNameCache.get(mRegCode);
        }
        // String.format with no arguments returns the text unchanged.
        mJavascriptCommand = String.format("jsInterface.setCommandResult(login_handler())");
        mWebView.loadAuthPage(authPageUrl, userName, domainName, isInReconnectMode());

        Log.d(TAG, "ExecuteJavaScript");

        // If the page is finished and the network up, it is shown now; otherwise the script is
        // sent and WaitForWarpDriveTask polls.
        if (webViewReady()) {
            showWebView();
            mWebView.setWarpDriveFinished(false);
            mJavascriptCommand = "";
        } else {
            mWebView.evaluateJS(mJavascriptCommand);
            startWaitingForWarpDriveTask();
        }
    }

    private void startWaitingForWarpDriveTask() {
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        new WaitForWarpDriveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null, null, null);
    }

    /**
     * Shows the troubleshooting tips built by the cobranding manager in a non-cancelable dialog
     * with clickable links.
     */
    public void showCustomedTroubleShootingWindow() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.trouble_shoot_title);
        alertDialogBuilder.setCancelable(false).setNegativeButton(R.string.trouble_shoot_go_back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });

        final SpannableString troubleShootingTipsString = mCobrandingAssetsManager.buildTroubleShootingTips(getApplicationContext());
        alertDialogBuilder.setMessage(troubleShootingTipsString);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        ((TextView)alertDialog.findViewById(android.R.id.message)).setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
    }

    /**
     * Emit approriate Metrics based on the type exception.
     *
     * @param exception:
     *            the exception that Forester needs to emit metrics for.
     */
    private void emitErrorFailureDataPoint(final Exception exception) {
        // Maps the exception type to the metric that ends the current operation; the first match
        // in this order wins. A null or unknown exception ends with NO_INTERNET_ERROR when there
        // is no network and FAILURE otherwise. A domain-not-found error ends the current operation
        // with ERROR and also records a separate DOMAIN_NOT_FOUND operation.
        if (exception instanceof WorkspacesProxy403ErrorException) {
            ForesterClient.getInstance().finishOperationWithSuccess(MetricsType.PROXY403ERROR);
        } else if (exception instanceof WorkspacesProxyErrorException) {
            ForesterClient.getInstance().finishOperationWithSuccess(MetricsType.PROXYERROR);
        } else if (exception instanceof NoWorkspaceErrorException) {
            ForesterClient.getInstance().finishOperationWithSuccess(MetricsType.NO_WORKSPACES);
        } else if (exception instanceof DomainNotFoundException) {
            ForesterClient.getInstance().finishOperationWithSuccess(MetricsType.ERROR);
            ForesterClient.getInstance().startOperation(Operation.DOMAIN_NOT_FOUND);
            ForesterClient.getInstance().finishOperationWithSuccess(MetricsType.ERROR);
        } else if (exception instanceof SessionProvisioningUnsuccessfulException) {
            Log.e(TAG, "Get session provision unsuccessfully response");
            final String unsuccessfulType = ((SessionProvisioningUnsuccessfulException) exception).getSessionProvisioningUnsuccessfulResponse().getResultCode();
            // Result codes equal to the generic failure or absent from metricsMapping report
            // FAILURE; known ones report their mapped metric.
            if (unsuccessfulType.equals(ForesterClient.GENERIC_FAILURE) 
                    || (!ForesterClient.metricsMapping.containsKey(unsuccessfulType)) ) {
            	ForesterClient.getInstance().finishOperationWithSuccess(MetricsType.FAILURE);
            } else {	
            	ForesterClient.getInstance().finishOperationWithSuccess(ForesterClient.metricsMapping.get(unsuccessfulType));
            }
        } else if (!ConnectionStatus.isNetworkAvailable()) {
            ForesterClient.getInstance().finishOperationWithSuccess(MetricsType.NO_INTERNET_ERROR);
        } else {
            ForesterClient.getInstance().finishOperationWithSuccess(MetricsType.FAILURE);
        }
    }

    /**
     * <p>Check the connection health and update the Connection Health Check Status UI.</p>
     */
    private void checkConnectionHealth() {
        // Starts a new health check that updates the status views on both pages.
        mWorkspacesConnectionHealthCheckManager.startAdvancedConnectionHealthCheck(getApplicationContext());
    }

    /**
     * <P>Common code that is executed any time a Pre-Session API call fails.</P>
     *
     * @param operation
     *            API that has failed
     * @param exception
     *            failure exception.
     * @param errorCode
     *            error code
     * @param errorMessage
     *            errorMessage
     */
    private void onPresessionErrorResponse(final Operation operation, final Exception exception, final String errorCode, final String errorMessage) {
        // Update connection health status for skylight users
        checkConnectionHealth();

        // Shared failure path. Registration failures only show the inline message, and a hello
        // failure before sign-in shows a retry error. For later failures, no workspace records a
        // no-entitlement state; an I/O error or generic provision failure shows the generic
        // message on reconnect or with retry and stops; another provision code updates the state
        // when it is known and not a login blocker. Unless the restore feature is on, the
        // reconnect or retry status screen follows.
        emitErrorFailureDataPoint(exception);

        Log.e(TAG, String.format("[%s] %s [resource=%s, Error=%s]", errorCode, errorMessage, "null", exception == null ? "null" : exception.toString()));

        if (operation == Operation.REGISTRATION) {
            mInvalidRegMsg.setVisibility(View.VISIBLE);
        } else {

            mProgressDialog.dismiss();
            if (operation == Operation.HELLO && !mIsSignInFinished) {
                // the hello call before sign-in failed; show the retry button.
                showErrorWithRetryButton(getString(R.string.login_retry_errormessage_text));
            } else {
                final String provisionState = mManager.getSessionProvisionResultCode();

                // instanceof is false for null, so a null exception falls through to the
                // provision-state checks.
                if (exception instanceof NoWorkspaceErrorException) {
                    mWorkspaceStateInfoManager.setWorkspaceState(HealthState.WORKSPACE_HEALTH_STATE_NO_ENTITLEMENT.getValue(), "");
                } else if (exception instanceof IOException || ProvisionState.WORKSPACE_STATE_GENERIC_FAILURE.getValue().equals(provisionState)) {
                    // Generic Failures must also have generic message
                    final String errorText = getString(R.string.login_api_error_message);
                    if (isInReconnectMode()) {
                        showReconnectUi();
                        setReconnectErrorMessage(View.VISIBLE, errorText);
                        return;
                    } else {
                        showErrorWithRetryButton(errorText);
                        return;
                    }
                } else if (provisionState != null && mWorkspaceStateInfoManager.getWorkspaceState() != WorkspaceState.WORKSPACE_STATE_UNKNOWN && !mWorkspaceStateInfoManager.isLoginBlocker()) {
                    mWorkspaceStateInfoManager.setWorkspaceStateFromProvision(provisionState);
                }

                if (!mManager.mRestoreFeatureEnabled) {
                    if (isInReconnectMode()) {
                        if (mReconnectFeatureEnabled) {
                            showReconnectUiWithWorkspaceStatus();
                        }
                    } else {
                        showRetryUiWithWorkspaceStatus();
                    }
                }
            }
        }
    }

    /**
     * An expired token goes to handleRefreshTokenExpired. Otherwise cookies are cleared, metrics
     * are marked as reconnect and hello is called with the reconnect flag; mIsSignInFinished, set
     * by showReconnectUi, sends its response on to authenticate.
     */
    private void startReconnect() {
        if (ReconnectUtil.isRefreshTokenExpired()) {
            handleRefreshTokenExpired();
        } else {
            final String androidId = Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            CookieManager.getInstance().removeAllCookie();
            mProgressDialog.setMessage(getString(R.string.reconnect_status));
            mProgressDialog.show();

            ForesterClient.getInstance().setIsReconnect(true);
            ForesterClient.getInstance().startClientLoginSequence();

            mManager.startHello(mRegCode, androidId, true, false);
        }
    }

    /**
     * Clear Credentials (Username/Password); perform a restart. <br>
     * <b>Note:</b>This does <b>not</b> disable Reconnect or ask about it again. <br>
     * This just clears the credentials so if you try again you will get a normal login page.
     */
    private void forgetReconnectDetails() {
        Log.d(TAG, "Forgetting reconnect details");
        mWebView.resetUsername();
        ReconnectUtil.clearCredentials();
        // Cleared so the next hello response loads the sign-in page instead of authenticating.
        mIsSignInFinished = false;
        reload();
    }

    /**
     * Applies the feature configuration on the UI thread: disabling greys out and unchecks the
     * switch, and unchecking fires its listener, which stores reconnect as off and forgets cached
     * details.
     */
    private void setReconnectFeatureState(final boolean isEnabled) {
        Log.d(TAG, String.format("Updating UI for Reconnect to be enabled: %b", isEnabled));
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mReconnectFeatureEnabled = isEnabled;
                mExtendedReconnectSwitch.setEnabled(isEnabled);
                // The switch is unchecked only when the feature is disabled; enabling it keeps the
                // user's choice.
                if (!isEnabled) {
                    mExtendedReconnectSwitch.setChecked(false);
                    mExtendedReconnectSwitch.setActivated(false);
                }
            }
        });
    }

    /**
     * Called when the "Retry" button is clicked.
     * @param view
     */
    public void onRetryClick(final View view) {
        reload();
    }

    /**
     * Callback from FeatureUtil, called when a feature has been enabled/disabled from the Feature Configuration.
     *
     * @param featureKey
     *            -key of the Feature (i.e. ReconnectDisabled)
     * @param enabled
     *            - acts os a boolean with some logic performed inside the Feature Util. See {@link FeatureUtil}.
     *            Prefer calling this class when checking the state of a specific TOGGLABLE feature.
     */
    @Override
    public void setFeatureState(final String featureKey, final boolean enabled) {
        // The key names a disabled feature, so enabled true turns reconnect off; other keys are
        // only logged.
        if (featureKey != null) {
            Log.d(TAG, String.format("Setting feature %s to %b", featureKey, enabled));
            if (featureKey.equals(FeatureUtil.RECONNECT_DISABLED_KEY)) {
                setReconnectFeatureState(!enabled);
            }
        }
    }

    /**
     * Callback from FeatureUtil, called when a feature config has been cleared (i.e. feature no longer exists).
     *
     * Enabled flag depends on type of feature.
     *
     * Implementor should reset all features to their default disabled/enabled at this point.
     */
    @Override
    public void resetAllFeatures() {
        // With no feature config, reconnect goes back to enabled.
        Log.d(TAG, "Resetting togglable features.");
        setReconnectFeatureState(true);
    }

    @Override
    public Context retrieveContext() {
        // FeatureUtil gets the application context, which outlives this activity.
        return getApplicationContext();
    }

    public RotateAnimation getRotateAnimation() {
        // A new animation on each call: 160 to 520 degrees is one 360-degree turn about the view's
        // center, taking 1000 ms and repeating until cleared.
        final RotateAnimation rotateAnimation = new RotateAnimation(160, 520, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        return rotateAnimation;
    }

    /**
     * Saved the Domain name for the selected saved registration after user sucessfully login  <br/>
     * @param: domainName - to be saved in saved registration
     * @param: savedRegistrationBag - the object holding the saved registration
     */
    public void saveDomainNameForSavedRegistration(final String domainName, final SavedRegistrationBag savedRegistrationBag) {
        // Only with saved registrations on: rebuilds the entry from mOrganization and mRegCode
        // with the domain and puts it first, which makes it the entry startToLoadWarpDrivePage
        // reads the domain from.
        if (Preferences.getEnabledSavedRegistrations(getApplicationContext())) {
            final SavedRegistration savedRegistration = new SavedRegistration(mOrganization, mRegCode);
            savedRegistration.setDomainName(domainName);
            savedRegistrationBag.removeSavedRegistration(savedRegistration);
            savedRegistrationBag.addSavedRegistrationAtBeginning(savedRegistration);
            Preferences.saveRegistrationCodes(getApplicationContext(), savedRegistrationBag);
        }
    }

    /**
     * Generate a Cookie containing the domain name of the org
     */
    public void loadDomainNameCookie(final String domainName, final String url) {
        // Writes the domain name as a cookie for the given URL and flushes it with
        // CookieSyncManager; a null domain only logs.
        if (domainName != null) {
            final HttpCookie domainCookie = new HttpCookie(AuthWebView.DOMAIN_NAME, domainName);
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().setCookie(url, domainCookie.toString());
            CookieSyncManager.getInstance().sync();
        } else {
            Log.d(TAG, "Domain cookie not available.");
        }
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is reapplied whenever the window regains focus.
        if (hasFocus) {
            ActivityUtil.setImmersiveMode(getWindow());
        }
    }


    @Override
    public void onDestroy() {
        // Clears the current-activity link and interrupts the message thread, which ends its loop
        // at its next sleep.
        application.setCurrentActivity(null);
        if (mProgressiveMessageUpdateThread != null) {
            mProgressiveMessageUpdateThread.interrupt();
        }
        super.onDestroy();
    }

    /**
     * Asks for RECORD_AUDIO with request code 1 only when the device has a microphone and the
     * permission is not yet granted; onCreate calls it last.
     */
    public void getPermissions() {
        // Check if we have needed permissions
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
            int haspermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            if (haspermission != PackageManager.PERMISSION_GRANTED) {
                // Get the permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_REQUEST_AUDIO_RECORD);
            }
        }
    }
}
