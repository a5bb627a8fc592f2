package com.amazon.workspaces.exception;

/**
 * Proxy403ErrorException is raise when Proxy returned a 403 error code
 */
public class WorkspacesProxy403ErrorException extends Exception {
}
