package com.callebex.sdk.api.callback;

import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The type Long callback.
 */
public abstract class LongCallback implements Callback<Long> {


	/**
	 * On long.
	 *
	 * @param aLong the long value
	 */
	public abstract void onLong(Long aLong);

	/**
	 * On error.
	 *
	 * @param statusCode the status code
	 * @param apiCode    the api code
	 */
	public abstract void onError(HttpStatus statusCode, ApiCode apiCode);

	/**
	 * Unlike ApiHandler, an unmatched or null failure maps to HTTP_UNDEFINED, and an
	 * InterruptedIOException cause is not treated as a timeout. apiCode is always UNKNOWN_ERROR.
	 */
	@Override
	public void onFailure(Call<Long> call, Throwable t) {
		final HttpStatus httpStatus;
		final ApiCode apiCode = ApiCode.UNKNOWN_ERROR;

		if (t != null) {

			if (t instanceof SocketTimeoutException || t.getCause() instanceof SocketTimeoutException) {
				httpStatus = HttpStatus.HTTP_CLIENT_TIMEOUT;
			} else if (t.getCause() instanceof ConnectException) {
				httpStatus = HttpStatus.HTTP_CONNECTION_FAILED;
			} else if (t.getCause() instanceof UnknownHostException) {
				httpStatus = HttpStatus.HTTP_CONNECTION_FAILED;
			} else {
				httpStatus = HttpStatus.HTTP_UNDEFINED;
			}
		} else {
			httpStatus = HttpStatus.HTTP_UNDEFINED;
		}

		onError(httpStatus, apiCode);
	}

	@Override
	public void onResponse(Call<Long> call, Response<Long> response) {
		// There is no envelope check and no time sync. A non-2xx reply goes to onError;
		// otherwise the body goes straight through.
		if (!response.isSuccessful()) {
			onError(HttpStatus.HTTP_UNDEFINED, ApiCode.UNKNOWN_ERROR);
			return;
		}
		onLong(response.body());
	}
}
