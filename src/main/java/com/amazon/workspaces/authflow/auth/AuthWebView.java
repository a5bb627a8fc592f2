/*
 * Runs a web sign-in inside an Android WebView and turns its final redirect into an auth code for
 * a listener. loadAuthPage records the sign-in host, seeds username and domain cookies for it, and
 * loads the page. As resources load, the inner client injects bundled asset scripts. When a
 * navigation starts to the local redirect address, it reads the cookies back, parses the auth_code
 * query value and reports it. The jsInterface bridge writes script results into fields of the
 * outer view, and it hands out or stores credentials only while the current page's host equals the
 * recorded sign-in host.
 */
package com.amazon.workspaces.authflow.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.amazon.workspaces.R;
import com.amazon.workspaces.reconnect.CredentialSet;
import com.amazon.workspaces.reconnect.ReconnectUtil;
import com.amazon.workspaces.uri.context.UriContext;

import java.io.IOException;
import java.io.InputStream;

public class AuthWebView extends WebView {

    private static final String TAG = "AuthWebViewClient";

    /**
     * Static, so setWhiteImage on any instance replaces the stream seen by every instance.
     */
    public static InputStream mWhiteImage = null;
    /**
     * Volatile because bridge methods are called on a WebView background thread while other code
     * reads the flag; onPageStarted resets it to false on every navigation.
     */
    private volatile boolean mIsWarpDriveFinished = false;
    /**
     * Set through the bridge when a script called by evaluateJavaScript returns its boolean
     * result.
     */
    public boolean mInitJavaScriptResult = false;
    public boolean mCommandResult = false;

    private static final String JS_UNDEFINED = "undefined";

    // Fields for getting the auth code response from the browser redirect
    private static final String AUTH_CODE_PREFIX = "auth_code";
    private static final String AUTH_CODE_PATTERN = ".*\\?%s=([^&]*)&?.*";
    private static final String AUTH_CODE_SELECTOR = "$1";
    /**
     * Navigations whose URL starts with this prefix are stopped in onPageStarted and treated as
     * the sign-in result.
     */
    private static final String SKYLIGHT_LOCAL = "https://skylight.local";
    private static final String UTF_8 = "UTF-8";

    // MIME type of PNG images
    private static final String MIME_IMAGE_PNG = "image/png";

    private AuthListener mListener;

    private static final String WD_PATH_LOGIN = "/login";
    private static final String WD_ANCHOR_SECOND = "#second";

    /**
     * Cookie names that loadAuthPage writes and that updateUsername and updateDomainName parse
     * back out of the cookie string.
     */
    private static final String USERNAME = "username";
    public static final String DOMAIN_NAME = "domain_name";
    private String mUsername = null;
    private String mDomainName = null;
    // The sign-in page's host; the bridge serves and takes credentials only on its pages.
    private String mAuthHost = null;
    /**
     * True only while the page that most recently started loading has exactly the host recorded by
     * loadAuthPage; volatile because bridge methods read it off the UI thread.
     */
    private volatile boolean mTrustedPage = false;

    public void setWhiteImage(InputStream inputStream)
    {
        mWhiteImage = inputStream;
    }

    public String getUsername()
    {
       return mUsername;
    }

    public String getDomainName() {
        return  mDomainName;
    }

    /**
     * Clears only the username; mDomainName keeps its value.
     */
    public void resetUsername() {
        mUsername = null;
    }

    public AuthWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AuthWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AuthWebView(Context context) {
        super(context);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init()
    {

        // The client is installed before any load, so onPageStarted sees the first navigation and
        // sets mTrustedPage.
        this.setWebViewClient(new AuthWebViewClient());
        this.getSettings().setJavaScriptEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        this.getSettings().setJavaScriptEnabled(true);
        // The injected scripts reach the bridge under this name, for example
        // jsInterface.setInitJavaScriptResult(...).
        this.addJavascriptInterface(new JavaScriptInterface(), "jsInterface");
    }

    public void loadAuthPage(String url, String username, String domain, Boolean msgFlag)
    {

        Uri webViewUrl = Uri.parse(url);
        String domainName = "." + webViewUrl.getHost();
        // Recorded before loading so onPageStarted can compare each navigation's host with it.
        mAuthHost = webViewUrl.getHost();

        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(getContext());
        cookieSyncManager.startSync();
        CookieManager cookieManager =  CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // A null or empty argument leaves the previously stored value untouched and writes no
        // cookie.
        if(null != username && !username.isEmpty()) {
            mUsername = username;
            cookieManager.setCookie(domainName,  USERNAME+"="+mUsername);
        }

        if(null != domain && !domain.isEmpty()) {
            mDomainName = domain;
            cookieManager.setCookie(domainName, DOMAIN_NAME+"="+mDomainName);
        }

        // Cookie writes are synced before the page load is started.
        cookieSyncManager.sync();
        loadUrl(url);
    }

    public void setListener(AuthListener listener) {
        mListener = listener;
    }

    public boolean isWarpDriveFinished() {
        return mIsWarpDriveFinished;
    }

    public void setWarpDriveFinished(boolean isWarpDriveFinished) {
        mIsWarpDriveFinished = isWarpDriveFinished;
    }

    /**
     * Evaluate a JavaScript string directly.
     */
    public void evaluateJS(String javascript) {
        // From KitKat on, evaluateJavascript runs the script with no result callback; older
        // versions load a javascript: URL instead. Either way, results come back only through the
        // bridge.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(javascript, null);
        }
        else {
            loadUrl(String.format("javascript:%s", javascript));
        }
    }

