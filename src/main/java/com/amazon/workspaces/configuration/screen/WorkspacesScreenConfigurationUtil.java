/*
 * Keeps the table of preset resolutions and maps spinner positions onto it: 0 is "Default", 1 is
 * "HDPI", and each later position n is resolutionOptions[n - 2]. Its methods build the adapters
 * for both spinners, restore their selections from Preferences, write the chosen positions back,
 * and turn a stored resolution index into a ScreenResolution. The Default and HDPI values come
 * from the InSessionView's current size, in dp or in pixels, raised to at least 640 × 480 while
 * keeping the aspect ratio. A single instance is created on the first getInstance call and reused
 * after that.
 */
package com.amazon.workspaces.configuration.screen;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.amazon.workspaces.R;
import com.amazon.workspaces.enums.ScreenConfigurationType;
import com.amazon.workspaces.util.Preferences;
import com.amazon.workspaces.views.InSessionView;

public final class WorkspacesScreenConfigurationUtil {
    private static final String TAG = "Skylight";

    /**
     * Ordered from largest to smallest; getDefaultResolutionSetting falls back to the last entry.
     * Adding or reordering entries shifts every stored spinner position from 2 upward.
     */
    public static final int[][] resolutionOptions = {
            {2800, 1752},
            {2560, 1440},
            {1920, 1080},
            {1600, 900},
            {1280, 720},
            {960, 540}
    };

    /**
     * Separator between width and height, giving labels such as "1920 × 1080".
     */
    private static final String MULTIPLICATION = " \u00D7 ";

    private static WorkspacesScreenConfigurationUtil workspacesScreenConfigurationManagerInstance = null;

    /**
     * Stored indexes are compared against this value to detect that nothing was stored.
     */
    public static final int INVALID_INDEX = -1;
    public static final int DEFAULT_INDEX = 0;
    public static final int HDPI_INDEX = 1;

    private WorkspacesScreenConfigurationUtil() {
    }

    public static WorkspacesScreenConfigurationUtil getInstance() {
        if (workspacesScreenConfigurationManagerInstance == null) {
            workspacesScreenConfigurationManagerInstance = new WorkspacesScreenConfigurationUtil();
        }
        return workspacesScreenConfigurationManagerInstance;
    }

    public void initializeAdvancedSettingSpinner(Context context,
                                                 Spinner screenResolutionSpinner,
                                                 Spinner scrollDirSpinner) {
        initializeScreenSettingSpinner(context, screenResolutionSpinner,
                ScreenConfigurationType.SCREEN_RESOLUTION);

        initializeScreenSettingSpinner(context, scrollDirSpinner,
                ScreenConfigurationType.SCROLL_DIRECTION);
    }

    /**
     * Resolution options are formatted as <code>2800 × 1752</code>
     * @return the "Default" and "HDPI" options followed by the resolution options
     */
    public String[] generateResolutionOptions(Context context) {
        // Two leading labels plus one label per preset; the current six presets give eight
        // options.
        int len = resolutionOptions.length;
        String[] options = new String[len + 2];
        options[0] = context.getResources().getString(R.string.screen_resolution_default);
        options[1] = context.getResources().getString(R.string.screen_resolution_hdpi);

        for (int i = 0; i < len; i++) {
            // we offset 2 here because there are "Default" and "HDPI" options at the beginning
            options[i + 2] = resolutionOptions[i][0] + MULTIPLICATION + resolutionOptions[i][1];
        }
        return options;
    }

