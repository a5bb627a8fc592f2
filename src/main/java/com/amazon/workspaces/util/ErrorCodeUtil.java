/*
 * Error code strings and two fixed English messages shown to the user when launching a WorkSpace
 * or registration fails.
 */
package com.amazon.workspaces.util;

public class ErrorCodeUtil {

	/**
	 * Every code is an uppercase letter prefix followed by three digits.
	 */
	public static final String errorHello = "HEL001";
	public static final String errorGetDesktopList = "DL001";
	public static final String errorRegistration = "REG001";
	public static final String errorAuthentication = "NS008";
	public static final String emptyAuthCode = "SS006";
	public static final String errorAllocationRescource = "AR001";
	public static final String errorSessionProvision = "SP001";
    
    public static final String errorMessageShownToUser = "An error occurred while launching your WorkSpace. Please try again.";    

    public static final String registrationFailed = "Registration failed, please try again.";
}
