package com.amazon.workspaces.exception;

/**
 * NoWorkspacesErrorException is raise when there is no workspace
 * available for the user
 */
public class NoWorkspaceErrorException extends Exception {
}
