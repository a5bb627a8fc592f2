package com.amazon.workspaces.util;

import android.util.Log;

import com.amazon.workspaces.config.RemoteConfig;
import com.amazon.workspaces.config.RemoteConfigFetcher;
import com.amazon.workspaces.config.RemoteConfigFetcherListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a utility class responsible for handling the remote feature config
 * file. The static <code>getInstance()</code> method returns the singleton
 * instance, creating it on first use.
 */
public class FeatureUtil implements RemoteConfigFetcherListener {
    public static final String RECONNECT_DISABLED_KEY = "ReconnectDisabled";
    
    /**
     * The three placeholders are environment, partition and tenant name, in that order.
     */
    private static final String URL_FORMAT = "https://properties.example/%s/%s/%s/wproperties.json";
    private static final String URL_FORMAT_ZHY = "https://properties-cn.example/%s/%s/%s/wproperties.json";
    
    private static FeatureUtil sharedInstance;
    private static Object mutex = new Object();
    private static final String TAG = "FeatureUtil";
    private FeatureUtilListener listener;
    private RemoteConfigFetcher fetcher;
    
    /** Stores last modified time for the feature config file */
    private long lastModified = 0;

    /**
     * @return the FeatureUtil singleton instance
     */
    public static FeatureUtil getInstance() {
        // The check outside the lock skips synchronizing once the instance exists; the second
        // check stops two threads from both creating one.
        if(sharedInstance == null) {
            synchronized(mutex) {
                if(sharedInstance == null) {
                    sharedInstance = new FeatureUtil();
                }
            }
        }
        
        return sharedInstance;
    }
    
    /**
     * Private constructor for FeatureUtil.
     * Initializes fetcher object and sets its listener to this instance.
     */
    private FeatureUtil() {
        // The fetcher reports back through the RemoteConfigFetcherListener callbacks below.
        fetcher = new RemoteConfigFetcher();
        fetcher.setListener(this);
    }
    
    /**
     * Sets the FeatureUtilListener instance to forward callbacks to.
     * @param listener The FeatureUtilListener instance that should receive callbacks
     */
    public void setListener(FeatureUtilListener listener) {
        this.listener = listener;
    }
    
    /**
     * @return the URL that will be queried for the config file
     */
    public String getConfigUrl() {
        // A listener must be set before this is called, because the Context comes from it. The
        // endpoint code needs at least two dot-separated parts, e.g. "a.b" gives environment "a"
        // and partition "b".
        String endpoint = Preferences.getEndpointCode(listener.retrieveContext());
        String[] endpointSplit = endpoint.split("\\.");
        
        String environment = endpointSplit[0];
        String partition = endpointSplit[1];
        String tenantName = Preferences.getOrganizationName(listener.retrieveContext());
        
        if (partition.equals("zhy")) {
        		return String.format(URL_FORMAT_ZHY, environment, partition, tenantName);
        } else {
        		return String.format(URL_FORMAT, environment, partition, tenantName);
        }
        
    }
    
    /** 
     * Does not actually query the remote config -- just queries the last
     *  mod time remotely. If there is a newer version of the config file, it 
     *  will be downloaded.
     */
    public void fetchConfig() {
        fetcher.fetchRemoteConfigLastModified(getConfigUrl());
    }
    
    /**
     * Parses a config string into a JSON object and converts each key-
     * value pair into a feature name and state.
     * @param json String containing JSON-formatted remote config data
     * @return A map containing key-value pairs for each feature and its available state or null if an error occurs
     */
    private Map<String, Boolean> parseConfig(String json) {
        String key;
        Object value;
        Map<String, Boolean> features = new HashMap<String, Boolean>();
        
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            
            while(keys.hasNext()) {
                key = keys.next();
                try {
                    // Boolean values are used as they are. A string counts as true only when it is
                    // exactly "true", so "TRUE" gives false.
                    value = (Boolean) obj.get(key);
                } catch(Exception e) {
                    value = ((String) obj.get(key)).equals("true");
                }
                features.put(key, (Boolean) value);
            }
        } catch(JSONException e) {
            Log.e(TAG, "Failed to parse feature config file");
            features = null;
        }
        
        return features;
    }
    
    /**
     * This callback will download the remote config file if its last modified
     * time is more recent than the last modified time of the current config.
     */
    public void onReceiveConfigLastModified(long serverLastModified) {       
        Log.d(TAG, String.format("Received config last modified of %d", serverLastModified));
        
        // Downloads only when the server time is strictly newer than the stored time.
        if(serverLastModified > lastModified) {
            fetcher.fetchRemoteConfigAtUrl(getConfigUrl());
        }
    }
    
    public void onReceiveConfig(RemoteConfig config) {
        // A failed fetch delivers null after onFailedConfigFetch has already reported it.
        if (config == null) {
            return;
        }
        Log.d(TAG, String.format("Received config! %s", config.getJsonString()));
        
        Map<String, Boolean> features = parseConfig(config.getJsonString());
        
        // Only features present in the config are updated; features not listed keep their earlier
        // state.
        if(features != null) {
            for(String key: features.keySet()) {
                listener.setFeatureState(key, features.get(key));
            }
        } else {
            // The parse failure goes through the same path as a fetch failure, which resets all
            // features.
            onFailedConfigFetch(RemoteConfigFetcher.PARSE_ERROR);
        }
    }
    
    public void onFailedConfigFetch(String failureReason) {   
        Log.d(TAG, String.format("Failed to fetch config, reason: %s", failureReason));
        
        // Any other failure reason leaves the current feature states unchanged.
        if(failureReason.equals(RemoteConfigFetcher.FILE_NOT_FOUND_ERROR) || failureReason.equals(RemoteConfigFetcher.PARSE_ERROR)) {
            // Reset all features if there is no config file or if the config file cannot be parsed
            listener.resetAllFeatures();
        }
    }
}
