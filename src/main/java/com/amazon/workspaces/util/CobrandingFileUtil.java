package com.amazon.workspaces.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.amazon.workspaces.cobranding.CobrandingResource;
import com.amazon.workspaces.enums.CobrandingAssetType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/** 
 * This class has utility functions to manage Workspaces cobranding resources 
 * on device
 */
public class CobrandingFileUtil {
    private static final String TAG = "CobrandingFileUtil";
    private Context context;
    /**
     * PNG is lossless, so the quality value has no effect on the saved file.
     */
    private static final int MAX_QUALITY = 100;

    private static final String CLOUDFRONT_URL = "https://assets.example/%s/%s/%s/%s/%s"; 
    private static final String CLOUDFRONT_URL_GAMMA = "https://assets-gamma.example/%s/%s/%s";
    private static final String CLOUDFRONT_URL_ZHY = "https://assets-cn.example/%s/%s/%s/%s/%s";
    private static final String DEFAULT_LOCALE = "en_US";

    /**
     * Constructor of this Util class
     * @param sharedContext is the context used to access internal storage
     */
    public CobrandingFileUtil(Context sharedContext) {
        this.context = sharedContext;
    }

    /**
     * This function is used to save a cobranding image to the internal file storage
     * @param cobrandingResource is the cobranding image to save
     */
    public void saveImage(CobrandingResource cobrandingResource) {
        FileOutputStream fileOutputStream = null;
        String filename = null;

        // Filename stays null for any asset type other than the two logos.
        if (cobrandingResource.getCobrandingAssetType() == CobrandingAssetType.WORKSPACES_BRANDED_LOGO) {
            filename = CobrandingConfigUtil.WORKSPACES_BRANDED_LOGO;
        } else if (cobrandingResource.getCobrandingAssetType() == CobrandingAssetType.WORKSPACES_LOGO) {
            filename = CobrandingConfigUtil.WORKSPACES_LOGO;
        }

        Bitmap bitmap = cobrandingResource.getImage();
        // Nothing is written when there is no bitmap, so any previously saved file stays in place.
        if (bitmap == null) {
            Log.d(TAG, "did not get any image data: " + filename);
            return;
        } else {
            Log.d(TAG, "start to save image " + filename + " to internal storage");
        }

        try {
            // MODE_PRIVATE replaces any existing file of the same name. Failures are only logged,
            // never thrown to the caller.
            fileOutputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, MAX_QUALITY, fileOutputStream);
        } catch (Exception e) {
            Log.e(TAG, "Exception occurred when saving image " + filename + " to storage", e);
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception when closing fileoutpustream", e);
                }
            }
        }
    }

    /**
     * Check if a file exists in internal storage
     * @param filename of the image
     * @return the file exists 
     */
    public boolean isFileAvailableInInternalStorage(String filename) {
        // get the absolute path of the file in internal storage
        String filepath = context.getFilesDir().getAbsolutePath() + "/" + filename;

        File file = new File(filepath);
        return file.exists();
    }

    /**
     * Remove a file from internal storage
     * @param filename of the image
     */
    public void removeFileFromInternalStorage(String filename) {
        // Missing files are skipped, so calling this repeatedly is harmless.
        if (isFileAvailableInInternalStorage(filename)) {
            File file = new File(context.getFilesDir(), filename);
            file.delete();
        }
    }

    /**
     * Get last modified time of the file in internal storage
     * @param filename of the image
     * @return the last modified time of the file, 0 if file does not exist
     */
    public long getLastModifiedTime(String filename) {
        if (isFileAvailableInInternalStorage(filename)) {
            File file = new File(context.getFilesDir(), filename);

            return file.lastModified();
        } else {
            // Zero for a missing file, so any real modification time compares as newer.
            return 0;
        }
    }


    /**
     * Utility function to build url for fetching branding config file and branding images
     * @param organizationName
     * @param environment
     * @param region
     * @param locale
     * @param filename
     * @return url
     */
    public String buildUrl(String organizationName,
            String environment, String region, 
            String locale, String filename) {
        String url = null;

        // The gamma check comes first, so gamma URLs ignore the region entirely. They carry only
        // organization, locale and filename.
        if ("gamma".equals(environment)) {
            url = String.format(CLOUDFRONT_URL_GAMMA, organizationName, locale, 
                filename);
        } else if ("zhy".equals(region)) {
            url =  String.format(CLOUDFRONT_URL_ZHY, environment,
                region, organizationName, locale, filename); 
        } else {
            url =  String.format(CLOUDFRONT_URL, environment,
                    region, organizationName, locale, filename); 
        }
		
        Log.d(TAG, "build url: " + url);
        return url;
    }

    /**
     * This function reads content of the config file from the internal storage
     * it is a simple utility function
     * @param filename is the local config file to be read
     * @return the config file content or null
     */
    public String readConfigFileFromInternalStorage(String filename) {
        // read config file content
        InputStream inputStream = null;

        try {
            // Returns null when the file is missing. Line breaks in the file are dropped from the
            // result, and the stream is closed in finally even after the return.
            inputStream = context.openFileInput(filename);
            if (inputStream != null) {
                return convertInputStreamToString(inputStream);
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "file not found exception");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception when closing the inputstream", e);
                }
            }
        }
        return null;
    }

    /**
     * This function is used to save the latest fetched branding config file to
     * internal storage
     * @param content is the content to be written to the config file
     */
    public void saveBrandingConfigFileToInternalStorage(String content) {
        FileOutputStream fos = null;

        try {
            fos = context.openFileOutput(CobrandingConfigUtil.CONFIG_FILE, Context.MODE_PRIVATE);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            fos.write(content.getBytes());
        } catch (IOException e) {
            Log.e(TAG, "Exception occurred when saving config file to internal storage", e);
        } finally {
            // safely close the file output stream
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception occurred when closing output stream", e);
                }
            }
        }
    }

    /**
     * This function reads a branding image from internal storage
     * @param filename of the image
     * @return the decoded image, or null if it could not be read
     */
    public Bitmap readCobrandingImage(String filename) {
        InputStream inputStream = null;
        Bitmap bitmap = null;

        try {
            inputStream = context.openFileInput(filename);
            // decodeStream returns null for data it cannot decode, so the result is also null for
            // a corrupt file as well as a missing one.
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch(Exception e) {
            Log.e(TAG, "Exception occurred when reading image from internal storage:  " + filename, e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception occurred when closing the input stream", e);
                }
            }
        }

        return bitmap;
    }

    /**
     * this method cleans all the local config file and assets images
     */
    public void cleanLocalAssetsResource() {
        // Removes the config and both logos; files already absent are skipped.
        removeFileFromInternalStorage(CobrandingConfigUtil.CONFIG_FILE);
        removeFileFromInternalStorage(CobrandingConfigUtil.WORKSPACES_LOGO);
        removeFileFromInternalStorage(CobrandingConfigUtil.WORKSPACES_BRANDED_LOGO);
    }

    public String buildCobrandingResourceUrl(String filename) {
        String endpoint = Preferences.getEndpointCode(context);
        // The endpoint code needs at least two dot-separated parts, or reading index 1 throws.
        String[] endpointSplit = endpoint.split("\\.");

        String environment = endpointSplit[0];
        String region = endpointSplit[1];
        
        // For example, "fips.prod.east" gives environment "prod" and region "east". A two-part
        // "fips.x" keeps environment "fips".
        if ("fips".equals(environment) && endpointSplit.length > 2) {
        	// for fips endpoints, environment and region follow the "fips" prefix
        	environment = endpointSplit[1];
        	region = endpointSplit[2];
        }

        // The locale is always en_US; the device locale is not used.
        String locale = DEFAULT_LOCALE;
        String organizationName = Preferences.getOrganizationName(context);

        return buildUrl(organizationName, environment, region, locale, filename);
    }

    /** 
     * This util function converts a inputstream into a string
     * @param is is the inputstream to be converted to a string
     * @return the string representation of the inputstream, as far as it could be read
     */
    public static String convertInputStreamToString(InputStream is)
    {
        BufferedReader bufferedReader = null;
        StringBuilder text = null;
        try
        {
            bufferedReader = new BufferedReader(new InputStreamReader(is));
            text = new StringBuilder();
            String line;

            // readLine strips line terminators, so "a\nb" becomes "ab".
            while ((line = bufferedReader.readLine()) != null)
            {
                text.append(line);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception occurred when trying to convert inputstream to string", e);
        }
        finally
        {
            if (bufferedReader != null)
            {
                try
                {
                    bufferedReader.close();
                }
                catch (IOException e)
                {
                    Log.e(TAG, "Exception occurred when trying to close buffer", e);
                }
            }
        }

        return text.toString();
    }
}