    /**
     * Execute a javascript file in a WebView
     * @param file filename of the javascript
     */
    public void executeJavaScript(String file) {
        InputStream inputStream = null;
        try {

            // Reads the asset into a buffer sized by available() and evaluates it as script text
            // decoded with the platform default charset.
            inputStream = this.getContext().getAssets().open(file);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            String jsString = new String(buffer);

            evaluateJS(jsString);

        } catch (Exception e) {
            Log.e(TAG, "Exception occurred when executing the java script with name : " + file, e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception occurred when closing the inputStream in executeJavaScript method", e);
                }
            }
        }
    }

    /**
     * Evaluate a javascript in a WebView and execute a method in the given javascript.
     * @param file filename of the javascript
     * @param method call expression of the method in the given javascript
     */
    public void evaluateJavaScript(String file, String method) {
        InputStream inputStream = null;
        try {

            inputStream = this.getContext().getAssets().open(file);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            String jsString = new String(buffer);

            evaluateJS(jsString);
            // Runs after the file so its functions are already defined. method is pasted in as an
            // expression, so login_handler() gives
            // jsInterface.setInitJavaScriptResult(login_handler()), which sends its boolean back
            // to the bridge.
            evaluateJS("jsInterface.setInitJavaScriptResult(" + method + ")");

        } catch (Exception e) {
            Log.e(TAG, "Exception occurred when evaluating the java script with name : " + file, e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception occurred when closing the inputStream in evaluateJavaScript method", e);
                }
            }
        }
    }

    private class AuthWebViewClient extends WebViewClient{
        // Fields for handling login redirection
        private static final String WD_LOGIN_REQUEST_URL = "WarpDriveLogin/GalaxyInternalService";
        private static final String WD_LOGIN_REQUEST_URL_CONSOLE = "WarpDriveConsole/GalaxyInternalService";
        private static final String WD_LOAD_FINISHED_INDICATOR = "pageId=warpdrive_login";
        /**
         * URL of the last login-service request seen; onPageStarted reads cookies for it. It stays
         * empty until such a resource loads.
         */
        private String lastLoginUrl = "";

        @Override
        public void onLoadResource(WebView view, String url) {

            // When a resource URL contains the load marker, the login handler script is injected
            // and its result is reported through setInitJavaScriptResult.
            if (url.indexOf(WD_LOAD_FINISHED_INDICATOR) != -1) {
                evaluateJavaScript("login_handler.js", "login_handler()");
            }

            // A request to either login service path triggers the credential extraction script,
            // and its URL is kept for the later cookie read.
            if (url.contains(WD_LOGIN_REQUEST_URL) || url.contains(WD_LOGIN_REQUEST_URL_CONSOLE)) {
                executeJavaScript("extract_credentials.js");
                lastLoginUrl = url;
            }
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            mIsWarpDriveFinished = false;
            // The host must match exactly, so a subdomain of the sign-in host is not trusted. If
            // loadAuthPage was never called, mAuthHost is null and only a URL with no host would
            // match.
            mTrustedPage = TextUtils.equals(Uri.parse(url).getHost(), mAuthHost);
            if (url.startsWith(SKYLIGHT_LOCAL)) {

                // The local redirect address is never loaded; it is only read here for the auth
                // code.
                stopLoading();
                String cookies = CookieManager.getInstance().getCookie(lastLoginUrl);
                updateUsername(cookies);
                updateDomainName(cookies);
                // Nothing is reported if the URL lacks auth_code or no listener is set.
                if (url.contains(AUTH_CODE_PREFIX) && mListener != null) {

                    String authCode;
                    try {
                        // Extract the auth code from the URL
                        final String regex = String.format(AUTH_CODE_PATTERN, AUTH_CODE_PREFIX);
                        authCode = url.replaceAll(regex, AUTH_CODE_SELECTOR);
                        mListener.onLoginResponse(authCode, null);
                    } catch (Exception e) {
                        mListener.onLoginResponse(null, e);
                    }
                    // Cleared after one response, success or error, so later redirects report
                    // nothing until setListener is called again.
                    mListener = null;
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Load the zoom control script only on API 19 and above
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                evaluateJavaScript("webviewZoomControl.js", "webviewZoomControl()");
            }

            super.onPageFinished(view, url);
        }

        public void updateUsername(String cookieString) {

            // The substring check is only a quick filter; extractUsername then looks for an exact
            // username= token.
            if (TextUtils.isEmpty(cookieString) || !cookieString.contains(USERNAME)) { return; }
            String usern = extractUsername(cookieString);

            if (usern != null) {
                mUsername = usern;
                Log.d(TAG, "username="+mUsername);
            }
        }

        public String extractUsername(String cookieString) {

            String username = null;
            if (cookieString == null || cookieString.length() == 0) return null;
            // Spaces are stripped first, so a=1; username=bob splits into a=1 and username=bob,
            // giving bob. Spaces inside values are removed too, and if the name appears more than
            // once the last token wins.
            cookieString = cookieString.replaceAll(" ", "");
            String[] tokens = cookieString.split(";");

            for (String token : tokens) {
                if (token.startsWith(USERNAME + "=")) {
                    username = token.substring(USERNAME.length() + 1);
                }
            }

            return username;
        }

        public void updateDomainName(String cookieString) {

            if (TextUtils.isEmpty(cookieString) || !cookieString.contains(DOMAIN_NAME)) {
                return;
            }
            String domainName = extractDomainName(cookieString);

            if (domainName != null) {
                mDomainName = domainName;
                Log.d(TAG, "domain-name="+mDomainName);
            }

        }

        /**
         * Same parsing as extractUsername, for the domain_name cookie.
         */
        public String extractDomainName(String cookieString) {

            String domainName = null;
            if(cookieString == null || cookieString.length() == 0) return null;
            cookieString = cookieString.replaceAll(" ", "");
            String[] tokens = cookieString.split(";");

            for (String token : tokens) {
                if (token.startsWith(DOMAIN_NAME + "=")) {
                    domainName = token.substring(DOMAIN_NAME.length() + 1);
                }
            }

            return domainName;
        }

    }

    /**
    * JavaScript bridge exposed to the login pages as "jsInterface".
    */
    public class JavaScriptInterface {
        @JavascriptInterface
        public void setInitJavaScriptResult(boolean result) {
            mInitJavaScriptResult = result;
            Log.d(TAG, String.format("Result from evaluating login_handler javascript: %s ", mInitJavaScriptResult));
        }


        @JavascriptInterface
        public void setCommandResult(boolean result) {
            mCommandResult = result;
            Log.d(TAG, String.format("Result from evaluating javascript command: %s ", mCommandResult));
        }

        @JavascriptInterface
        public void setWarpDriveFinished(boolean isFinished) {
            Log.d(TAG, String.format("WarpDrive finished? %b", isFinished));
            mIsWarpDriveFinished = isFinished;
        }

        /**
         * Credentials are saved only when the current page is trusted and both values are
         * non-empty; otherwise the call does nothing.
         */
        @JavascriptInterface
        public void getCredentials(final String username, final String password) {
            Log.d(TAG, "Retrieving credentials.");

            if (mTrustedPage && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                Log.d(TAG, "Credential extraction successful - both username and password are non-null!");
                CredentialSet creds = new CredentialSet(username, password, null, null);
                ReconnectUtil.saveCredentials(creds);
            }
        }

        @JavascriptInterface
        public String getUriInfoUserName() {

            Log.d(TAG, "Sending username");
            // Returns null when the current page is not on the sign-in host.
            return mTrustedPage ? UriContext.getUsername() : null;

        }

        @JavascriptInterface
        public String getUriInfoMFA() {
            Log.d(TAG, "Sending username");
            return mTrustedPage ? UriContext.getMfaCode() : null;

        }

        @JavascriptInterface
        public String getLoginLegalText() {
            // Returned whatever page is loaded, without the trust check the other getters apply.
            return getResources().getString(R.string.pre_session_login_legal_text);
        }

    }
}
