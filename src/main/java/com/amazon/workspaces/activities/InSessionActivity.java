/*
 * Hosts the full-screen remote desktop session. It loads the native client libraries, starts or
 * resumes the session through SessionManager, and turns touch, mouse, keyboard and menu input into
 * calls on the core client. Pointer events from InSessionView arrive as
 * onMouseDown/Move/Up/Tap/Scroll, are scaled against the view size to the 0..65535 range, and are
 * sent with the button bits held in mMouseButtons. Drawer menu actions come back through the
 * ActionListener callbacks, and key events go to the activity first and then to a
 * platform-specific KeyboardManager. The willRestart flag, set when state is saved and cleared in
 * onStart, decides whether onDestroy ends the session.
 */
package com.amazon.workspaces.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.workspaces.R;
import com.amazon.workspaces.actions.ActionManager;
import com.amazon.workspaces.actions.ActionManager.ActionListener;
import com.amazon.workspaces.actions.MenuAction;
import com.amazon.workspaces.adapters.MenuPaneAdapter;
import com.amazon.workspaces.application.WorkspacesApplication;
import com.amazon.workspaces.authflow.auth.Client;
import com.amazon.workspaces.configuration.screen.InsessionScreenSettingsDialog;
import com.amazon.workspaces.enums.MouseMode;
import com.amazon.workspaces.enums.Platform;
import com.amazon.workspaces.forester.ForesterClient;
import com.amazon.workspaces.gestures.MouseRevealGestureDetector;
import com.amazon.workspaces.keyboards.KeyboardType;
import com.amazon.workspaces.keyboards.manager.ChromeKeyboardManager;
import com.amazon.workspaces.keyboards.manager.DefaultKeyboardManager;
import com.amazon.workspaces.keyboards.manager.KeyboardManager;
import com.amazon.workspaces.session.SessionManager;
import com.amazon.workspaces.sessionmetrics.InsessionMetricsManager;
import com.amazon.workspaces.util.ActivityUtil;
import com.amazon.workspaces.util.Constants;
import com.amazon.workspaces.util.DeviceUtil;
import com.amazon.workspaces.util.KeyboardUtil;
import com.amazon.workspaces.util.PlatformUtil;
import com.amazon.workspaces.util.Preferences;
import com.amazon.workspaces.util.ScanCodes;
import com.amazon.workspaces.view.listeners.MultiTouchListener;
import com.amazon.workspaces.views.IconButtonView;
import com.amazon.workspaces.views.InSessionView;
import com.amazon.workspaces.views.KeyboardCarousel;
import com.amazon.workspaces.views.KeyboardCarouselView;
import com.drarovex.pcoip.core.client.PCoIPCoreClient;
import com.drarovex.pcoip.core.client.SessionStatDataType;

import java.util.Locale;

/**
 * Main activity during a PCoIP session.
 */
