package com.amazon.workspaces.exception;

/**
 * WorkspacesProxyErrorException is thrown when WSP was unable to establish a proxy connection through THAEMP
 */
public class WorkspacesProxyErrorException extends Exception {
}
