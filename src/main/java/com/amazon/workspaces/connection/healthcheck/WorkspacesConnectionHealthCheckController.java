package com.amazon.workspaces.connection.healthcheck;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.workspaces.R;
import com.amazon.workspaces.forester.ForesterClient;
import com.amazon.workspaces.util.Preferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Creates a 1:1 mapping between each connection health check state and the value that the state
 * should have in <code>ConnectionStatus</code>. It also handles the display of loading spinners and connection
 * health check info pop-ups.
 */

public class WorkspacesConnectionHealthCheckController implements ConnectionHealthCheckListener {
    private static String TAG = "WSConnectionHealthCheckController";
    // Will always be non-null
    private PopupWindow mAdvancedConnectionHealthCheckPopupView;

    private RelativeLayout mRegAdvancedConnectionHealthCheckHealthyContainer;
    private ImageView mRegConnectionHealthCheckImage;
    private RelativeLayout mLoginAdvancedConnectionHealthCheckContainer;
    private ImageView mLoginConnectionHealthCheckImage;
    // Will always be non-null
    private TextView mPopupText;

    private ImageView mNetworkConnectionImage;
    private ImageView mNetworkConnectionInfo;

    private ImageView mInternetConnectionImage;
    private ImageView mPublicInternetInfo;

    private ImageView mWorkspacesServiceImage;
    private ImageView mAccessToWorkspacesConnectionManagerInfo;

    private ImageView mTcpImage;
    private ImageView mAccessToTcp4172Info;

    private ImageView mUdpImage;
    private ImageView mAccessToUdp4172Info;

    private ImageView mRttImage;
    private ImageView mConnectionRoundTripTimeInfo;
    private TextView mRttTitleText;

    private ImageView mPublicInternetLoadingImage;
    private ImageView mAccessToWorkspacesConnectionManagerLoadingImage;
    private ImageView mAccessToTcp4172LoadingImage;
    private ImageView mAccessToUdp4172LoadingImage;
    private ImageView mConnectionRoundTripTimeLoadingImage;

    private RelativeLayout mWorkspacesServiceContainer;
    private RelativeLayout mTcp4172Container;
    private RelativeLayout mUdp4172Container;
    private RelativeLayout mRoundTripTimeContainer;

    private TextView mLastCheckTime;

    private Context context;

    private static final String DEFAULT_REGION = "pdx";
    private static String SPACE = " ";

