/*
 * Drives cobranding for an activity. It finds the three logo image views and the legal banner text
 * view, checks internal storage to decide between showing stored assets and fetching the config
 * JSON, and reacts to results through the listener methods. checkCobrandingAssetsAndConfigureView
 * and updateCobrandingAssetsAfterRegistration start the flow. onCheckConfigFileVersion,
 * onLoadJsonFileResponse and onLoadImageResponse continue it by comparing timestamps, saving the
 * parsed config and downloading the two images. setWorkspacesNetworkManager must be called before
 * any of these, because every download goes through that field. A null config response or an
 * unavailable-config callback clears stored assets and restores the default drawables on the main
 * thread.
 */
package com.amazon.workspaces.cobranding;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.workspaces.R;
import com.amazon.workspaces.connection.WorkspacesNetworkManager;
import com.amazon.workspaces.enums.CobrandingAssetType;
import com.amazon.workspaces.util.CobrandingConfigUtil;
import com.amazon.workspaces.util.CobrandingFileUtil;

/**
 * Receives config, timestamp and image results through the CobrandingAssetsUtilListener methods
 * below.
 */
public class CobrandingAssetsManager implements CobrandingAssetsUtilListener {
    private static final String TAG = "CobrandingAssetsManager";
    private CobrandingFileUtil mCobrandingFileUtil;
    private WorkspacesNetworkManager mWorkspacesNetworkManager;
    private ImageView mBrandedWorkspacesSigninLogo;
    private ImageView mBrandedWorkspacesRegistrationLogo;
    private TextView mLegalBannerTextView;
    /**
     * Bound to the context's main looper, so cleanUpCobrandingAsset can change views whichever
     * thread calls it.
     */
    private final Handler mainLooperHandler;
    private ImageView mBrandedAdvancedConnectionHealthCheckLogo;
    /**
     * The context must be an Activity whose content view already holds all four views, because the
     * cast and the lookups run here and their results are kept for every later view update.
     */
    public CobrandingAssetsManager(CobrandingFileUtil fileUtil, Context context) {
        // get all views we want to configure.
        View rootView = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        mBrandedWorkspacesSigninLogo = rootView.findViewById(R.id.presession_logo);
        mBrandedWorkspacesRegistrationLogo = rootView.findViewById(R.id.presession_reg_logo);
        mBrandedAdvancedConnectionHealthCheckLogo = rootView.findViewById(R.id.connection_health_check_branded_image);
        mLegalBannerTextView = rootView.findViewById(R.id.legal_banner_text_view);
        mCobrandingFileUtil = fileUtil;
        mainLooperHandler = new Handler(context.getMainLooper());
    }

    /**
     * Must be set before any entry point or callback that downloads, because those methods call
     * the network manager without a null check.
     */
    public void setWorkspacesNetworkManager(WorkspacesNetworkManager workspacesNetworkManager) {
        mWorkspacesNetworkManager = workspacesNetworkManager;
    }

    @Override
    public void onLoadJsonFileResponse(String response) {
        Log.d(TAG, "when finished loading json file ");
        // A null response means no config was obtained, so stored assets and views are reset to
        // their defaults.
        if (response == null) {
            cleanUpCobrandingAsset();
        } else {
            CobrandingConfigResource cobrandingConfigResource = CobrandingConfigResource.parse(response);
            // A config that fails to parse is neither saved nor acted on, so the previously stored
            // file stays in place.
            if (cobrandingConfigResource != null) {
                // record updated branding config file to local
                mCobrandingFileUtil.saveBrandingConfigFileToInternalStorage(response);
                // Begin to download other assets
                mWorkspacesNetworkManager.startDownloadImage(new CobrandingTargetedResource(mCobrandingFileUtil.buildCobrandingResourceUrl(cobrandingConfigResource.getWorkspacesBrandedLogo()), CobrandingAssetType.WORKSPACES_BRANDED_LOGO));
                // Each image result comes back through onLoadImageResponse, which stores both
                // images but refreshes views only for the branded logo.
                mWorkspacesNetworkManager.startDownloadImage(new CobrandingTargetedResource(mCobrandingFileUtil.buildCobrandingResourceUrl(cobrandingConfigResource.getWorkspacesLogo()), CobrandingAssetType.WORKSPACES_LOGO));
                // The banner is applied right away, without waiting for the image downloads.
                setLegalBannerText(cobrandingConfigResource);
            }
        }
    }


