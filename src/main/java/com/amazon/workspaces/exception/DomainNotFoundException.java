package com.amazon.workspaces.exception;

/**
 * We throw this exception when getRegistration request throws DomainNotFoundException
 */
public class DomainNotFoundException extends Exception {
}
