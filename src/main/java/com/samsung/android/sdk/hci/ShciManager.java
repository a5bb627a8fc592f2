/*
 * Keeps one shared ShciManager that checks the app's arguments and then hands each call to its
 * ShciMouseIcon or ShciSystemKey helper. createInstance stores the context in a static field and
 * builds the instance on its first call only; getInstance returns that instance, or null if
 * createInstance has not run yet. Mouse icon calls check the icon id range or null drawables
 * before forwarding. System key calls first require that the component belongs to the calling
 * app's own package and resolves to a declared activity.
 */
package com.samsung.android.sdk.hci;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;

/**
 * 
 *manage ShciMouseIcon and ShciSystemKey 
 *
 */
public class ShciManager {

	/**
	 * Icon ids run without gaps from 0x64 (100) to 0x7D (125), and setMouseIcon accepts exactly
	 * that span, so any new id must keep the span contiguous or the range check must change.
	 * ShciMouseIcon repeats the same values.
	 */
	public static final int MOUSEICON_CUSTOM   = 0x64;
	public static final int MOUSEICON_DEFAULT  = 0x65;
	public static final int MOUSEICON_CURSOR   = 0x66;
	public static final int MOUSEICON_SPLIT_01 = 0x67;
	public static final int MOUSEICON_SPLIT_02 = 0x68;
	public static final int MOUSEICON_MOVE     = 0x69;
	public static final int MOUSEICON_RESIZE_01 = 0x6A;
	public static final int MOUSEICON_RESIZE_02 = 0x6B;
	public static final int MOUSEICON_RESIZE_03 = 0x6C;
	public static final int MOUSEICON_RESIZE_04 = 0x6D;
	public static final int MOUSEICON_MORE     = 0x6E;
	public static final int MOUSEICON_POINTER_01 = 0x6F;
	public static final int MOUSEICON_POINTER_02 = 0x70;
	public static final int MOUSEICON_POINTER_03 = 0x71;
	public static final int MOUSEICON_POINTER_04 = 0x72;
	public static final int MOUSEICON_POINTER_05 = 0x73;
	public static final int MOUSEICON_POINTER_06 = 0x74;
	public static final int MOUSEICON_POINTER_07 = 0x75;
	public static final int MOUSEICON_POINTER_08 = 0x76;
	public static final int MOUSEICON_TRANSPARENT = 0x77;
	public static final int MOUSEICON_DRAWING = 0x78;
	public static final int MOUSEICON_DEFAULT_KNOX_DESKTOP = 0x79;

	public static final int MOUSEICON_RESIZE_01_KNOX_DESKTOP = 0x7A;
	public static final int MOUSEICON_RESIZE_02_KNOX_DESKTOP = 0x7B;
	public static final int MOUSEICON_RESIZE_03_KNOX_DESKTOP = 0x7C;
	public static final int MOUSEICON_RESIZE_04_KNOX_DESKTOP = 0x7D;

	/**
	 * The single shared instance, written only by createInstance and read by getInstance.
	 */
	protected static ShciManager mShciManager = null;
	/**
	 * Replaced on every createInstance call. The system key methods use it for the package name
	 * and the PackageManager.
	 */
	protected static Context mContext = null;
	
	protected ShciMouseIcon mShciMouseIcon = null;
	protected ShciSystemKey mShciSystemKey = null;
	
	/**
	 * constructor for class including create new classes, used after hci is initialized 
	 */
	protected ShciManager(){
		// Each helper runs its reflection lookups here. Shci.initialize also builds its own pair
		// for the support check, so on first initialization the lookups run twice.
		mShciMouseIcon = new ShciMouseIcon();
		mShciSystemKey = new ShciSystemKey();
	}
	
	/**
	 * Must run before getInstance. A second call swaps in the new context but keeps the first
	 * instance and its helpers.
	 */
	protected static void createInstance(Context context){
		mContext = context;

		if(Shci.DEBUG_SHCI){
			Log.d(Shci.DEBUG_TAG, "hci:create ShciManager");
		}

		if(mShciManager == null){
			mShciManager = new ShciManager();
		}
			
	}
	
	protected static ShciManager getInstance(){
		if(Shci.DEBUG_SHCI){
			Log.d(Shci.DEBUG_TAG, "hci:get ShciManager");
		}
		return mShciManager;
	}
	