    /**
     * Renders the config's legal banner as HTML. API 24 and above use the overload that takes a
     * mode, here legacy mode; older releases use the one-argument form.
     */
    private void setLegalBannerText(CobrandingConfigResource cobrandingConfigResource) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            mLegalBannerTextView.setText(Html.fromHtml(
                    cobrandingConfigResource.getLegalBannerText(),Html.FROM_HTML_MODE_LEGACY));
        }
        else {
            mLegalBannerTextView.setText(Html.fromHtml(cobrandingConfigResource.getLegalBannerText()));

        }

        // Without LinkMovementMethod the links from the HTML spans would show but not respond to
        // taps.
        mLegalBannerTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onLoadImageResponse(CobrandingResource cobrandingResource) {
        // The image is saved before the views are updated, because
        // configureBrandedWorkspaceLogoImageView reads the logo back from storage rather than
        // using the bitmap passed in.
        mCobrandingFileUtil.saveImage(cobrandingResource);
        if (cobrandingResource.getCobrandingAssetType() == CobrandingAssetType.WORKSPACES_BRANDED_LOGO) {
            // update logo view
            configureBrandedWorkspaceLogoImageView();
        }
    }

    @Override
    public void onCheckConfigFileVersion(long latestTimeStamp) {
        // Compares the stored config's last-modified time with the remote one. For example, a
        // stored 1000 against a latest 2000 starts a fresh download, while equal values skip it.
        long pastTimeStamp = mCobrandingFileUtil.getLastModifiedTime(CobrandingConfigUtil.CONFIG_FILE);
        if (pastTimeStamp < latestTimeStamp) {
            Log.d(TAG, "start to update cobranding config file");
            mWorkspacesNetworkManager.startDownloadConfigJsonFile(mCobrandingFileUtil.buildCobrandingResourceUrl(CobrandingConfigUtil.CONFIG_FILE_NAME));
        } else {
            Log.d(TAG, "does not require update cobranding config file");
        }
    }

    @Override
    public void onDetectJsonFileNotAvailable() {
        // Handled the same way as a null config response: files deleted and views reset.
        cleanUpCobrandingAsset();
    }

    /**
     * a helper method to run tasks on UI thread
     */
    private void runOnUiThread(Runnable r) {
        // Posts instead of running inline, so the work is queued even when the caller is already
        // on the main thread.
        mainLooperHandler.post(r);
    }

    /**
     * clean up all files and view resources
     */
    private void cleanUpCobrandingAsset() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Files are deleted inside the posted task, so removal happens only when the main
                // thread runs it.
                mCobrandingFileUtil.cleanLocalAssetsResource();
                // clean up view resources
                mBrandedWorkspacesSigninLogo.setImageResource(R.drawable.tangram_ws_logo);
                mBrandedAdvancedConnectionHealthCheckLogo.setImageResource(R.drawable.tangram_ws_logo);
                mBrandedWorkspacesRegistrationLogo.setImageResource(R.drawable.tangram_ws_logo);
                // Clearing the banner as well returns every cobranded view to its unbranded state.
                mLegalBannerTextView.setText(null);
            }
        });
    }

    private void configureBrandedWorkspaceLogoImageView() {
        // A null bitmap leaves all three views showing whatever they had before.
        Bitmap bitmap = mCobrandingFileUtil.readCobrandingImage(CobrandingConfigUtil.WORKSPACES_BRANDED_LOGO);
        if (bitmap != null) {
            mBrandedWorkspacesSigninLogo.setImageBitmap(bitmap);
            mBrandedAdvancedConnectionHealthCheckLogo.setImageBitmap(bitmap);
            mBrandedWorkspacesRegistrationLogo.setImageBitmap(bitmap);
        }
    }

    /**
     * loads local cobranding assets and configures the views, or downloads the config file if none is stored
     */
    public void checkCobrandingAssetsAndConfigureView() {
        // With a stored config, local assets are shown first and the remote timestamp is checked
        // afterwards. With none, the whole config is downloaded and onLoadJsonFileResponse takes
        // over from there.
        if (mCobrandingFileUtil.isFileAvailableInInternalStorage(CobrandingConfigUtil.CONFIG_FILE)) {
            // Checking cobranding resource
            checkCobrandingResource(CobrandingConfigUtil.WORKSPACES_BRANDED_LOGO);
            // Each call re-reads and re-parses the stored config on its own.
            checkCobrandingResource(CobrandingConfigUtil.WORKSPACES_LOGO);
            // check whether the remote config file is newer
            mWorkspacesNetworkManager.checkCobrandingConfigFileVersion(mCobrandingFileUtil.buildCobrandingResourceUrl(CobrandingConfigUtil.CONFIG_FILE_NAME));
        } else {
            mWorkspacesNetworkManager.startDownloadConfigJsonFile(mCobrandingFileUtil.buildCobrandingResourceUrl(CobrandingConfigUtil.CONFIG_FILE_NAME));
        }
    }


    /**
     * check if local assets has the image.
     */
    private void checkCobrandingResource(String key) {
        // If the stored config fails to parse, this method does nothing, not even setting the
        // banner.
        String json = mCobrandingFileUtil.readConfigFileFromInternalStorage(CobrandingConfigUtil.CONFIG_FILE);
        CobrandingConfigResource cobrandingConfigResource = CobrandingConfigResource.parse(json);
        if (cobrandingConfigResource != null) {
            String targetedFileName = null;
            // key names both the stored image file and the config entry to use when that file is
            // missing.
            if (mCobrandingFileUtil.isFileAvailableInInternalStorage(key)) {
                // image already stored locally
                if (key.equals(CobrandingConfigUtil.WORKSPACES_BRANDED_LOGO)) {
                    // update logo view
                    configureBrandedWorkspaceLogoImageView();
                }
            } else {
                // image missing locally: download it
                CobrandingAssetType cobrandingAssetType = null;
                // For any key other than the two known ones, targetedFileName and
                // cobrandingAssetType stay null and are passed on unchanged.
                if (key.equals(CobrandingConfigUtil.WORKSPACES_BRANDED_LOGO)) {
                    targetedFileName = cobrandingConfigResource.getWorkspacesBrandedLogo();
                    cobrandingAssetType = CobrandingAssetType.WORKSPACES_BRANDED_LOGO;
                } else if (key.equals(CobrandingConfigUtil.WORKSPACES_LOGO)) {
                    targetedFileName = cobrandingConfigResource.getWorkspacesLogo();
                    cobrandingAssetType = CobrandingAssetType.WORKSPACES_LOGO;
                }
                if (cobrandingConfigResource != null) {
                    // The downloaded image returns through onLoadImageResponse, which saves it
                    // under this asset type.
                    CobrandingTargetedResource cobrandingTargetedResource = new CobrandingTargetedResource(mCobrandingFileUtil.buildCobrandingResourceUrl(targetedFileName), cobrandingAssetType);
                    mWorkspacesNetworkManager.startDownloadImage(cobrandingTargetedResource);
                }

            }
            // set legal banner
            setLegalBannerText(cobrandingConfigResource);
        }

    }

    /**
     * this is for updating cobranding assets upon successful registration
     */
    public void updateCobrandingAssetsAfterRegistration(Context context) {
        // delete all old cobranding assets before downloading the new config file
        cleanUpCobrandingAsset();
        // The new config then drives fresh image downloads through onLoadJsonFileResponse.
        mWorkspacesNetworkManager.startDownloadConfigJsonFile(mCobrandingFileUtil.buildCobrandingResourceUrl(CobrandingConfigUtil.CONFIG_FILE_NAME));
    }

    /**
     * read from configuration json file and resets new trouble shooting strings
     * we need context to retrieve default string from strings.xml
     */
    public SpannableString buildTroubleShootingTips(Context context) {
        // automatically return back to default message
        SpannableString customTroubleShootingMessage = null;
        // default message for no registrations: uses from strings.xml
        // It has to be followed by this parameter signature due to the parameters inside
        String defaultMessage = context.getString(R.string.trouble_shoot_tip_custom, CobrandingConfigUtil.DEFAULT_BRAND_NAME, "http://clients.amazonworkspaces.com");
        // Starting from the default brand name and link means a linkified message is returned even
        // when no config is stored.
        SpannableString defaultMessageSpanned = new SpannableString(defaultMessage);
        // Linkify.ALL turns recognisable addresses and numbers, such as web links, into clickable
        // spans.
        Linkify.addLinks(defaultMessageSpanned, Linkify.ALL);
        customTroubleShootingMessage = defaultMessageSpanned;

        // Any failure while reading or parsing is logged and the default kept, because
        // customTroubleShootingMessage is replaced only after the custom text is fully built.
        if (mCobrandingFileUtil.isFileAvailableInInternalStorage(CobrandingConfigUtil.CONFIG_FILE)) {
            // update values based on customTroubleShootingMessage
            try {
                String json = mCobrandingFileUtil.readConfigFileFromInternalStorage(CobrandingConfigUtil.CONFIG_FILE);
                CobrandingConfigResource cobrandingConfigResource = CobrandingConfigResource.parse(json);
                if (cobrandingConfigResource != null) {
                    String brandName = cobrandingConfigResource.getBrandName();
                    String clientDownloadLink = cobrandingConfigResource.getClientDownloadLink();
                    // Fills the same format string with the config's brand name and client
                    // download link in place of the defaults.
                    String newMessage = context.getString(R.string.trouble_shoot_tip_custom, brandName, clientDownloadLink);
                    SpannableString spannableMessage = new SpannableString(newMessage);
                    Linkify.addLinks(spannableMessage, Linkify.ALL);
                    customTroubleShootingMessage = spannableMessage;
                }
            } catch (Exception ex) {
                Log.e(TAG, "Exception occurred when setting custom trouble shooting message", ex);
            }
        }
        return customTroubleShootingMessage;
    }
}
