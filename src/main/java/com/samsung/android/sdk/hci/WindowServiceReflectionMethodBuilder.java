/*
 * Reaches the window manager service through reflection. The constructor fetches the window binder
 * from ServiceManager.getService("window"), loads the interface class named by the binder's
 * descriptor, and turns the binder into a proxy object through asInterface. The two init methods
 * then look up requestMetaKeyEvent and isMetaKeyEventRequested on that interface class and must
 * run before the matching invoke methods. Each failure is printed and leaves its field null rather
 * than throwing.
 */
package com.samsung.android.sdk.hci;

import android.content.ComponentName;
import android.os.IBinder;

import java.lang.reflect.Method;

/**
 * 
 * set support methods for bypass system keys
 *
 */
final class WindowServiceReflectionMethodBuilder {
	
	private IBinder windowBinder;
	private Class<?> windowService;
	private Object windowObject;
	private Method requestMetaKeyEvent;
	private Method isMetaKeyEventRequested;
	
	/*
	 * constructor for class including get methods to read windowservice functions
	 */
	protected WindowServiceReflectionMethodBuilder(){
		initWindowService();
	}

	private IBinder getWindowService(){
		IBinder windowBinder = null;
		
		try {
			Class<?> serviceCls = Class.forName("android.os.ServiceManager");
			Method getServiceMethod = serviceCls.getMethod("getService", String.class);
			windowBinder = (IBinder) getServiceMethod.invoke(serviceCls, "window");
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return windowBinder;
	}
	
	private void initWindowService(){
		try {
			windowBinder = getWindowService();
			// A null binder makes this throw. The catch leaves windowService null, so both init
			// methods later fail and return false.
			windowService = Class.forName(windowBinder.getInterfaceDescriptor());

			// Takes the first public member class as the one declaring asInterface, which is
			// invoked with a null receiver as a static method.
			Class<?> windowClass = windowService.getClasses()[0];
			Method asInterface = windowClass.getMethod("asInterface", IBinder.class);
			windowObject = asInterface.invoke(null,windowBinder);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	protected boolean initRequestMetaKeyEventMethod(){

		boolean isSuccess = true;
		try{
			requestMetaKeyEvent = windowService.getMethod("requestMetaKeyEvent",new Class[]{ComponentName.class,boolean.class});
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		} 

		return isSuccess;
	}
	
	protected boolean initIsMetaKeyEventRequestedMethod(){

		boolean isSuccess = true;
		try{
			isMetaKeyEventRequested = windowService.getMethod("isMetaKeyEventRequested",new Class[]{ComponentName.class});
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		} 

		return isSuccess;

	}
	
	protected void invokeRequestMetaKeyEventMethod(ComponentName cn, boolean request){
		try {
			requestMetaKeyEvent.invoke(windowObject,cn , request);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	protected boolean invokeIsMetaKeyEventRequestedMethod(ComponentName cn){
		boolean isBypassed = false;
		try{
			
			Boolean bypass = (Boolean) isMetaKeyEventRequested.invoke(windowObject,cn);
			// Unboxing a null result throws; the catch then leaves isBypassed false.
			isBypassed = bypass;
		}catch (Exception e) {
			e.printStackTrace();
		} 

		return isBypassed;
	}

}
