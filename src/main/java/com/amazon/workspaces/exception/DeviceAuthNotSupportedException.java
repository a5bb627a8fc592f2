package com.amazon.workspaces.exception;

/**
 * We throw this exception when certificate management
 * is not supported on device
 */
public class DeviceAuthNotSupportedException extends Exception {
}
