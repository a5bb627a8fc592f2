/*
 * Looks up three setIcon overloads of android.view.PointerIcon by reflection, once, in the
 * constructor, and records whether all of them were found. The setter methods later invoke the
 * cached Method objects, always passing 3 as the first argument and the caller's icon id,
 * drawable, or drawable plus hot spot after it. isSupported reports only that lookup result. Any
 * exception thrown during an invoke is printed and dropped, so callers get no signal of failure.
 */
package com.samsung.android.sdk.hci;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * set support mouse icon and manage custom mouse icon
 *
 */
final class ShciMouseIcon {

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
	 * The loaded class object. It is also passed as the receiver to every invoke below.
	 */
	private Class<?> PointerIcon;
	private Method setIcon1;
	private Method setIcon2;
	private Method setIcon2HotSpotPoint;
	
	/**
	 * Starts true and is cleared only when a lookup in initShciMouseIcon throws.
	 */
	private boolean isMouseIconFeature = true;
	
	/*
	 * constructor for class including get methods to read mouseicon functions
	*/
	protected ShciMouseIcon(){
			initShciMouseIcon();
	}
	
	private void initShciMouseIcon() {

		try {
			if(Shci.DEBUG_SHCI){
				Log.d(Shci.DEBUG_TAG, "hci:initShciMouseIcon");
			}
			
			// A missing class, or any one of the three overloads, sets the flag false. Overloads
			// found before the failure stay assigned, but the feature is still reported
			// unsupported.
			PointerIcon = Class.forName("android.view.PointerIcon");
			
			setIcon1 =	PointerIcon.getMethod("setIcon", new Class[]{ int.class , int.class});
			setIcon2 =	PointerIcon.getMethod("setIcon", new Class[]{ int.class , Drawable.class});
			setIcon2HotSpotPoint =	PointerIcon.getMethod("setIcon", new Class[]{ int.class , Drawable.class, Point.class});

		} catch (ClassNotFoundException e) {
			isMouseIconFeature = false;
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			isMouseIconFeature = false;
			e.printStackTrace();
		} 

	}

	protected boolean isSupported() {
		if(Shci.DEBUG_SHCI){
			Log.d(Shci.DEBUG_TAG, "hci:isSupported isMouseIconFeature " + isMouseIconFeature);
		}
		return isMouseIconFeature;
	}

	protected void setMouseIcon(int iconType) {
		
		try {
			// If the lookup failed, setIcon1 may be null; the resulting exception is caught by the
			// broad catch and only printed.
			setIcon1.invoke( PointerIcon, 3 , iconType );
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	protected void setMouseCustomIcon(Drawable customIcon) {
		// A null drawable is skipped silently here, though ShciManager already rejects it before
		// calling.
		if( customIcon!= null) {
			try {
				setIcon2.invoke( PointerIcon, 3 ,customIcon );
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}

	protected void setMouseCustomIcon(Drawable customIcon, Point hotSpotPoint) {
		if( customIcon!= null && hotSpotPoint!=null ) {
			try {
				setIcon2HotSpotPoint.invoke( PointerIcon, 3 ,customIcon, hotSpotPoint );
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}

}