    /**
     * All views are looked up once here. Each spinner and info id must exist in the
     * troubleshooting view, because those views are used right away and a missing one gives a null
     * reference that fails in this constructor.
     */
    public WorkspacesConnectionHealthCheckController(View registrationPage, View loginPage,
            View connectionHealthCheckTroubleShootingView,
            PopupWindow advancedConnectionHealthCheckPopupView,
            TextView popupTextView, Context appContext) {
        // Registration page
        mRegAdvancedConnectionHealthCheckHealthyContainer =
                (RelativeLayout) registrationPage.findViewById(R.id.reg_connection_health_check_container);
        mRegConnectionHealthCheckImage =
                (ImageView) registrationPage.findViewById(R.id.reg_connection_health_check_image);

        // Sign-in page
        mLoginAdvancedConnectionHealthCheckContainer =
                (RelativeLayout) loginPage.findViewById(R.id.login_advanced_connection_health_check_container);
        mLoginConnectionHealthCheckImage =
                (ImageView) loginPage.findViewById(R.id.login_connection_health_check_image);

        // Network Connection
        mNetworkConnectionImage =
                (ImageView) connectionHealthCheckTroubleShootingView.findViewById(R.id.network_connection_image);
        // Public Internet Connection
        mInternetConnectionImage =
                (ImageView) connectionHealthCheckTroubleShootingView.findViewById(R.id.public_internet_image);
        // Access to Workspaces Connection Manager
        mWorkspacesServiceImage =
                (ImageView) connectionHealthCheckTroubleShootingView.findViewById(R.id.access_to_workspaces_connection_manager_image);
        // Access to TCP 4172
        mTcpImage =
                (ImageView) connectionHealthCheckTroubleShootingView.findViewById(R.id.access_to_tcp_4172_image);
        // Access to UDP 4172
        mUdpImage =
                (ImageView) connectionHealthCheckTroubleShootingView.findViewById(R.id.access_to_udp_4172_image);
        // Round Trip Time (item name is independent of image displayed)
        mRttImage =
                (ImageView) connectionHealthCheckTroubleShootingView.findViewById(R.id.connection_round_trip_time_image);
        mRttTitleText = (TextView) connectionHealthCheckTroubleShootingView.findViewById(R.id.connection_round_trip_time_text);

        // Loading spinners must be able to animate independently of each other
        mPublicInternetLoadingImage =
                (ImageView) connectionHealthCheckTroubleShootingView.findViewById(R.id.public_internet_loading_image);
        mAccessToWorkspacesConnectionManagerLoadingImage =
                (ImageView) connectionHealthCheckTroubleShootingView.findViewById(R.id.access_to_workspaces_connection_manager_loading_image);
        mAccessToTcp4172LoadingImage =
                (ImageView) connectionHealthCheckTroubleShootingView.findViewById(R.id.access_to_tcp_4172_loading_image);
        mAccessToUdp4172LoadingImage =
                (ImageView) connectionHealthCheckTroubleShootingView.findViewById(R.id.access_to_udp_4172_loading_image);
        mConnectionRoundTripTimeLoadingImage =
                (ImageView) connectionHealthCheckTroubleShootingView.findViewById(R.id.connection_round_trip_time_loading_image);

        mPublicInternetLoadingImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mAccessToWorkspacesConnectionManagerLoadingImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mAccessToTcp4172LoadingImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mAccessToUdp4172LoadingImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mConnectionRoundTripTimeLoadingImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // One popup is shared by all info icons. Each tap refills its text and re-measures it
        // before showing it.
        mAdvancedConnectionHealthCheckPopupView = advancedConnectionHealthCheckPopupView;

        mNetworkConnectionInfo =
                (ImageView) connectionHealthCheckTroubleShootingView.findViewById(R.id.network_connection_info_image);
        setUpOnClickListener(mNetworkConnectionInfo, AdvancedConnectionHealthCheckType.NETWORK_CONNECTION);

        mPublicInternetInfo =
                (ImageView) connectionHealthCheckTroubleShootingView.findViewById(R.id.public_internet_info_image);
        setUpOnClickListener(mPublicInternetInfo, AdvancedConnectionHealthCheckType.INTERNET_CONNECTION);

        mAccessToWorkspacesConnectionManagerInfo =
                (ImageView) connectionHealthCheckTroubleShootingView.findViewById(R.id.access_to_workspaces_connection_manager_info_image);
        setUpOnClickListener(mAccessToWorkspacesConnectionManagerInfo, AdvancedConnectionHealthCheckType.WORKSPACES_SERVICE);

        mAccessToTcp4172Info =
                (ImageView) connectionHealthCheckTroubleShootingView.findViewById(R.id.access_to_tcp_4172_info_image);
        setUpOnClickListener(mAccessToTcp4172Info, AdvancedConnectionHealthCheckType.TCP_4172);

        mAccessToUdp4172Info =
                (ImageView) connectionHealthCheckTroubleShootingView.findViewById(R.id.access_to_udp_4172_info_image);
        setUpOnClickListener(mAccessToUdp4172Info, AdvancedConnectionHealthCheckType.UDP_4172);

        mConnectionRoundTripTimeInfo =
                (ImageView) connectionHealthCheckTroubleShootingView.findViewById(R.id.connection_round_trip_time_info_image);
        setUpOnClickListener(mConnectionRoundTripTimeInfo, AdvancedConnectionHealthCheckType.ROUND_TRIP_TIME);

        mPopupText = popupTextView;

        context = appContext;

        // The following container views should be hidden in the absence of reg code.
        mWorkspacesServiceContainer =
                (RelativeLayout) connectionHealthCheckTroubleShootingView.findViewById(R.id.access_to_workspaces_connection_manager_container);
        mTcp4172Container =
                (RelativeLayout) connectionHealthCheckTroubleShootingView.findViewById(R.id.access_to_tcp_4172_container);
        mUdp4172Container =
                (RelativeLayout) connectionHealthCheckTroubleShootingView.findViewById(R.id.access_to_udp_4172_container);
        mRoundTripTimeContainer =
                (RelativeLayout) connectionHealthCheckTroubleShootingView.findViewById(R.id.connection_round_trip_time_container);
        mLastCheckTime = (TextView) connectionHealthCheckTroubleShootingView.findViewById(R.id.last_check_time_text);

        // Until a first RTT value arrives, the title is shown without its parenthesised part,
        // since there is no number to format into it yet.
        String rttValueText = deleteContentInParentheses(context.getString(R.string.connection_round_trip_time));
        mRttTitleText.setText(rttValueText);
    }

