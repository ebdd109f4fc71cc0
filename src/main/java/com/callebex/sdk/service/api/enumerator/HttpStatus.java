package com.callebex.sdk.service.api.enumerator;

/**
 * Transport outcome of a call to the key server, given with the ApiCode of a failure.
 */
public enum HttpStatus {
    HTTP_OK,
    HTTP_NO_NETWORK,
    HTTP_CLIENT_TIMEOUT,
    HTTP_CONNECTION_FAILED,
    HTTP_UNDEFINED
}
