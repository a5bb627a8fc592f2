package com.samsung.android.sdk.hci;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.samsung.android.sdk.SsdkInterface;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.SsdkVendorCheck;

/**
 * 
 *Help to set active mouse icon and manage
 *
 */
public class Shci implements SsdkInterface{
	protected static final String DEBUG_TAG = "Shci";
	
	static final boolean DEBUG_SHCI = true;
	static final boolean DEBUG_SHCI_DETAIL = false;
	
	/**
	 * Packed as major in bits 24-31, minor in bits 16-23 and patch in bits 0-15; getVersionName()
	 * reads 0x01000000 as "1.0.0".
	 */
	protected static final int SDK_VERSION = 0x01000000;
	protected static final int SDK_VERSIONCODE = 1;
	
	private Context mContext;

	protected ShciManager mShciManager = null;

	/**
	 * These are the only type values isFeatureEnabled() accepts; any other value throws
	 * IllegalArgumentException.
	 */
	public static final int MOUSE_ICON = 0x00;
	public static final int SYSTEM_KEY = 0x01;
	
	/**
	 * constructor for class
	 */
	public Shci(){
		
	}

	/**
	 * initialize hci
	 * @param Context context
	 * @throws IllegalArgumentException 
	 */
	@Override
	public void initialize(Context context) throws SsdkUnsupportedException{
		
		mContext = context;
		
		if(DEBUG_SHCI){
			Log.d(DEBUG_TAG, "hci:-------------------- " + "initialize start" + " --------------------");
		}
			
		if(context == null){
			throw new IllegalArgumentException("hci:context is null.");
		}
		
		if(  SsdkVendorCheck.isSamsungDevice() == false) {
			throw new SsdkUnsupportedException("hci:This is not Samsung device.",SsdkUnsupportedException.VENDOR_NOT_SUPPORTED);
		}
		
		// These probe instances only decide whether initialization goes on; the manager builds its
		// own pair in its constructor.
		ShciMouseIcon mShciMouseIcon;
		ShciSystemKey mShciSystemKey;
		mShciMouseIcon = new ShciMouseIcon();
		mShciSystemKey = new ShciSystemKey();
		
		// Initialization fails only when neither feature is available. If just one is missing it
		// still succeeds, and isFeatureEnabled() reports each feature.
		if( mShciMouseIcon.isSupported() == false && mShciSystemKey.isSupported() == false) {
			throw new SsdkUnsupportedException("hci:This device does not support hci.",SsdkUnsupportedException.DEVICE_NOT_SUPPORTED);
		}
		
		// The manager is a process-wide singleton, so a second Shci shares the instance made by
		// the first.
		ShciManager.createInstance(mContext);
		mShciManager = ShciManager.getInstance();
		
		if(DEBUG_SHCI){
			Log.d(DEBUG_TAG, "hci:-------------------- " + "initialize finish" + " --------------------");
		}
		
	}
	

	/**
	 * check device or devicemodel feature support
	 * @param int type
	 * @return boolean isEnabled
	 * @throws IllegalStateException 
	 * @throws IllegalArgumentException 
	 */
	@Override
	public boolean isFeatureEnabled(int type){
		boolean isEnabled = false;
		
		// mContext is assigned at the start of initialize(), so the manager is checked too: it is
		// null when initialize() was never made or did not finish.
		if(mContext == null || mShciManager == null){
			throw new IllegalStateException("hci:initialize() is not Called first.");
		}
		
		switch(type){
		
		case MOUSE_ICON:
			if(mShciManager.mShciMouseIcon == null){
				throw new IllegalStateException("hci:initialize() is not Called first.");
			}
			isEnabled = mShciManager.mShciMouseIcon.isSupported();
			break;
			
		case SYSTEM_KEY:
			if( mShciManager.mShciSystemKey == null) {
				throw new IllegalStateException("hci:initialize() is not Called first.");
			}
			isEnabled = mShciManager.mShciSystemKey.isSupported();
			break;
			
		default:
			throw new IllegalArgumentException("hci:Unknown type is given : "+type);
		}
		
		return isEnabled;
	}

	/**
	 * Gets the ShciManager instance
	 * @return ShciManager object
	 */
	public ShciManager getShciManager(){
		return mShciManager;
	}

	/**
	 * Gets the current SDK Versioncode
	 * @return Versioncode
	 */
	@Override
	public int getVersionCode() {
		return SDK_VERSIONCODE;
	}

	/**
	 * Gets the current SDK Versionname
	 * @return Versionname
	 */
	@Override
	public String getVersionName() {
		
		// Example: 0x01000000 >> 24 is 1, (>> 16) & 0xff is 0 and & 0xffff is 0, giving "1.0.0".
		@SuppressLint("DefaultLocale")
		String versionName = String.format("%d.%d.%d", 
                SDK_VERSION >> 24
                , (SDK_VERSION >> 16) & 0xff
                , SDK_VERSION & 0xffff);

		return versionName;
	}
}