public class InSessionActivity extends FragmentActivity implements
        OnTouchListener,
        ActionListener,
        InSessionView.InSessionViewListener,
        KeyboardCarouselView.KeyboardCarouselListener,
        OnGlobalLayoutListener {

    /**
     * Log tag shared by every log call in this activity.
     */
    private static final String TAG = "Skylight";
    /**
     * How long the connection health panel stays on screen after onConnectionHealthAction shows
     * it: 5000 ms, or 5 seconds.
     */
    private static final int HEALTH_CONNECTION_VISIBLE_MS = 5000;
    private static final int TERA_PCOIP_STAT_U32_RTT_MS = 2;

    // Mouse buttons
    private static final int MOUSE_NONE = 0x0;
    /**
     * Button bit flags sent as the last argument of mouseSendAbsolute; this class only ever stores
     * one of them, or MOUSE_NONE, in mMouseButtons.
     */
    private static final int MOUSE_LEFT = 0x1;
    private static final int MOUSE_MIDDLE = 0x2;
    private static final int MOUSE_RIGHT = 0x4;

    // Used for absolute mouse position scaling
    private static final int MOUSE_SCALE_X = 65535;
    /**
     * Both axes map the view's width or height onto 0..65535, so the remote side gets a position
     * that does not depend on the device's pixel size.
     */
    private static final int MOUSE_SCALE_Y = 65535;
    /**
     * Stored scroll direction preference value that makes onMouseScroll negate the scroll amount.
     */
    private static final int MOUSE_INVERTED_SCROLL_DIRECTION_INDEX = 1;

    /**
     * Intent extra key for the Client parcel, read only on a fresh start when there is no saved
     * state.
     */
    public static final String CLIENT_KEY = "CLIENT";
    private WorkspacesApplication mApplication;
    private Locale mLocale;
    private InSessionView mSessionView;
    private IconButtonView mLeftClick;
    private IconButtonView mRightClick;
    /**
     * Comes from the saved bundle when the activity is recreated, or from the intent extras on a
     * fresh start.
     */
    private Client mClient;
    SessionManager mSessionManager;
    private KeyboardCarousel mKeyboard;
    private KeyboardCarouselView mKeyboardView;
    private InputMethodManager mInputMethodManager;
    private DrawerLayout mMenuLayout;
    private MenuPaneAdapter mMenuAdapter;
    private ListView mMenuListView;
    private TextView mConnectionHealthValue;
    private TextView mConnectionRttValue;
    private LinearLayout mConnectionHealthLayout;
    private MouseRevealGestureDetector mRevealDetector;
    private View mKeyboardBuffer;
    private LinearLayout mVerticalStack;
    private ProgressDialog mReconnectionProgressDialog;
    /**
     * Taken from SessionManager after the session is initialized, and it receives every mouse and
     * keyboard event sent from here.
     */
    private PCoIPCoreClient mCoreClient;

    /**
     * Last measured soft keyboard height; onGlobalLayout acts only when a new measurement differs
     * from this value.
     */
    private int mKeyboardHeight = 0;
    /**
     * EXTERNAL when a hardware QWERTY keyboard is attached, otherwise SOFT; it decides the soft
     * keyboard tracking and the carousel toggling.
     */
    private KeyboardType mKeyboardType;
    KeyboardManager mKeyboardManager;

    /**
     * Built with no looper argument, so it posts to the thread that constructs the activity, which
     * is the main thread.
     */
    Handler mHandler = new Handler();

    /**
     * Starts as DIRECT, and onCreate calls onDirectAction to apply the same mode to the view and
     * the click buttons.
     */
    private MouseMode mMouseMode = MouseMode.DIRECT;

    /**
     * Button state sent with every pointer packet: mouse down sets it, move repeats it so a drag
     * keeps the button held, and up clears it.
     */
    private int mMouseButtons = MOUSE_NONE;
    /**
     * Set true in onSaveInstanceState and reset in onStart, so onDestroy ends the session only
     * when the activity is not being recreated from saved state.
     */
    private boolean willRestart = false;
    private AudioManager audio;

    static {
        // Runs once when the class is first loaded, before onCreate. The os.arch value picks which
        // arch-specific libraries load, and the three shared libraries below then load in both
        // cases.
        String cpuAbi = System.getProperty("os.arch");
        if (cpuAbi != null && cpuAbi.contains("64")) {

            Log.i(TAG, "Use arch 64bit: " + cpuAbi);

            System.loadLibrary("crypto");
            System.loadLibrary("ssl");

        } else {

            Log.i(TAG, "Use arch 32bit: " + cpuAbi);

            System.loadLibrary("gnustl_shared");
            System.loadLibrary("openssl");
            System.loadLibrary("protobuf");
            System.loadLibrary("pcoip_vchan_mobile");
        }

        System.loadLibrary("pcoip_vchan_clipboard");
        System.loadLibrary("pcoip.vchan.plugins");
        System.loadLibrary("pcoip.core.client");

    }

    /** Called when the activity is first created. */
    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Layout must be inflated before any findViewById call below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insession);
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mApplication = (WorkspacesApplication) getApplicationContext();
        // Registers this activity with the application; onDestroy and a locale change set it back
        // to null.
        mApplication.setCurrentActivity(this);

        // Set full screen
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Keep track of the language to recreate if it changes
        mLocale = getResources().getConfiguration().locale;

        // Get services
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The session manager is a process-wide singleton, so a recreated activity finds the
        // session the previous instance started.
        mSessionManager = SessionManager.getsInstance();

        // Load the keyboard
        mKeyboard = new KeyboardCarousel(getApplicationContext(), R.xml.keyboard_carousel);

        // The keyboard manager is chosen once here and is then used for every key down, up and
        // multiple event.
        if (PlatformUtil.getCurrentPlatform(this) == Platform.CHROMEBOOK_ARC)
        {
            mKeyboardManager = new ChromeKeyboardManager();
        }
        else
        {
            mKeyboardManager = new DefaultKeyboardManager();
        }

        // Set the carousel in the view
        mKeyboardView = (KeyboardCarouselView) findViewById (R.id.keyboardcarouselview);
        mKeyboardView.setKeyboard(mKeyboard);
        mKeyboardView.setKeyListener(this);
        mKeyboardView.setKeyboardManager(mKeyboardManager);

        // Setup the menu
        mMenuLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Asks the drawer to take focus as the first step in setting up the menu.
        mMenuLayout.requestFocusFromTouch();

        // Create the menu items
        mMenuListView = (ListView) findViewById(R.id.drawer);
        // Menu rows come from ActionManager; the adapter also gets the carousel view so the rows
        // can be redrawn when it is shown or hidden.
        mMenuAdapter = new MenuPaneAdapter(this, R.layout.menu_item,
                ActionManager.getMenuActions());
        mMenuListView.setAdapter(mMenuAdapter);
        mMenuAdapter.setKeyboardView(mKeyboardView);

        // A tap on a menu row triggers that action, which calls back into one of the on...Action
        // methods here, and then closes the drawer.
        mMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                MenuAction action = (MenuAction) mMenuListView.
                        getItemAtPosition(position);
                action.trigger();
                mMenuLayout.closeDrawers();
            }
        });

        // Setup the reveal detector
        mRevealDetector = new MouseRevealGestureDetector(mMenuLayout);

        // Setup the Session view
        mSessionView = (InSessionView) findViewById(R.id.inSessionView);
        mSessionView.setListener(this);
        mSessionView.setRevealDetector(mRevealDetector);

        // Initialize session
        Bundle extras = getIntent().getExtras();
        // A non-null saved state means the activity is being recreated, so the session is not
        // initialized again and the existing one in SessionManager is reused.
        if (savedInstanceState != null) {
            mClient = (Client) savedInstanceState.getParcelable(Constants.BUNDLE_CLIENT_KEY);
        } else {
            mClient = (Client) extras.getParcelable(CLIENT_KEY);
            mSessionManager.initializeSession(mClient);
        }
        // Must run after initializeSession on a fresh start, so the core client belongs to the
        // session just created.
        mCoreClient = mSessionManager.getCoreClient();

        // Routes menu actions, such as trackpad, keyboard, clicks and disconnect, to this
        // activity's callbacks.
        ActionManager.setListener(this);

        // Connection Health
        mConnectionHealthLayout = (LinearLayout) findViewById(R.id.connection_health_layout);
        mConnectionHealthValue = (TextView) findViewById(R.id.connection_health_value);
        mConnectionRttValue = (TextView) findViewById(R.id.connection_rtt_value);

        // Trackpad controls
        mVerticalStack = (LinearLayout) findViewById(R.id.verticalStack);
        mKeyboardBuffer = findViewById(R.id.keyboard_buffer);
        mLeftClick = (IconButtonView) findViewById(R.id.left_click);
        mRightClick = (IconButtonView) findViewById(R.id.right_click);
        mLeftClick.setOnTouchListener(this);
        mRightClick.setOnTouchListener(this);

        // One-shot listener: it removes itself on the first layout pass, so updateSessionView runs
        // once, after the session view has real dimensions.
        mSessionView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        mSessionView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        mSessionManager.updateSessionView(mSessionView);
                    }
                });

        // Check for hardware keyboard
        Configuration config = getResources().getConfiguration();
        // A QWERTY configuration with hardKeyboardHidden equal to NO (a hardware keyboard is
        // attached) selects the external keyboard type. Any other combination is treated as soft,
        // and the activity then listens to layout changes to track the on-screen keyboard height.
        if (config.keyboard == Configuration.KEYBOARD_QWERTY
                && config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            mKeyboardType = KeyboardType.EXTERNAL;
        } else {
            mKeyboardType = KeyboardType.SOFT;

            // Add keyboard layout detection
            View contentView = findViewById(android.R.id.content);
            // Registers this activity's own onGlobalLayout so every later layout change measures
            // the soft keyboard height.
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        // Applies direct mouse mode to the session view and hides the trackpad click buttons.
        onDirectAction();

        // Built once here and shown by onNetworkUnreachable; it cannot be cancelled, so only its
        // two buttons close it.
        mReconnectionProgressDialog = new ProgressDialog(this);
        mReconnectionProgressDialog.setCancelable(false);
        // Disconnect stops the reconnection attempt and finishes the activity, which ends the
        // session in onDestroy.
        mReconnectionProgressDialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                getString(R.string.disconnect_alert_disconnect_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mCoreClient.cancelReconnection();
                        finish();
                    }
                });
        // Dismiss only hides the dialog and leaves the reconnection to the core client.
        mReconnectionProgressDialog.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.dismiss),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // The menu anchor button gets a MultiTouchListener built with this activity.
        findViewById(R.id.menuAnchorButton).setOnTouchListener(new MultiTouchListener(this));
    }

    @Override
    protected void onStart() {
        // Cleared here so a later onDestroy that is not preceded by onSaveInstanceState tears the
        // session down.
        willRestart = false;
        super.onStart();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        Locale locale = newConfig.locale;
        Log.d(TAG, "onConfiguration locale: " + locale);

        // A new language ends this instance; finish() only schedules that, so the layout and
        // keyboard handling below still run for this call.
        if (!locale.equals(mLocale)) {
            Log.d(TAG, "language changed");
            // Kill the activity
            mApplication.setCurrentActivity(null);
            finish();
        }

        // Resize the layout
        findViewById(android.R.id.content).forceLayout();
        // Forces a relayout of the content and session views so they fit the new configuration.
        mSessionView.requestLayout();


        // Check for hardware keyboard
        if (newConfig.keyboard == Configuration.KEYBOARD_QWERTY
                && newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {

            // With a hardware keyboard attached, soft keyboard tracking stops and the buffer view
            // is collapsed to zero height.
            mKeyboardType = KeyboardType.EXTERNAL;

            // Don't care about soft keyboard anymore
            View contentView = findViewById(android.R.id.content);
            ViewTreeObserver vto = contentView.getViewTreeObserver();
            vto.removeGlobalOnLayoutListener(this);

            mKeyboardBuffer.getLayoutParams().height = 0;
            mKeyboardBuffer.requestLayout();
            mVerticalStack.forceLayout();
        } else {

            mKeyboardType = KeyboardType.SOFT;

            // Add keyboard layout detection, once however many changes come
            View contentView = findViewById(android.R.id.content);
            // Removing before adding keeps this activity registered as a layout listener at most
            // once.
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Immersive mode is applied again each time the window regains focus.
            ActivityUtil.setImmersiveMode(getWindow());
        }
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Resolution changes are passed on only once the session manager reports its view as
        // initialized.
        if (mSessionManager.isViewInitialized()) {
            mSessionManager.onScreenResolutionChange();
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the device asks before disconnecting, except on the CHROMEBOOK_ARC platform
        // (see handleCloseSession).
        handleCloseSession();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted, so it runs after onResume returns: the clipboard is synced and the vchan flag
        // turned off, and onPause turns that flag back on.
        mHandler.post(new Runnable() {

            public void run() {
                Log.d(TAG, "force sync clipboard");
                mSessionManager.syncClipboard();
                mSessionManager.setmVchanEnabled(false);
            }
        });
    }

    @Override
    protected void onPause() {
        // Hide the soft keyboard
        if (mKeyboardType == KeyboardType.SOFT) {
            // Only soft keyboard mode hides the on-screen keyboard and the carousel, so they are
            // not left open behind another screen.
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    getWindow().getDecorView().getApplicationWindowToken(), 0);
            hideCarouselView();
        }
        mSessionManager.setmVchanEnabled(true);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Teardown runs only when the destroy is not part of a recreate: it stops the metrics
        // threads, ends the session, sends the disconnect event and clears the current activity.
        if (!willRestart) {
            InsessionMetricsManager.getInstance().stopAllInsessionMetricsCheckThreads();
            disconnectPcoipClient();
            mApplication.setCurrentActivity(null);
        }
    }

    /**
     * Ends the session through the manager, and sends the disconnect event even when the manager
     * is null.
     */
    private void disconnectPcoipClient() {
        if (mSessionManager != null) {
            mSessionManager.terminateSession();
        }
        ForesterClient.getInstance().emitInSessionDisconnectEvent();
    }

    /**
     * PCoIP touch, and button touches.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only the trackpad click buttons do anything here, and only in OFFSET mode; every touch
        // is still consumed by returning true.
        if (mMouseMode == MouseMode.OFFSET) {
            if (v.getId() == R.id.left_click || v.getId() == R.id.right_click) {

                PointerCoords coords = mSessionView.getCursorPosition();
                // Example: a cursor at x = 540 in a 1080 px wide view gives 540 * 65535 / 1080 =
                // 32767.5, which truncates to 32767.
                int poseX = (int) (coords.x * MOUSE_SCALE_X / mSessionView.getWidth());
                int poseY = (int) (coords.y * MOUSE_SCALE_Y / mSessionView.getHeight());

                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // Press sends the chosen button at the cursor and marks the button view
                    // selected; release or cancel sends no buttons and clears the selection.
                    mMouseButtons = v.getId() == R.id.left_click ? MOUSE_LEFT : MOUSE_RIGHT;
                    mCoreClient.mouseSendAbsolute(poseX, poseY, 0, mMouseButtons);
                    v.setSelected(true);
                } else if (event.getActionMasked()  == MotionEvent.ACTION_UP ||
                        event.getActionMasked()  == MotionEvent.ACTION_CANCEL) {
                    mMouseButtons = MOUSE_NONE;
                    mCoreClient.mouseSendAbsolute(poseX, poseY, 0, mMouseButtons);
                    v.setSelected(false);
                }
            }
        }

        return true;
    }

    /**
     * Handle soft keyboard layout change
     */
    @SuppressLint("NewApi")
    @Override
    public void onGlobalLayout() {

        // Measures the soft keyboard from the content view; the result decides whether the
        // keyboard buffer and the carousel are shown.
        View contentView = findViewById(android.R.id.content);

        // After Andriod-N Multi-window(split screen) mode is introduced,
        // Activity's height in multi-window mode is not the same as the
        // full height.
        boolean multiWindow = false;
        // isInMultiWindowMode exists only from Android N, so older versions always count as full
        // screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            multiWindow = isInMultiWindowMode();
        }

        int height = KeyboardUtil.getKeyboardHeight(this, contentView, multiWindow);

        // Acts only when the height changes. For example, 0 to 800 opens the buffer at 800 px, and
        // a later change back to 0 hides the carousel.
        if (height != mKeyboardHeight) {
            mKeyboardHeight = height;
            // Counts as open only if KeyboardUtil marks the keyboard open and either the height is
            // non-zero or the window is in multi-window mode.
            if (KeyboardUtil.isKeyboardOpen() && (multiWindow || (height != 0))) {
                Log.d(TAG, String.format("Keyboard open. Height = %d", mKeyboardHeight));
                // The buffer takes the keyboard's height so the stacked views above it stay
                // visible over the keyboard.
                mKeyboardBuffer.getLayoutParams().height = mKeyboardHeight;

                mKeyboardView.setVisibility(View.VISIBLE);
                mKeyboardBuffer.requestLayout();
                mVerticalStack.forceLayout();

                // One-shot listener: after the carousel is laid out, it scrolls to the F1 key
                // without animation and then removes itself.
                ViewTreeObserver vto = mKeyboardView.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        mKeyboardView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        mKeyboardView.scrollToKey("F1", false);
                    }
                });

                // Showing the keyboard can bring back the system bars, so immersive mode is
                // applied again.
                ActivityUtil.setImmersiveMode(getWindow());

            } else {
                hideCarouselView();
            }
        }

    }

    /**
     * Collapses the buffer, marks the keyboard closed, hides the carousel and clears its
     * modifiers, then relayouts and refreshes the menu rows.
     */
    public void hideCarouselView() {
        mKeyboardBuffer.getLayoutParams().height = 0;
        KeyboardUtil.setKeyboardOpen(false);
        mKeyboardView.setVisibility(View.GONE);
        mKeyboardView.resetModifiers();
        mKeyboardBuffer.requestLayout();
        mVerticalStack.forceLayout();
        mMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Action callback for Connection health action
     */
    @Override
    public void onConnectionHealthAction() {

        // Fills in the health text for the three known states; any other value leaves the previous
        // text in place.
        switch (mSessionManager.getLastKnownHealthStatus()) {
            case UNKNOWN:
                mConnectionHealthValue.setText(getString(R.string.connect_health_unknown_text));
                break;
            case GOOD:
                mConnectionHealthValue.setText(getString(R.string.connect_health_good_text));
                break;
            case DEGRADED:
                mConnectionHealthValue.setText(getString(R.string.connect_health_degraded_text));
                break;
            default:
                break;
        }
        // A round trip time of 0 is shown as unknown; any other value is shown in milliseconds
        // with its unit string.
        int avgRoundTripTime = mCoreClient.sessionStatsGet(SessionStatDataType.RTT_MS);
        if(avgRoundTripTime == 0) {
            mConnectionRttValue.setText(getString(R.string.connection_rtt_unknown_text));
        }
        else {
            mConnectionRttValue.setText(String.format("%d %s", avgRoundTripTime, getString(R.string.connecion_rtt_value_text)));
        }
        mConnectionHealthLayout.setVisibility(View.VISIBLE);

        // Each call posts its own delayed hide, which runs HEALTH_CONNECTION_VISIBLE_MS after that
        // call.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mConnectionHealthLayout.setVisibility(View.GONE);
            }
        }, HEALTH_CONNECTION_VISIBLE_MS);
    }

    @Override
    public void onTrackpadModeEnabled() {

        // OFFSET mode makes the session view move a cursor instead of taking direct touches, and
        // shows the two click buttons that onTouch handles.
        mMouseMode = MouseMode.OFFSET;
        mSessionView.setMouseMode(mMouseMode);
        mLeftClick.setVisibility(View.VISIBLE);
        mLeftClick.invalidate();
        mRightClick.setVisibility(View.VISIBLE);
        mRightClick.invalidate();

        // On Trackpad mode, Ensure that the mouse buttons do not get stuck when toggled in
        // between a click
        PointerCoords coords = mSessionView.getCursorPosition();
        // The release is sent at the current cursor position, with no buttons set.
        sendMouseUp(coords);
    }

    @Override
    public void onDirectAction() {
        // Direct mode hides the click buttons, so onTouch no longer sees them pressed.
        mMouseMode = MouseMode.DIRECT;
        mSessionView.setMouseMode(mMouseMode);
        mLeftClick.setVisibility(View.GONE);
        mRightClick.setVisibility(View.GONE);
    }

    private void checkAndHideKeyboardCorousalView()
    {
        // Hides the carousel and clears its modifiers only for non-soft keyboard types, and only
        // while it is visible.
        if(mKeyboardType != KeyboardType.SOFT && mKeyboardView.getVisibility() == View.VISIBLE)
        {
            mKeyboardView.setVisibility (View.GONE);
            mKeyboardView.resetModifiers();
        }
    }

    /**
     * Display disconnect alert
     **/
    private void handleCloseSession()  {

        // CHROMEBOOK_ARC finishes at once without asking; every other platform shows the
        // confirmation DisconnectDialog.
        Platform currentPlatform = PlatformUtil.getCurrentPlatform(this);

        if (currentPlatform == Platform.CHROMEBOOK_ARC) {
            finish();
        } else {
            DisconnectDialog dlg = DisconnectDialog.newInstance();
            dlg.show(getSupportFragmentManager(), "disconnect");
        }
    }

    @Override
    public void onKeyboardAction() {
        // The soft keyboard toggles and the carousel follows its open state. With a hardware
        // keyboard only the carousel toggles, and INVISIBLE keeps its layout space.
        if (mKeyboardType == KeyboardType.SOFT) {
            KeyboardUtil.toggleKeyboard(this);

            // Show the carousel together with the soft keyboard
            if (KeyboardUtil.isKeyboardOpen()) {
                mKeyboardView.setVisibility(View.VISIBLE);
            } else {
                mKeyboardView.setVisibility(View.GONE);
            }
        } else {
            if (mKeyboardView.getVisibility() != View.VISIBLE) {
                mKeyboardView.setVisibility(View.VISIBLE);
            }
            else {
                mKeyboardView.setVisibility(View.INVISIBLE);
            }
        }
        // Refreshes the menu rows, because the adapter holds the carousel view whose visibility
        // just changed.
        mMenuAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDisconnect() {
        handleCloseSession();
    }

    @Override
    public void onLeftClickAction()  {
        // A click is a press followed at once by a release at the same scaled cursor position.
        if(mCoreClient != null) {
            PointerCoords coords = mSessionView.getCursorPosition();
            int poseX = (int)(coords.x * MOUSE_SCALE_X / mSessionView.getWidth());
            int poseY = (int) (coords.y * MOUSE_SCALE_Y / mSessionView.getHeight());
            mCoreClient.mouseSendAbsolute(poseX,poseY, 0, MOUSE_LEFT);
            mCoreClient.mouseSendAbsolute(poseX,poseY, 0, MOUSE_NONE);
        }
    }

    @Override
    public void onRightClickAction()  {
        if(mCoreClient != null) {
            PointerCoords coords = mSessionView.getCursorPosition();
            int poseX = (int) (coords.x * MOUSE_SCALE_X / mSessionView.getWidth());
            int poseY = (int) (coords.y * MOUSE_SCALE_Y / mSessionView.getHeight());
            mCoreClient.mouseSendAbsolute(poseX, poseY, 0,MOUSE_RIGHT);
            mCoreClient.mouseSendAbsolute(poseX, poseY, 0, MOUSE_NONE);
        }
    }

    @Override
    public void onWindowsClickAction()  {
        // Sends a Left Windows key press (1) and then its release (0), so the remote side sees one
        // tap.
        mCoreClient.keyboardSendKey(ScanCodes.Scan_Left_Win, (char)1);
        mCoreClient.keyboardSendKey(ScanCodes.Scan_Left_Win, (char)0);
    }

    @Override
    public void onSettingsClickAction() {
        // The settings dialog gets the session manager, the application context, the session view
        // and this activity.
        InsessionScreenSettingsDialog insessionScreenSettingDialog =
                new InsessionScreenSettingsDialog(mSessionManager, getApplicationContext(),
                        mSessionView, this);
        insessionScreenSettingDialog.show(getSupportFragmentManager(), "insessionScreenSetting");
    }

    @Override
    public void onHelpClickAction() {
    }

    @SuppressLint("NewApi")
    @Override
    public void onMouseDown(PointerCoords cursorPosition, MotionEvent event) {

        // Both coordinates are scaled against the session view size before any button is chosen.
        int poseX = (int)(cursorPosition.x * MOUSE_SCALE_X / mSessionView.getWidth());
        int poseY = (int)(cursorPosition.y * MOUSE_SCALE_Y / mSessionView.getHeight());

        // Only non-finger input on ICS or later reads the hardware button state. Because the check
        // is an exact match, a state matching none of the three cases leaves mMouseButtons
        // unchanged.
        if(DeviceUtil.isICS() && 
                event.getToolType(0) != MotionEvent.TOOL_TYPE_FINGER) {

            // A button state of 0 counts as a left press, the same as BUTTON_PRIMARY.
            if(event.getButtonState() == MotionEvent.BUTTON_PRIMARY || event.getButtonState() == 0) {
                mMouseButtons = MOUSE_LEFT;
            }
            else if(event.getButtonState() == MotionEvent.BUTTON_TERTIARY) {
                mMouseButtons = MOUSE_MIDDLE;
            }
            else if(event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
                mMouseButtons = MOUSE_RIGHT;
            }
        }
        else {
            mMouseButtons = MOUSE_LEFT;
        }

        // The chosen button is sent as pressed at the scaled position.
        mCoreClient.mouseSendAbsolute(poseX, poseY, 0, mMouseButtons);
    }

    @Override
    public void onMouseMove(PointerCoords cursorPosition, MotionEvent event) {
        int poseX = (int)(cursorPosition.x * MOUSE_SCALE_X / mSessionView.getWidth());
        int poseY = (int)(cursorPosition.y * MOUSE_SCALE_Y / mSessionView.getHeight());
        // Resends the current button state so a move between down and up is a drag.
        mCoreClient.mouseSendAbsolute(poseX, poseY, 0, mMouseButtons);
    }

    @Override
    public void onMouseUp(PointerCoords cursorPosition, MotionEvent event) {
        sendMouseUp(cursorPosition);
    }

    /**
     * Clears the held button and sends a release at the given position; trackpad mode also calls
     * this so no button stays held.
     */
    private void sendMouseUp(PointerCoords cursorPosition) {
       int poseX = (int)(cursorPosition.x * MOUSE_SCALE_X / mSessionView.getWidth());
       int poseY = (int)(cursorPosition.y * MOUSE_SCALE_Y / mSessionView.getHeight());
       mMouseButtons = MOUSE_NONE;
       mCoreClient.mouseSendAbsolute(poseX, poseY, 0, mMouseButtons);
    }

    @SuppressLint("NewApi")
    @Override
    public void onMouseTap(PointerCoords cursorPosition, MotionEvent event) {
        // A tap with the secondary button held on ICS or later becomes a right click; every other
        // tap becomes a left click.
        if (DeviceUtil.isICS() && (event.getButtonState() == MotionEvent.BUTTON_SECONDARY)) {
            onRightClickAction();
        } else {
            onLeftClickAction();
        }
    }

    @Override
    public void onMouseScroll(int value) {
        PointerCoords coords = mSessionView.getCursorPosition();
        int poseX = (int)(coords.x * MOUSE_SCALE_X / mSessionView.getWidth());
        int poseY = (int) (coords.y * MOUSE_SCALE_Y / mSessionView.getHeight());
        // Example: a scroll value of 3 with the inverted preference is sent as -3, and with any
        // other preference it is sent as 3.
        int scrollDirection = Preferences.getScrollDirection(getApplicationContext()) == MOUSE_INVERTED_SCROLL_DIRECTION_INDEX ? -1 * value : value;
        // Scroll is sent at the current cursor position with no buttons pressed.
        mCoreClient.mouseSendAbsolute(poseX,poseY, scrollDirection,0);
    }

    @Override
    public void onKeyPressed(KeyboardCarousel.Key key, boolean isAlt, boolean isCtrl) {

        // Presses nest: Ctrl, Alt, then the key codes in order, released in reverse. For codes [a,
        // b] that gives a down, b down, b up, a up.
        if (isCtrl) {
            mCoreClient.keyboardSendKey(ScanCodes.Scan_Left_Control, (char)1);
        }

        if (isAlt) {
            mCoreClient.keyboardSendKey(ScanCodes.Scan_Left_Alt, (char)1);
        }

        for (int code = 0; code < key.codes.length; code++) {
            mCoreClient.keyboardSendKey(key.codes[code], (char)1);
        }

        for (int code = key.codes.length - 1; code >= 0; code--) {
            mCoreClient.keyboardSendKey(key.codes[code], (char)0);
        }

        if (isAlt) {
            mCoreClient.keyboardSendKey(ScanCodes.Scan_Left_Alt, (char)0);
        }

        if (isCtrl) {
            mCoreClient.keyboardSendKey(ScanCodes.Scan_Left_Control, (char)0);
        }

        // Carousel modifiers last for one key only and are cleared after each press.
        mKeyboardView.resetModifiers();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back key from a mouse becomes one right click on its press, and both its press and
        // release are consumed, so they never reach onBackPressed and the disconnect prompt.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                event.isFromSource(InputDevice.SOURCE_MOUSE)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                ActionManager.trigger(ActionManager.getAction(ActionManager.ACTION_RIGHT_CLICK));
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        // The keyboard manager gets the event first; the framework handles it only if the manager
        // returns false.
        return mKeyboardManager.onKeyMultiple(mCoreClient, keyCode, repeatCount, event) ||
                super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The framework handles the key first. A volume key is consumed and changes the volume,
        // and the keyboard manager sees the key only if neither of those took it.
        boolean isKeyDownEventHandled = super.onKeyDown(keyCode, event);

        return (isKeyDownEventHandled ||
                isVolumeKeyPressed(keyCode)) ||
                mKeyboardManager.onKeyDown(mCoreClient, mKeyboardType, keyCode, event, getKeyboardLocale());
    }

    /**
     * Key up event handling. If the activity does not handle the event, it is passed to the
     * keyboard manager, and the carousel modifiers are reset once it is handled there.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean handleKey = super.onKeyUp(keyCode, event);

        if (!handleKey) {
            // The locale is worked out again on every key up, so a keyboard language change takes
            // effect without restarting.
            handleKey = mKeyboardManager.onKeyUp(mCoreClient, mKeyboardType, keyCode, event, getKeyboardLocale());
            if(handleKey) {
                mKeyboardView.resetModifiers();
            }
        }

        return handleKey;
    }

    /**
     * Returns the locale string given with every key down and key up to the keyboard manager,
     * chosen per platform.
     */
    private String getKeyboardLocale(){
        // Keyboard language is collected here.
        String imsLocale;
        if(PlatformUtil.getCurrentPlatform(this) == Platform.CHROMEBOOK_ARC)
        {
            Locale currentLocale = getResources().getConfiguration().locale;
            imsLocale = currentLocale.toString();
        }
        else if(PlatformUtil.getCurrentPlatform(this) == Platform.CHROMEBOOK){
            // Builds after N read the first entry of the locale list; N and earlier read the
            // single configuration locale.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N ){
                imsLocale = getResources().getConfiguration().getLocales().get(0).toString();
            }
            else{
                imsLocale = getResources().getConfiguration().locale.toString();
            }

        }
        else
        {
            // Other platforms use the current input method subtype's locale, and fall back to the
            // device default when there is no subtype or its locale is empty.
            InputMethodSubtype ims = mInputMethodManager.getCurrentInputMethodSubtype();
            imsLocale = ims != null ? ims.getLocale() : "";
            if(imsLocale.isEmpty()) {
                imsLocale = Locale.getDefault().toString();
            }
        }
        return imsLocale;
    }

    public void onNetworkUnreachable() {
        // Shows the reconnection dialog; the show itself runs through runOnUiThread.
        showReconnectionProgressDialog();
    }

    /**
     * A static nested fragment with a no-argument constructor, so the fragment manager can
     * recreate it by itself.
     */
    public static class DisconnectDialog extends DialogFragment {

        /**
         * Creates new instance of 'DisconnectDialog'.
         *
         * @return - new instance of 'DisconnectDialog'.
         */
        public static DisconnectDialog newInstance() {
            return new DisconnectDialog();
        }

        /**
         * Creates the disconnect confirmation dialog.
         *
         * @param savedInstanceState - the currently persisted state of the instance.
         *
         * @return - disconnect confirmation dialog.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setMessage(getString(R.string.disconnect_confirm));

            builder.setPositiveButton(R.string.disconnect, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // Finishing the host activity leads to onDestroy, which ends the session
                    // unless a recreate is under way.
                    dialog.dismiss();
                    // Terminate the current session
                    getActivity().finish();
                }
            });

            builder.setNegativeButton(android.R.string.cancel, new Dialog.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            return builder.create();
        }
    }

    /**
     * Runs on the UI thread and dismisses the dialog only if it is showing.
     */
    private void hideReconnectionProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mReconnectionProgressDialog.isShowing()) {
                    mReconnectionProgressDialog.dismiss();
                }
            }
        });
    }

    private void showReconnectionProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the show while the dialog is already up, so repeated network loss calls
                // don't show it again.
                if (!mReconnectionProgressDialog.isShowing()) {
                    mReconnectionProgressDialog.setMessage(getString(R.string.degraded_alert_message));
                    mReconnectionProgressDialog.setTitle(getString(R.string.degraded_alert_title));
                    mReconnectionProgressDialog.show();
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saving state means a recreate may follow, so the client is kept for onCreate and
        // onDestroy leaves the session running.
        bundle.putParcelable(Constants.BUNDLE_CLIENT_KEY, mClient);
        willRestart = true;
    }

    public boolean isVolumeKeyPressed(int keyCode) {

        // Returns true for the two volume keys after changing the music stream volume and showing
        // the system volume UI, and false for any other key.
        boolean isVolumeKeyPressed = true;

        switch (keyCode) {

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Adjust The volume down here.
                audio.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Adjust the volume up here.
                audio.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
                break;
            default:
                isVolumeKeyPressed = false;
                break;
        }
        return isVolumeKeyPressed;
    }
}
