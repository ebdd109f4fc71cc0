/*
 * Passes the token string from a KeyCredentialsResponse payload to onString once ApiHandler has
 * accepted the envelope and a NO_ERROR code.
 */
package com.callebex.sdk.api.callback;

import com.callebex.sdk.api.response.KeyCredentialsResponse;
import com.callebex.sdk.api.error.ApiException;
import com.callebex.sdk.service.api.enumerator.ApiCode;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The type String callback.
 *
 * @param <E> the type parameter
 */
public abstract class StringCallback<E> extends ApiHandler<KeyCredentialsResponse, E> {

	@Override
	public void onResponse(Call<E> call, Response<E> response) {
		super.onResponse(call, response);
	}

	@Override
	public void onFailure(Call<E> call, Throwable t) {
		super.onFailure(call, t);
	}

	/**
	 * On string.
	 *
	 * @param response the response
	 */
	public abstract void onString(String response);

	@Override
	public final void onSuccess(KeyCredentialsResponse response) throws ApiException {

		// Only the payload is checked: a null one becomes onError(HTTP_OK, ERROR_SDK_NULL_OBJECT)
		// through ApiHandler, while getToken is handed to onString unchecked.
		if (response == null) {
			throw new ApiException("Return object is null", ApiCode.ERROR_SDK_NULL_OBJECT);
		}

		onString(response.getToken());

	}
}
