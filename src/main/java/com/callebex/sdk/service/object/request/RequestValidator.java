package com.callebex.sdk.service.object.request;

/**
 * Implemented by the request builders: whether the request they build may be sent.
 */
interface RequestValidator {
    boolean isValid();
}
