package com.callebex.sdk.service.core.exception;

/**
 * Thrown by the service when a call is made before the SDK is authenticated.
 */
public class CoreException extends RuntimeException {
    public CoreException(String message) {
        super(message);
    }
}
