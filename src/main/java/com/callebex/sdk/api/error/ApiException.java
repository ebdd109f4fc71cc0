package com.callebex.sdk.api.error;

import com.callebex.sdk.service.api.enumerator.ApiCode;

/**
 * The type Api exception.
 */
public final class ApiException extends Exception {

	public ApiCode code = ApiCode.UNKNOWN_ERROR;

	/**
	 * Instantiates a new Api exception.
	 *
	 * @param message the message
	 * @param code    the code
	 */
	public ApiException(final String message, final ApiCode code) {
		super(message);
		// The UNKNOWN_ERROR default is replaced here, so a null code passed in is stored and
		// returned as null.
		this.code = code;
	}

	/**
	 * Gets code.
	 *
	 * @return the code
	 */
	public final ApiCode getCode() {
		return code;
	}
}
