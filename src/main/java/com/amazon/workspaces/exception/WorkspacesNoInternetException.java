package com.amazon.workspaces.exception;

/**
 * NoInternetException is raise when internet connectivity is not available.
 */
public class WorkspacesNoInternetException extends Exception {
}