    /**
     * Removes any content enclosed in parentheses on the same string. For example, given the format
     * <p/>
     * <code>Round Trip Time (RTT: %d ms)</code>
     * <p/>
     * then the return value will be <code>Round Trip Time </code>. This is used to get the title name of the
     * <code>RTT</code> health check. If no parentheses are found, the full string will be returned.
     *
     * @param s String whose content in parentheses will be deleted
     * @return The part before the first left parenthesis, or the full string if no parentheses are found
     */
    private String deleteContentInParentheses(String s) {
        // Only the first left parenthesis counts. Everything from it onward is dropped, including
        // any closing parenthesis and the text after it.
        int leftParenthesisPosition = s.indexOf('(');

        if (leftParenthesisPosition == -1) {
            return s;
        } else {
            return s.substring(0, leftParenthesisPosition);
        }
    }

    /**
     * @param imageView                        Info icon below each advanced connection health check
     * @param advancedConnectionHealthCheckType Indicates what the popup-up message should be based on
     *                                         what the connection check state is
     */
    private void setUpOnClickListener(ImageView imageView, final AdvancedConnectionHealthCheckType advancedConnectionHealthCheckType) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is picked from ConnectionStatus at tap time, so it reflects the latest
                // results rather than the state when the listener was attached.
                switch (advancedConnectionHealthCheckType) {
                    case NETWORK_CONNECTION:
                        if (ConnectionStatus.isNetworkAvailable()) {
                            mPopupText.setText(R.string.network_connection_healthy_text);
                        } else {
                            mPopupText.setText(R.string.network_connection_unhealthy_text);
                        }
                        break;
                    case INTERNET_CONNECTION:
                        if (ConnectionStatus.isPublicInternetAvailable()) {
                            mPopupText.setText(R.string.public_internet_connection_healthy_text);
                        } else {
                            mPopupText.setText(R.string.public_internet_connection_unhealthy_text);
                        }
                        break;
                    case WORKSPACES_SERVICE:
                        if (ConnectionStatus.isConnectionManagerAvailable()) {
                            mPopupText.setText(generateTextWithRegionName(context, R.string
                                    .access_to_workspaces_connection_manager_healthy_text));
                        } else {
                            mPopupText.setText(generateTextWithRegionName(context, R.string
                                    .access_to_workspaces_connection_manager_unhealthy_text));
                        }
                        break;
                    case TCP_4172:
                        if (ConnectionStatus.isSecurityGatewayTcpAvailable()) {
                            mPopupText.setText(generateTextWithRegionName(context, R.string.access_to_tcp_4172_healthy_text));
                        } else {
                            mPopupText.setText(generateTextWithRegionName(context, R.string.access_to_tcp_4172_unhealthy_text));
                        }
                        break;
                    case UDP_4172:
                        if (ConnectionStatus.isSecurityGatewayUdpAvailable()) {
                            mPopupText.setText(generateTextWithRegionName(context, R.string.access_to_udp_4172_healthy_text));
                        } else {
                            mPopupText.setText(generateTextWithRegionName(context, R.string.access_to_udp_4172_unhealthy_text));
                        }
                        break;
                    case ROUND_TRIP_TIME:
                        // Requires three messages since there are three RTT states
                        if (ConnectionStatus.getRoundTripTimeStatus() == RoundTripTimeStatus.HEALTHY) {
                            mPopupText.setText(R.string.connection_round_trip_time_healthy_text);
                        } else if (ConnectionStatus.getRoundTripTimeStatus() == RoundTripTimeStatus.LIMITED){
                            mPopupText.setText(R.string.connection_round_trip_time_unhealthy_text);
                        } else {
                            // Covers UNUSABLE and any other status that is neither HEALTHY nor
                            // LIMITED.
                            mPopupText.setText(R.string.connection_round_trip_time_exceed_maximum_text);
                        }
                        break;
                    default:
                        break;
                }
                // Resets the scroll position left over from a longer message shown earlier in the
                // same TextView.
                mPopupText.scrollTo(0, 0);
                // Every time a different <code>PopupWindow</code> is shown, it must be reset
                // such as to flush stale content and initialize its size
                mAdvancedConnectionHealthCheckPopupView.getContentView().measure(View.MeasureSpec.UNSPECIFIED,
                        View.MeasureSpec.UNSPECIFIED);
                mAdvancedConnectionHealthCheckPopupView.setWidth(mAdvancedConnectionHealthCheckPopupView.getContentView().getMeasuredWidth());
                mAdvancedConnectionHealthCheckPopupView.setHeight(mAdvancedConnectionHealthCheckPopupView.getContentView().getMeasuredHeight());
                // Anchors the popup below the tapped info icon.
                mAdvancedConnectionHealthCheckPopupView.showAsDropDown(v);
            }
        });
    }

    @Override
    public void dismissPopupWindowOnOrientionChange() {
        if (mAdvancedConnectionHealthCheckPopupView != null) {
            mAdvancedConnectionHealthCheckPopupView.dismiss();
        }
    }

    /**
     * Evaluates the healthy state of all advanced connection health checks.
     *
     * @return <code>true</code>If all six connection health checks are healthy, where RTT and the
     * Connection Manager and security gateway checks are omitted in the absence of reg code,
     * <code>false</code> Otherwise.
     */
    private boolean isHealthy() {
        // Network and public internet are required in every case. With a non-empty reg code, the
        // Connection Manager, TCP, UDP and an RTT of HEALTHY are required too, so a LIMITED or
        // UNUSABLE RTT makes this false.
        boolean result = true;

        // Public Internet is only checked in the presence of network connection
        if (ConnectionStatus.isNetworkAvailable() && ConnectionStatus.isPublicInternetAvailable()) {
            result = true;
        } else {
            result = false;
        }

        // Round trip time, Connection Manager, TCP 4172, and UDP 4172 are
        // not required in the absence of valid reg code
        if (!Preferences.getCurrentRegCode(context).equals("")) {
            result = result && ConnectionStatus.isConnectionManagerAvailable()
                    && ConnectionStatus.isSecurityGatewayTcpAvailable()
                    && ConnectionStatus.isSecurityGatewayUdpAvailable()
                    && (ConnectionStatus.getRoundTripTimeStatus() == RoundTripTimeStatus.HEALTHY);
        }

        return result;
    }

    /**
     * Evaluates whether only the round trip time check is in limited state.
     *
     * @return <code>true</code>When round trip time check is the only check with limited state,
     * <code>false</code> otherwise.
     */
    private boolean ifOnlyRTTInLimitedState() {
        // Mirrors isHealthy except that RTT must be LIMITED rather than HEALTHY. Every other check
        // still has to pass for this to return true.
        boolean result = true;

        // Public Internet is only checked in the presence of network connection
        if (ConnectionStatus.isNetworkAvailable() && ConnectionStatus.isPublicInternetAvailable()) {
            result = true;
        } else {
            result = false;
        }

        // Round trip time, Connection Manager, TCP 4172, and UDP 4172 are
        // not required in the absence of valid reg code
        if (!Preferences.getCurrentRegCode(context).equals("")) {
            result =
                    result
                            && ConnectionStatus.isConnectionManagerAvailable()
                            && ConnectionStatus.isSecurityGatewayTcpAvailable()
                            && ConnectionStatus.isSecurityGatewayUdpAvailable()
                            && (ConnectionStatus.getRoundTripTimeStatus() == RoundTripTimeStatus.LIMITED);
        }

        return result;
    }

    @Override
    public void updateAdvancedConnectionHealthCheckMessage() {
        // Posted to the main thread, so the icons change there and the health state is read when
        // the runnable runs, after any status already recorded.
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // If all connection health checks are healthy, display green checkmark
                if (isHealthy()) {
                    mRegConnectionHealthCheckImage.setImageResource(R.drawable.tangram_success);
                    mRegAdvancedConnectionHealthCheckHealthyContainer.setVisibility(View.VISIBLE);

                    mLoginConnectionHealthCheckImage.setImageResource(R.drawable.tangram_success);
                    mLoginAdvancedConnectionHealthCheckContainer.setVisibility(View.VISIBLE);
                } else {
                    if (ConnectionStatus.isNetworkAvailable()) {
                        // Display yellow highlight only when the only failure is RTT
                        if (ifOnlyRTTInLimitedState()) {
                            mRegConnectionHealthCheckImage.setImageResource(R.drawable.tangram_warning);
                            mRegAdvancedConnectionHealthCheckHealthyContainer.setVisibility(View.VISIBLE);

                            mLoginConnectionHealthCheckImage.setImageResource(R.drawable.tangram_warning);
                            mLoginAdvancedConnectionHealthCheckContainer.setVisibility(View.VISIBLE);
                        } else {
                            // Connected to a network but some health checks are not healthy/not completed
                            mRegConnectionHealthCheckImage.setImageResource(R.drawable.tangram_error);
                            mRegAdvancedConnectionHealthCheckHealthyContainer.setVisibility(View.VISIBLE);

                            mLoginConnectionHealthCheckImage.setImageResource(R.drawable.tangram_error);
                            mLoginAdvancedConnectionHealthCheckContainer.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Not yet or failed to connect to a network
                        mRegConnectionHealthCheckImage.setImageResource(R.drawable.tangram_error);
                        mRegAdvancedConnectionHealthCheckHealthyContainer.setVisibility(View.VISIBLE);

                        mLoginConnectionHealthCheckImage.setImageResource(R.drawable.tangram_error);
                        mLoginAdvancedConnectionHealthCheckContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void showAllLoadingSpinner() {
        showLoadingSpinner(mPublicInternetLoadingImage);
        showLoadingSpinner(mAccessToWorkspacesConnectionManagerLoadingImage);
        showLoadingSpinner(mAccessToTcp4172LoadingImage);
        showLoadingSpinner(mAccessToUdp4172LoadingImage);
        showLoadingSpinner(mConnectionRoundTripTimeLoadingImage);
    }

    private void showLoadingSpinner(final ImageView loadingImageView) {
        // This is always posted to the main thread, even when called from it, so the spinner
        // starts after UI work already queued.
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Animation animation = loadingImageView.getAnimation();

                // A running spinner keeps its animation attached, so repeated calls do not restart
                // it. hideLoadingSpinner clears the animation, which lets the next call start a
                // fresh one.
                if (animation == null) {
                    // One full turn about the view's centre, at 0.5 of its own width and height,
                    // every 2000 ms at constant speed, repeating until cleared.
                    animation = new RotateAnimation(
                            0.0f,
                            360.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.5f,
                            Animation.RELATIVE_TO_SELF,
                            0.5f);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setDuration(2000);
                    animation.setRepeatCount(Animation.INFINITE);
                    loadingImageView.startAnimation(animation);
                    loadingImageView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void hideAllLoadingSpinners() {
        hideLoadingSpinner(mPublicInternetLoadingImage);
        hideLoadingSpinner(mAccessToWorkspacesConnectionManagerLoadingImage);
        hideLoadingSpinner(mAccessToTcp4172LoadingImage);
        hideLoadingSpinner(mAccessToUdp4172LoadingImage);
        hideLoadingSpinner(mConnectionRoundTripTimeLoadingImage);
    }

    private void hideLoadingSpinner(final ImageView loadingImageView) {
        // This is reached from background check callbacks and from runnables already on the main
        // thread, such as the cascades in the unavailable handlers. On the main thread the spinner
        // is hidden at once instead of being queued behind other posts.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            final Handler mHandler = new Handler(Looper.getMainLooper());

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadingImageView.clearAnimation();
                    // INVISIBLE keeps the spinner's space in the layout, so the rows do not shift
                    // when it stops.
                    loadingImageView.setVisibility(View.INVISIBLE);
                }
            });

            return;
        }

        loadingImageView.clearAnimation();
        loadingImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * Update the image for the network connection health check when the network connection check is
     * not available
     */
    private void onNetworkConnectionUnavailable(final Context context) {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // When the network is down, only the network row shows an error. The rows below it
                // show warnings because they cannot be evaluated, and no network check guards this
                // runnable.
                mNetworkConnectionImage.setImageResource(R.drawable.tangram_error);
                mInternetConnectionImage.setImageResource(R.drawable.tangram_warning);
                mWorkspacesServiceImage.setImageResource(R.drawable.tangram_warning);
                mTcpImage.setImageResource(R.drawable.tangram_warning);
                mUdpImage.setImageResource(R.drawable.tangram_warning);
                mRttImage.setImageResource(R.drawable.tangram_warning);

                // Since RTT value remains the same after network connection is switched off, need to manually reset the information message associated with it
                mRttTitleText.setText(generateRoundTripTimeTitle(null, context));
                // Already on the main thread here, so the spinners are hidden immediately.
                hideAllLoadingSpinners();
            }
        });
    }

    /**
     * Update the image for the network connection health check when the network connection check is
     * available
     */
    private void onNetworkConnectionAvailable() {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only the network row changes. The downstream rows keep their icons until their
                // own checks report.
                mNetworkConnectionImage.setImageResource(R.drawable.tangram_success);
            }
        });
    }

    @Override
    public void handleLocalInternetAvailability(boolean localInternetAvailability, Context context) {
        if (!localInternetAvailability) {
            onNetworkConnectionUnavailable(context);
        } else {
            onNetworkConnectionAvailable();
        }
    }

    /**
     * Update the image for the Public Internet check when the public internet check succeeds
     */
    private void onPublicInternetAvailable() {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mInternetConnectionImage.setImageResource(R.drawable.tangram_success);
            }
        });
    }

    /**
     * Update the image for the Public Internet check when the public internet check fails
     */
    private void onPublicInternetUnavailable() {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                /**
                 * Update the Public Internet Connection, Access to Workspaces Connection Manager, and
                 * TCP/UDP 4172 health checks if the upstream network connection check is healthy. This
                 * ensures only one health check will be shown to be in FAILED state at one time
                 */
                if (ConnectionStatus.isNetworkAvailable()) {
                    mInternetConnectionImage.setImageResource(R.drawable.tangram_error);
                    mWorkspacesServiceImage.setImageResource(R.drawable.tangram_warning);
                    mTcpImage.setImageResource(R.drawable.tangram_warning);
                    mUdpImage.setImageResource(R.drawable.tangram_warning);
                    mRttImage.setImageResource(R.drawable.tangram_warning);
                    hideAllLoadingSpinners();
                }
            }
        });
    }

    @Override
    public void handlePublicInternetAvailability(boolean publicInternetAvailability) {
        if (publicInternetAvailability) {
            onPublicInternetAvailable();
        } else {
            onPublicInternetUnavailable();
        }

        // Called for both success and failure. On the main thread this hides the spinner before
        // the posted icon update runs.
        hideLoadingSpinner(mPublicInternetLoadingImage);
    }

    /**
     * Update the image for the Connection Manager check when the connection manager check is
     * accessible
     */
    private void onConnectionManagerAvailable() {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mWorkspacesServiceImage.setImageResource(R.drawable.tangram_success);
            }
        });

    }

    /**
     * Update the image for the Connection Manager check when the connection manager check is not
     * accessible
     */
    private void onConnectionManagerUnavailable() {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Skipped while the network is down, so the layout set by
                // onNetworkConnectionUnavailable, with only the network row in error, is not
                // overwritten.
                if (ConnectionStatus.isNetworkAvailable()) {
                    mWorkspacesServiceImage.setImageResource(R.drawable.tangram_error);
                    mTcpImage.setImageResource(R.drawable.tangram_warning);
                    mUdpImage.setImageResource(R.drawable.tangram_warning);
                    mRttImage.setImageResource(R.drawable.tangram_warning);
                    // A failed upstream check leaves the rows below it unreported, so every
                    // spinner is stopped here, not just this row's.
                    hideAllLoadingSpinners();
                }
            }
        });
    }

    @Override
    public void handleConnectionManagerAvailability(boolean connectionManagerAvailability) {
        if (connectionManagerAvailability) {
            onConnectionManagerAvailable();
        } else {
            onConnectionManagerUnavailable();
        }

        hideLoadingSpinner(mAccessToWorkspacesConnectionManagerLoadingImage);
    }

    /**
     * Update the image for the TCP check when the TCP check succeeds
     */
    private void onTcpAvailable() {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mTcpImage.setImageResource(R.drawable.tangram_success);
            }
        });

    }

    /**
     * Update the image for the TCP check when the TCP check fails
     */
    private void onTcpUnavailable() {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Same rule as the other failure handlers: only with a network, and only rows
                // below TCP are downgraded to warnings.
                if (ConnectionStatus.isNetworkAvailable()) {
                    mTcpImage.setImageResource(R.drawable.tangram_error);
                    mUdpImage.setImageResource(R.drawable.tangram_warning);
                    mRttImage.setImageResource(R.drawable.tangram_warning);
                    hideAllLoadingSpinners();
                }
            }
        });
    }

    @Override
    public void handleTcpAvailability(boolean tcpAvailability) {
        if (tcpAvailability) {
            onTcpAvailable();
        } else {
            onTcpUnavailable();
        }

        hideLoadingSpinner(mAccessToTcp4172LoadingImage);
    }

    /**
     * Update the image for the UDP check when the UDP check succeeds
     */
    private void onUdpAvailable() {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mUdpImage.setImageResource(R.drawable.tangram_success);
            }
        });

    }

    /**
     * Update the image for the UDP check when the UDP check fails
     */
    private void onUdpUnavailable() {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only RTT sits below UDP, so it alone is downgraded to a warning.
                if (ConnectionStatus.isNetworkAvailable()) {
                    mUdpImage.setImageResource(R.drawable.tangram_error);
                    mRttImage.setImageResource(R.drawable.tangram_warning);
                    hideAllLoadingSpinners();
                }
            }
        });
    }

    @Override
    public void handleUdpAvailability(boolean udpAvailability) {
        if (udpAvailability) {
            onUdpAvailable();
        } else {
            onUdpUnavailable();
        }

        hideLoadingSpinner(mAccessToUdp4172LoadingImage);
    }

    /**
     * Generates the title string for the round trip time. If the value is not null and parses as a
     * number, it is formatted into the title.
     *
     * @param value The RTT value to inject into the string. If this is null or not a number, the title
     *              is shown with the unavailable text.
     * @param context <code>Context</code> passed to be used to retrieve string resources
     * @return The title of the round trip time in healthy, unhealthy, or non-usable state
     */
    private String generateRoundTripTimeTitle(String value, Context context) {
        // A null value, or one that does not parse as a long, falls through to the unavailable
        // title.
        if (value != null) {
            try {
                long temp = Long.parseLong(value);
                return String.format(
                        context.getString(R.string.connection_round_trip_time),
                        temp);
            } catch (NumberFormatException e) {
                // should never reach here
                Log.d(TAG, "Formatting RTT value back to double failed!");
            }
        }
        String fullString = deleteContentInParentheses(context.getString(R.string.connection_round_trip_time));

        // Keeps the title before the parenthesis and puts the unavailable text in parentheses
        // where the number would be.
        return fullString + " (" + context.getString(R.string.connection_round_trip_time_unavailable) + ")";
    }

    /**
     * Updates the state on the UI of a healthy RTT state.
     *
     * @param value The RTT value
     * @param context <code>Context</code> passed to be used to retrieve string resources
     */
    private void onRttHealthyState(final String value, final Context context) {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRttTitleText.setText(generateRoundTripTimeTitle(value, context));
                mRttImage.setImageResource(R.drawable.tangram_success);
            }
        });
    }

    /**
     * Updates the state on the UI of a problematic RTT state.
     *
     * @param value The RTT value
     * @param context <code>Context</code> passed to be used to retrieve string resources
     */
    private void onRttProblematicState(final String value, final Context context) {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Skipped without a network, so the reset title and icons from
                // onNetworkConnectionUnavailable stay in place.
                if (ConnectionStatus.isNetworkAvailable()) {
                    mRttTitleText.setText(generateRoundTripTimeTitle(value, context));
                    mRttImage.setImageResource(R.drawable.tangram_warning);
                }
            }
        });
    }

    /**
     * Updates the state on the UI of an RTT state that is deemed unusable.
     *
     * @param value The RTT value
     * @param context <code>Context</code> passed to be used to retrieve string resources
     */
    private void onRttUnusableState(final String value, final Context context) {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ConnectionStatus.isNetworkAvailable()) {
                    mRttTitleText.setText(generateRoundTripTimeTitle(value, context));
                    mRttImage.setImageResource(R.drawable.tangram_error);
                }
            }
        });
    }

    /**
     * Updates the state on the UI where an RTT unable to be retrieved.
     *
     * @param context <code>Context</code> passed to be used to retrieve string resources
     */
    private void onRttUnknown(final Context context) {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Skipped without a network, for the same reason as the other RTT handlers.
                if (ConnectionStatus.isNetworkAvailable()) {
                    mRttImage.setImageResource(R.drawable.tangram_error);
                    mRttTitleText.setText(generateRoundTripTimeTitle(null, context));
                }
            }
        });
    }

    /**
     * Classifies the measured round trip time in milliseconds and records the status in
     * ConnectionStatus before posting the UI update, so isHealthy, the popup text and later checks
     * see the new status even before the view changes. The ranges are: 0 or below is UNUSABLE with
     * the unavailable title; 1 to 200 is HEALTHY, e.g. 150; 201 to 375 is LIMITED, e.g. 300; above
     * 375 is UNUSABLE, e.g. 400, and the number is still shown.
     */
    @Override
    public void handleRttValue(long roundTripTime, final Context context) {

        /**
         * Any RTT value not in the range of (0, 375] ms is not valid for streaming.
         */
        if (roundTripTime <= 0) {
            ConnectionStatus.setRoundTripTimeStatus(RoundTripTimeStatus.UNUSABLE);
            // A value at or below zero means no usable measurement, so no number is formatted into
            // the title.
            onRttUnknown(context);
        } else if (roundTripTime > 0 && roundTripTime <= WorkspacesConnectionHealthCheckManager.RTT_HEALTHY_THRESHOLD) {
            ConnectionStatus.setRoundTripTimeStatus(RoundTripTimeStatus.HEALTHY);
            onRttHealthyState(String.valueOf(roundTripTime), context);
        } else if (roundTripTime > WorkspacesConnectionHealthCheckManager.RTT_HEALTHY_THRESHOLD
                && roundTripTime <= WorkspacesConnectionHealthCheckManager.RTT_UNHEALTHY_THRESHOLD) {
            ConnectionStatus.setRoundTripTimeStatus(RoundTripTimeStatus.LIMITED);
            onRttProblematicState(String.valueOf(roundTripTime), context);
        } else {
            ConnectionStatus.setRoundTripTimeStatus(RoundTripTimeStatus.UNUSABLE);
            onRttUnusableState(String.valueOf(roundTripTime), context);
        }

        // Runs after every branch, so the spinner stops for each outcome, including values at or
        // below zero.
        hideLoadingSpinner(mConnectionRoundTripTimeLoadingImage);
    }

    /*
     * The following containers are hidden in the absence of valid reg code. Since these items may
     * be changed from a different thread, it must be done in the context of UI Handler thread (main thread)
     */
    @Override
    public void onNoValidRegistrationCode() {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // GONE removes these rows from the layout entirely.
                mWorkspacesServiceContainer.setVisibility(View.GONE);
                mTcp4172Container.setVisibility(View.GONE);
                mUdp4172Container.setVisibility(View.GONE);
                // RTT is hidden but cannot change its size
                mRoundTripTimeContainer.setVisibility(View.INVISIBLE);

            }
        });
    }

    @Override
    public void onValidRegistrationCodeExists() {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Restores all four rows hidden by onNoValidRegistrationCode.
                mWorkspacesServiceContainer.setVisibility(View.VISIBLE);
                mTcp4172Container.setVisibility(View.VISIBLE);
                mUdp4172Container.setVisibility(View.VISIBLE);
                mRoundTripTimeContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * WARNING: this only works because of the current content of res/values/strings.xml, assuming
     * string resource content won't change.
     * <p/>
     * This method returns the String language equivalent of the currently registered region code.
     *
     * @param context <code>Context</code> passed to help with resource acquisition
     * @return <code>String</code> currently registered region name for given language
     */
    private String generateTextWithRegionName(Context context, int stringResourceId) {
        // Without a reg code, the popup names the default region instead of reading the host
        // group.
        String currentRegion = DEFAULT_REGION;

        // Any changes to name format must be handled below in getStringValueForKey
        if (!TextUtils.isEmpty(Preferences.getCurrentRegCode(context))) {
            currentRegion = ForesterClient.getInstance().getHostGroup().toLowerCase();
        }
        String regionName = getStringValueForKey(currentRegion);
        String formatString = context.getString(stringResourceId);
        // The resource string is a format whose argument receives the region name.
        return String.format(formatString, regionName);
    }

    /**
     * Retrieve the String language equivalent pertaining to the currently registered region code.
     * If the key changes in the input string, there should be corresponding changes in the region
     * name strings of string.xml for this function to work properly.
     *
     * @param key A possibly valid region name
     * @return A valid city name for the given registration region
     */
    private String getStringValueForKey(String key) {
        Preferences.Region region = Preferences.Region.fromRegionCode(key);
        // The key is resolved through Preferences.Region, and the name comes from that region's
        // string resource, so it follows the app language.
        return context.getString(region.getResId());
    }
    @Override
    public void updateLastCheckTime() {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The timestamp is taken when this runnable runs on the main thread, not when the
                // method is called. It is stored in ConnectionStatus before being formatted.
                ConnectionStatus.setLastCheckedTimeInMilliseconds(System.currentTimeMillis());

                Locale preferredLocale = Locale.getDefault();
                Date lastCheckedDate = new Date(ConnectionStatus.getLastCheckedTimeInMilliseconds());
                // Short date and short time in the device's default locale.
                String startTimeText = SimpleDateFormat
                        .getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT, preferredLocale)
                        .format(lastCheckedDate);

                Log.d(TAG, String.format("Setting text to %s", startTimeText));
                mLastCheckTime.setText(context.getString(R.string.last_check_time) + SPACE + startTimeText);
            }
        });
    }
}
