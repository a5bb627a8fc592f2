package com.amazon.workspaces.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;

import com.amazon.workspaces.R;
import com.amazon.workspaces.authflow.auth.AuthWebView;
import com.amazon.workspaces.reconnect.ReconnectUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import gateway.Gateway;

/** Starts the gateway stand-in and plays the parts of the host that Robolectric leaves out. */
public class PresessionHarness {

    public static void setUp() throws Exception {
        Gateway.start();
        // Each test is a fresh app process: nothing cached in memory from an earlier one.
        ReconnectUtil.clearCredentials();
        // A device's WebView creates this as soon as one exists.
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, false);
    }

    /** Answers the reconnect opt-in dialog that follows the first sign-in. */
    static void answerReconnect(boolean enable) throws InterruptedException {
        Dialog[] question = new Dialog[1];
        waitFor("the reconnect question", () -> (question[0] = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.enable_reconnect_text) != null).findFirst().orElse(null)) != null);
        question[0].findViewById(enable ? R.id.enable_reconnect_text : R.id.disable_reconnect_text).performClick();
    }

    /** The most recent dialog showing over this activity. */
    public static AlertDialog shownDialog(Activity activity) throws InterruptedException {
        AlertDialog[] found = new AlertDialog[1];
        waitFor("a dialog", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                Context context = dialog.getContext();
                while (context instanceof ContextWrapper && context != activity) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                if (context == activity && dialog.isShowing()) {
                    found[0] = (AlertDialog) dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Whether the metrics library recorded a data point that matches the pattern. */
    public static boolean recorded(String dataPoint) {
        return ShadowLog.getLogsForTag("MetricsFactory").stream().anyMatch(item -> item.msg.matches(".* datapoints=\\[.*" + dataPoint + ".*"));
    }

    static AuthWebView webView(PresessionActivity activity) {
        return (AuthWebView) activity.findViewById(R.id.webview);
    }

    static boolean signInPageLoaded(PresessionActivity activity) {
        String url = shadowOf(webView(activity)).getLastLoadedUrl();
        return url != null && url.contains(".signin.example" + Gateway.SIGN_IN_PATH);
    }

    static PresessionActivity register(String code) throws Exception {
        PresessionActivity activity = LaunchTest.launch(null);
        ((EditText) activity.findViewById(R.id.edit_reg_code)).setText(code);
        activity.findViewById(R.id.presession_reg_ok_button).performClick();
        return activity;
    }

    private static String read(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /**
     * Reports a URL that the page loaded to the view's client and keeps the cookies that its reply
     * set, as the web engine does.
     */
    private static void loaded(AuthWebView webView, HttpURLConnection connection) throws Exception {
        String url = connection.getURL().toString();
        shadowOf(webView).getWebViewClient().onLoadResource(webView, url);
        for (int i = 1; connection.getHeaderFieldKey(i) != null; i++) {
            if (connection.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie")) {
                CookieManager.getInstance().setCookie(url, connection.getHeaderField(i));
            }
        }
    }

    /**
     * Plays the web engine on the sign-in page: loads it and the script it names, reporting each
     * load and keeping its cookies, lets the page's scripts report to jsInterface, posts the form
     * and hands the redirect to the view's client. Returns the page shown after a refused
     * password, or null after a redirect.
     */
    static String signIn(PresessionActivity activity, String username, String password) throws Exception {
        waitFor("the sign-in page", () -> signInPageLoaded(activity));
        AuthWebView webView = webView(activity);
        String pageUrl = shadowOf(webView).getLastLoadedUrl();
        AuthWebView.JavaScriptInterface js = (AuthWebView.JavaScriptInterface) shadowOf(webView).getJavascriptInterface("jsInterface");
        // The engine starts the page, then loads it and what it names.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, pageUrl, null);
        HttpURLConnection page = (HttpURLConnection) new URL(pageUrl).openConnection();
        String html = read(page);
        loaded(webView, page);
        HttpURLConnection script = (HttpURLConnection) new URL(new URL(pageUrl), html.replaceAll("(?s).*<script src=\"([^\"]*)\".*", "$1")).openConnection();
        read(script);
        loaded(webView, script);
        String session = html.replaceAll("(?s).*name=\"session\" value=\"([^\"]*)\".*", "$1");
        // login_handler.js, injected as the script loaded, reports the page finished.
        js.setWarpDriveFinished(true);
        // The user types once the app shows the finished page...
        waitFor("the page shown", () -> webView.getVisibility() == View.VISIBLE && !webView.isWarpDriveFinished());
        // ...and takes a moment to type, by when the app's Bye after loading the page is done.
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();

        String action = html.replaceAll("(?s).*<form method=\"post\" action=\"([^\"]*)\".*", "$1");
        HttpURLConnection post = (HttpURLConnection) new URL(new URL(pageUrl), action).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("session=" + session + "&username=" + URLEncoder.encode(username, "UTF-8")
                    + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        loaded(webView, post);
        // extract_credentials.js runs as the form is posted.
        js.getCredentials(username, password);
        if (post.getResponseCode() != 302) {
            return read(post);
        }
        shadowOf(webView).getWebViewClient().onPageStarted(webView, post.getHeaderField("Location"), null);
        return null;
    }
}