	/**
	 * set support mouse icon
	 * @param int iconType
	 * @throws IllegalArgumentException 
	 */
	public void setMouseIcon(int iconType){

		// Bounds are the lowest and highest ids above. For example, 0x63 (99) and 0x7E (126) are
		// rejected, while 0x7D (125) passes.
		if( iconType < MOUSEICON_CUSTOM || iconType > MOUSEICON_RESIZE_04_KNOX_DESKTOP) {
			throw new IllegalArgumentException("hci:setMouseIcon iconType is not valid");
		}
		// Reflection failures inside the helper are printed and swallowed, so a valid id never
		// produces an exception here.
		mShciMouseIcon.setMouseIcon(iconType);
		
	}

	/**
	 * set custom mouse icon(icon = animation or drawable picture)
	 * @param Drawable customIcon
	 * @throws IllegalArgumentException 
	 */
	public void setMouseCustomIcon(Drawable customIcon){
		if( customIcon == null) {
			throw new IllegalArgumentException("hci:setMouseCustomIcon customIcon is null");
		}
		mShciMouseIcon.setMouseCustomIcon(customIcon);
			
	}
	
	/**
	 * set custom mouse icon(icon = animation or drawable picture)
	 * @param Drawable customIcon , Point hotSpotPoint
	 * @throws IllegalArgumentException 
	 */
    public void setMouseCustomIcon(Drawable customIcon, Point hotSpotPoint) {
		if( customIcon == null || hotSpotPoint == null) {
			throw new IllegalArgumentException("hci:setMouseCustomIcon customIcon, hotSpotPoint is null");
		}
		mShciMouseIcon.setMouseCustomIcon( customIcon, hotSpotPoint );
	}
    
	/**
	 * check whether given ComponentName was bypassed or not
	 * @param ComponentName cn
	 * @return boolean isBypassed
	 * @throws IllegalArgumentException 
	 * @throws NameNotFoundException 
	 */
	public boolean isSystemKeyBypassed( ComponentName cn ) throws PackageManager.NameNotFoundException {

		if( mContext == null) {
			throw new IllegalArgumentException("hci:isSystemKeyBypassed context is null.");
		}
		if( cn == null) {
			throw new IllegalArgumentException("hci:isSystemKeyBypassed cn is null");
		}
		// The component must come from the calling app itself. For example, with context package
		// a.b and cn package a.c, this throws before any window service call.
		if( !mContext.getPackageName().equals( cn.getPackageName() ) )  {
			throw new IllegalArgumentException("hci:isSystemKeyBypassed PackageName is mismatching " + cn.getPackageName() );
		}
		try {
			// The result is ignored; the call only proves cn is a declared activity. The original
			// exception is replaced by one with an hci message.
			mContext.getPackageManager().getActivityInfo( cn, 0 );
		} catch (PackageManager.NameNotFoundException e) {
			throw new PackageManager.NameNotFoundException("hci:isSystemKeyBypassed NameNotFoundException");
		}
		
		boolean isBypassed = false;

		// This is false both when the component is not bypassed and when the reflective call
		// fails.
		isBypassed = mShciSystemKey.isSystemKeyBypassed( cn );

		return isBypassed;
	}

	/**
	 * set given ComponentName show permission for system key
	 * @param ComponentName cn,boolean set
	 * @throws IllegalArgumentException 
	 * @throws NameNotFoundException 
	 */
	public void setSystemKeyBypass( ComponentName cn , boolean set) throws PackageManager.NameNotFoundException {

		if( mContext == null) {
			throw new IllegalArgumentException("hci:setSystemKeyBypass context is null.");
		}
		if( cn == null) {
			throw new IllegalArgumentException("hci:setSystemKeyBypass cn is null");
		}
		// Same ownership and activity checks as isSystemKeyBypassed, so both methods reject the
		// same components.
		if( !mContext.getPackageName().equals( cn.getPackageName() ) )  {
			throw new IllegalArgumentException("hci:setSystemKeyBypass PackageName is mismatching " + cn.getPackageName() );
		}
		try {
			mContext.getPackageManager().getActivityInfo( cn, 0 );
		} catch (PackageManager.NameNotFoundException e) {
			throw new PackageManager.NameNotFoundException("hci:setSystemKeyBypass NameNotFoundException");
		}
		
		// Any failure in the window service call is printed and dropped, so the caller cannot tell
		// whether the change took effect.
		mShciSystemKey.setSystemKeyBypass( cn , set);

	}

}
