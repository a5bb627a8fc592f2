/*
 * Downloads a remote JSON config over HTTPS and reports the outcome to one listener.
 * fetchRemoteConfigAtUrl sends a GET from a background AsyncTask, wraps the body and its
 * Last-Modified time in a RemoteConfig, and hands that result, or null, to onReceiveConfig on the
 * main thread. fetchRemoteConfigLastModified sends a HEAD to read only the Last-Modified time and
 * reports it through onReceiveConfigLastModified when one is known. In both, a 403 or 404 response
 * is reported as FILE_NOT_FOUND_ERROR through onFailedConfigFetch. setListener must be called
 * before either fetch, because the tasks read the listener field when they call back.
 */
package com.amazon.workspaces.config;

import android.os.AsyncTask;
import android.util.Log;

import com.amazon.workspaces.util.CobrandingFileUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

public class RemoteConfigFetcher {

    /**
     * String codes handed to the listener's onFailedConfigFetch.
     */
    public static final String FILE_NOT_FOUND_ERROR = "FILE_NOT_FOUND_ERROR";
    public static final String PARSE_ERROR = "PARSE_ERROR";
    public static final String NO_CONFIG_ERROR = "NO_CONFIG_ERROR";
    private static final String TAG = "RemoteConfigFetcher";
    /**
     * One listener shared by both fetch kinds and by every pending task, so replacing it mid-fetch
     * redirects the callbacks still to come.
     */
    private RemoteConfigFetcherListener listener;

    public void setListener(RemoteConfigFetcherListener listener) {
        this.listener = listener;
    }

    /**
     * The task runs on the thread-pool executor, so several fetches can run in parallel and finish
     * in any order.
     */
    public void fetchRemoteConfigAtUrl(final String url) {
        Log.d(TAG, String.format("Fetching remote config file from URL: %s", url));

        // Don't execute on the main thread, since it is a network operation.
        new AsyncTask<String, Void, RemoteConfig>() {
            @Override
            protected RemoteConfig doInBackground(final String... args) {
                if (args == null) return null;
                else if (args.length == 0) return null;

                // This setting is static, so it affects every HttpURLConnection created afterwards
                // in the process, not only this one.
                HttpsURLConnection.setFollowRedirects(false);

                HttpsURLConnection connection = null;
                RemoteConfig result = null;
                try {
                    // A URL that does not open an HTTPS connection makes this cast throw; the
                    // catch below logs it and the listener receives null.
                    connection = (HttpsURLConnection) new URL(args[0]).openConnection();
                    // getResponseCode sends the request and waits for the status; the second call
                    // in the condition reuses the status already read.
                    connection.setRequestMethod("GET");
                    // Both 403 and 404 mean the config file is no longer available
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN
                            || connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                        Log.d(TAG, "json file got deleted. Delete all local co-branding assets and set to default");
                        // This callback runs on the background thread, and onPostExecute still
                        // follows with onReceiveConfig(null), so the listener hears about a 403 or
                        // 404 twice.
                        listener.onFailedConfigFetch(FILE_NOT_FOUND_ERROR);
                    } else {
                        // getLastModified gives 0 when the Last-Modified header is missing, and
                        // that 0 goes into RemoteConfig unchanged.
                        long lastModifiedMilliseconds = connection.getLastModified();
                        InputStream content = (InputStream) connection.getContent();
                        String jsonString = CobrandingFileUtil.convertInputStreamToString(content);
                        result = new RemoteConfig(jsonString, lastModifiedMilliseconds);
                    }
                } catch (final Exception e) {
                    // Any failure, from opening the connection to reading the body, leaves result
                    // null.
                    Log.e(TAG, "Exception when fetching remote config file", e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(final RemoteConfig config) {
                // Runs on the main thread; config is null after a 403, 404 or exception.
                listener.onReceiveConfig(config);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    public void fetchRemoteConfigLastModified(final String url) {
        Log.d(TAG, String.format("Fetching remote config file LM time from URL: %s", url));

        new AsyncTask<String, Void, Date>() {
            @Override
            protected Date doInBackground(final String... args) {
                if (args == null) return null;
                else if (args.length == 0) return null;

                HttpsURLConnection.setFollowRedirects(false);

                HttpsURLConnection connection = null;
                long lastModifiedMilliseconds = 0L;
                try {
                    connection = (HttpsURLConnection) new URL(args[0]).openConnection();
                    connection.setRequestMethod("HEAD");
                    // Both 403 and 404 mean the config file is no longer available
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN
                            || connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                        Log.d(TAG, "json file got deleted. Delete all local co-branding assets and set to default");
                        listener.onFailedConfigFetch(FILE_NOT_FOUND_ERROR);
                    }
                    // getLastModified returns 0 when the header is missing or cannot be parsed.
                    lastModifiedMilliseconds = connection.getLastModified();
                } catch (final Exception e) {
                    Log.e(TAG, "Exception when fetching remote config file LM time", e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                // A time of 0, whether from a missing header or a caught exception, becomes null,
                // and onPostExecute then sends no callback at all.
                return lastModifiedMilliseconds != 0 ? new Date(lastModifiedMilliseconds) : null;
            }

            @Override
            protected void onPostExecute(final Date lastModified) {
                if (lastModified != null) {
                    listener.onReceiveConfigLastModified(lastModified.getTime());
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }
}
