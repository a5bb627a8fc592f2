/*
 * Reports and changes the system key bypass state of a component through a
 * WindowServiceReflectionMethodBuilder created in the constructor. Support depends only on whether
 * the requestMetaKeyEvent lookup succeeded, or on an exception during setup. Queries and changes
 * skip a null component, and print any exception rather than rethrow it.
 */
package com.samsung.android.sdk.hci;

import android.content.ComponentName;
import android.util.Log;

/**
 * 
 *Help to bypass/not bypass systemkeys and set support
 *
 */
final class ShciSystemKey{

	private boolean isSystemKeyFeature = true;
	
	private WindowServiceReflectionMethodBuilder WindowServiceR; 
	
	/*
	 * constructor for class including get methods to read systemkey functions
	 */
	protected ShciSystemKey(){
			initShciSystemKey();
	}
	
	private void initShciSystemKey() {

		try {
			if(Shci.DEBUG_SHCI){
				Log.d(Shci.DEBUG_TAG, "hci:initShciSystemKey");
			}
			WindowServiceR = new WindowServiceReflectionMethodBuilder();
		
			// Its boolean result is not checked, so a missing query method leaves the feature
			// reported as supported.
			WindowServiceR.initIsMetaKeyEventRequestedMethod();
			if(!WindowServiceR.initRequestMetaKeyEventMethod()){
				isSystemKeyFeature = false;
			}

		} catch (Exception e) {
			isSystemKeyFeature = false;
			e.printStackTrace();
		} 

	}

	protected boolean isSupported() {
		if(Shci.DEBUG_SHCI){
			Log.d(Shci.DEBUG_TAG, "hci:isSupported isSystemKeyFeature " + isSystemKeyFeature);
		}
		return isSystemKeyFeature;
	}

	protected boolean isSystemKeyBypassed(ComponentName cn) {

		boolean isBypassed = false;
		
		try{

			if(cn != null)
			{
				if(Shci.DEBUG_SHCI){
					Log.d(Shci.DEBUG_TAG, "hci:isSystemKeyBypassed " + cn);
				}
			}
			
			if(cn!=null){
				// Gives false for a null component or when the reflective call fails.
				isBypassed = WindowServiceR.invokeIsMetaKeyEventRequestedMethod(cn);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return isBypassed;
	}


	protected void setSystemKeyBypass(ComponentName cn, boolean set ){
		try{

			if(cn != null)
			{

				if(Shci.DEBUG_SHCI){
					Log.d(Shci.DEBUG_TAG, "hci:setSystemKeyBypass " + set +", " + cn);
				}
			}
			
			if(cn!=null){
				WindowServiceR.invokeRequestMetaKeyEventMethod(cn,set);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 

	}

}