    private void initializeScreenSettingSpinner(Context context, Spinner currentSpinner,
                                                ScreenConfigurationType screenConfigurationType) {
        // Only the two listed types get an adapter.
        ArrayAdapter<String> screenSettingSpinnerAdapter = null;
        if (screenConfigurationType == ScreenConfigurationType.SCREEN_RESOLUTION) {
            screenSettingSpinnerAdapter = new ArrayAdapter<String>(context,
                    android.R.layout.simple_spinner_item, generateResolutionOptions(context));
        } else if (screenConfigurationType == ScreenConfigurationType.SCROLL_DIRECTION) {
            screenSettingSpinnerAdapter = new ArrayAdapter<String>(context,
                    android.R.layout.simple_spinner_item, context.getResources().getStringArray(R.array.scroll_direction_array));
        }
        // set up the adapter
        screenSettingSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currentSpinner.setAdapter(screenSettingSpinnerAdapter);

        currentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // keep the chosen option displayed as the selected item
                currentSpinner.setSelection(pos);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Nothing
            }});
    }

    public void updateAdvancedSettingSpinner(Context context, Spinner screenResolutionSpinner, Spinner scrollDirSpinner) {
        updateScreenSettingSpinner(context, screenResolutionSpinner,
                ScreenConfigurationType.SCREEN_RESOLUTION);
        updateScreenSettingSpinner(context, scrollDirSpinner,
                ScreenConfigurationType.SCROLL_DIRECTION);
    }

    private void updateScreenSettingSpinner(Context context, Spinner targetedSpinner,
                                            ScreenConfigurationType screenConfigurationType) {
        // Other setting types keep DEFAULT_INDEX.
        int settingIndex = DEFAULT_INDEX;
        // check local storage to reload the spinner
        if (screenConfigurationType == ScreenConfigurationType.SCREEN_RESOLUTION) {
            settingIndex = Preferences.getScreenResolutionIndex(context);
        } else if (screenConfigurationType == ScreenConfigurationType.SCROLL_DIRECTION) {
            settingIndex = Preferences.getScrollDirection(context);
        }

        // Any stored index other than -1 is selected as is, with no check against the adapter
        // size.
        if (settingIndex != WorkspacesScreenConfigurationUtil.INVALID_INDEX) {
            targetedSpinner.setSelection(settingIndex);
        } else {
            // set to the default option if there is no index stored in local storage
            targetedSpinner.setSelection(DEFAULT_INDEX);
        }
    }

    /**
     * Stores raw spinner positions; updateScreenSettingSpinner and getScreenResolution read them
     * back.
     */
    public void storeAdvancedSettingInSharedPerference(Context context, Spinner screenResolutionSpinner,
                                                       Spinner scrollDirSpinner) {
        Preferences.setScreenResolutionIndex(context, screenResolutionSpinner.getSelectedItemPosition());
        Preferences.setScrollDirection(context, scrollDirSpinner.getSelectedItemPosition());
    }

    /**
     * A missing index is replaced by DEFAULT_INDEX in Preferences, so later reads and the dialog's
     * change check see 0. A stored index of 3 returns resolutionOptions[1], which is 2560 × 1440.
     */
    public ScreenResolution getScreenResolution(Context context, InSessionView view) {
        int index =  Preferences.getScreenResolutionIndex(context);
        if (index == WorkspacesScreenConfigurationUtil.INVALID_INDEX) {
            // no index, set it to the default
            Preferences.setScreenResolutionIndex(context, DEFAULT_INDEX);
            return getDefaultResolutionSetting(context, view, false);
        } else if (index == DEFAULT_INDEX) {
            return getDefaultResolutionSetting(context, view, false);
        } else if (index == HDPI_INDEX) {
            return getDefaultResolutionSetting(context, view, true);
        } else {
            // offset by the "Default" and "HDPI" options
            int[] resolution = resolutionOptions[index - 2];
            return new ScreenResolution(resolution[0], resolution[1]);
        }

    }

    // calculate the screen width and height output as INT;
    // for HDPI the pixel values are used directly, otherwise they are converted to dp
    public ScreenResolution getDefaultResolutionSetting(Context context, InSessionView view, boolean isHDPIDefault) {
        // The view's size comes from its last layout. Any exception, such as one from a null view,
        // returns the smallest preset. Example: a 1200 × 800 px view at 320 dpi converts to 600 ×
        // 400 dp, and its aspect ratio is 1.5. The height is raised to 480 and the width becomes
        // round(480 × 1.5) = 720, which already meets the 640 minimum, so the result is 720 × 480.
        try {
            float height = view.getHeight();
            float width = view.getWidth();

            int defaultDpx;
            int defaultDpy;

            if (isHDPIDefault) {
                defaultDpx = (int) width; // pixels, truncated
                defaultDpy = (int) height; // pixels, truncated
            } else {
                defaultDpx = Math.round(convertPixelsToDp(width, context)); // dp, rounded
                defaultDpy = Math.round(convertPixelsToDp(height, context)); // dp, rounded
            }

            // raise values below the 640 x 480 minimum, scaling the other side by the aspect ratio
            int dpyNormalized = defaultDpy;
            int dpxNormalized = defaultDpx;
            float aspectRatio;
            // The ratio is always the long side over the short side, so it is at least 1; portrait
            // views divide or multiply the other way in the checks below.
            if (height > width) {
                aspectRatio = height / width;
            } else {
                aspectRatio = width / height;
            }

            // Height is fixed first; the width check below may then raise the height again.
            if (dpyNormalized < 480) {
                dpyNormalized = 480;
                dpxNormalized = Math.round(height > width ? dpyNormalized / aspectRatio : dpyNormalized * aspectRatio);
            }
            if (dpxNormalized < 640) {
                dpxNormalized = 640;
                dpyNormalized = Math.round(height > width ? dpxNormalized * aspectRatio : dpxNormalized / aspectRatio);
            }

            defaultDpy = dpyNormalized;
            defaultDpx = dpxNormalized;

            return new ScreenResolution(defaultDpx, defaultDpy);
        } catch (Exception e) {
            Log.e(TAG, "Exception occurred when calculating the default resolution", e);
            // The last and smallest preset is used, currently 960 × 540.
            int lowestResIndex = resolutionOptions.length - 1;
            int[] defaultResolution = resolutionOptions[lowestResIndex];
            return new ScreenResolution(defaultResolution[0], defaultResolution[1]);
        }
    }

    // input: # in pixel;
    // return: # in dp
    public float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // At 120 dpi the pixel value is returned unchanged; at any other density it is divided by
        // dpi / 160. For example, at 480 dpi, 1080 px becomes 360 dp.
        if (metrics.densityDpi == 120) {
            return px;
        } else {
            return px / (metrics.densityDpi / 160f);
        }
    }

}
