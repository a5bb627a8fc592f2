/*
 * Downloads cobranding images and remote config files and reports the results to one
 * CobrandingAssetsUtilListener. Images are fetched on AsyncTask's thread pool: the background step
 * opens an HTTPS GET and decodes the body into a Bitmap, and onPostExecute hands the result to the
 * listener on the main thread. Config requests are delegated to a RemoteConfigFetcher that calls
 * back into this object. These callbacks forward the JSON text, the last-modified time or a
 * not-available signal to the same listener, which is set once in the constructor.
 */
package com.amazon.workspaces.connection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.workspaces.cobranding.CobrandingAssetsUtilListener;
import com.amazon.workspaces.cobranding.CobrandingResource;
import com.amazon.workspaces.cobranding.CobrandingTargetedResource;
import com.amazon.workspaces.config.RemoteConfig;
import com.amazon.workspaces.config.RemoteConfigFetcher;
import com.amazon.workspaces.config.RemoteConfigFetcherListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Class responsible for issuing requests to the server and interpreting the response.
 */
public class WorkspacesNetworkManager implements RemoteConfigFetcherListener {
  private static final String TAG = "WorkspacesNetworkManager";
  private static final String REQUEST_METHOD_GET = "GET";
  private CobrandingAssetsUtilListener mCobrandingAssetsUtilListener;
  private RemoteConfigFetcher configFetcher;

  /**
   * Creates a network manager.
   *
   * @param cobrandingAssetsUtilListener the listener notified of download results.
   */
  public WorkspacesNetworkManager(CobrandingAssetsUtilListener cobrandingAssetsUtilListener) {
    mCobrandingAssetsUtilListener = cobrandingAssetsUtilListener;
    this.configFetcher = new RemoteConfigFetcher();
    // Registering here is what routes the fetcher's results through the three callback methods at
    // the end of this class.
    this.configFetcher.setListener(this);
  }

  public void startDownloadImage(CobrandingTargetedResource resources) {
    new AsyncTask<CobrandingTargetedResource, Void, CobrandingResource>() {
      @Override
      protected CobrandingResource doInBackground(CobrandingTargetedResource... resources) {
        try {
          CobrandingResource cobrandingResource = null;
          // Only the first resource is used. A null or empty array yields null, and onPostExecute
          // then skips the listener entirely.
          if (resources != null && resources.length != 0) {
            CobrandingTargetedResource resource = resources[0];
            // downloadImage catches its own errors and returns null, so a failed download still
            // builds a CobrandingResource, with a null bitmap, and the listener is notified with
            // it.
            Bitmap downloadedImage = downloadImage(resource.getTargetUrl());
            cobrandingResource = new CobrandingResource(downloadedImage, resource.getCobrandingAssetType());
          }
          return cobrandingResource;
        } catch (Exception e) {
          Log.d(TAG, "Exception occurred when downloading image for cobranding", e);
        }
        return null;
      }

      @Override
      protected void onPostExecute(CobrandingResource cobrandingResource) {
        if (cobrandingResource != null) {
          mCobrandingAssetsUtilListener.onLoadImageResponse(cobrandingResource);
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resources);
  }

  public Bitmap downloadImage(String url) {
    Bitmap bmp = null;
    InputStream is = null;
    try {
      BitmapFactory.Options bmOptions = new BitmapFactory.Options();
      // A sample size of 1 decodes at full resolution with no downscaling.
      bmOptions.inSampleSize = 1;
      is = getHttpConnection(url);
      // A null stream means the server did not answer 200, and the bitmap stays null; decodeStream
      // can also return null for a body it cannot decode.
      if (is != null) {
        bmp = BitmapFactory.decodeStream(is, null, bmOptions);
      }
    } catch (Exception e) {
      Log.e(TAG, "Exception when downloading image with url: " + url, e);
    } finally {
      // The stream is closed whether decoding succeeded or threw; a close failure is only logged
      // and leaves the returned bitmap unchanged.
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          Log.e(TAG, "Exception when closing the inputstream", e);
        }
      }
    }
    return bmp;
  }

  // Opens an HTTPS GET connection and returns its InputStream, or null unless the response is 200
  private InputStream getHttpConnection(final String url) throws Exception {
    InputStream is = null;
    URL httpsURL = new URL(url);
    // The cast needs an https URL. An http URL gives a connection that is not an
    // HttpsURLConnection, so the cast throws, and downloadImage turns that into a null result.
    HttpsURLConnection conn = (HttpsURLConnection) httpsURL.openConnection();
    conn.setRequestMethod(REQUEST_METHOD_GET);
    conn.connect();
    int responseCode = conn.getResponseCode();
    // Any other status, including redirects and errors, yields null rather than an error stream.
    if (responseCode == HttpURLConnection.HTTP_OK) {
      is = conn.getInputStream();
    }
    return is;
  }

  public void startDownloadConfigJsonFile(String configJsonFileUrl) {
    // The result comes back through onReceiveConfig or onFailedConfigFetch below.
    configFetcher.fetchRemoteConfigAtUrl(configJsonFileUrl);
  }

  public void checkCobrandingConfigFileVersion(String configJsonFileUrl) {
    configFetcher.fetchRemoteConfigLastModified(configJsonFileUrl);
  }

  @Override
  public void onFailedConfigFetch(String errorMessage) {
    // The error message is dropped; the listener only learns that the file is not available.
    mCobrandingAssetsUtilListener.onDetectJsonFileNotAvailable();
  }

  @Override
  public void onReceiveConfig(RemoteConfig config) {
    // A null config is handled as a failed fetch, so the listener gets the same not-available
    // signal in both cases.
    if(config != null) {
      mCobrandingAssetsUtilListener.onLoadJsonFileResponse(config.getJsonString());
    } else {
      onFailedConfigFetch(RemoteConfigFetcher.NO_CONFIG_ERROR);
    }
  }

  @Override
  public void onReceiveConfigLastModified(long lastModified) {
    // The timestamp is passed on unchanged; no comparison with a stored version happens in this
    // class.
    mCobrandingAssetsUtilListener.onCheckConfigFileVersion(lastModified);
  }
}
