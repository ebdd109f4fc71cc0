/*
 * Passes the KeyAccess from an AccessKeyResponse payload to onResult once ApiHandler has accepted
 * the envelope and a NO_ERROR code.
 */
package com.callebex.sdk.api.callback;

import com.callebex.sdk.api.dto.KeyAccess;
import com.callebex.sdk.api.response.AccessKeyResponse;
import com.callebex.sdk.api.error.ApiException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The type Result callback.
 *
 * @param <E> the type parameter
 */
public abstract class ResultCallback<E> extends ApiHandler<AccessKeyResponse, E> {

	@Override
	public void onResponse(Call<E> call, Response<E> response) {
		super.onResponse(call, response);
	}

	@Override
	public void onFailure(Call<E> call, Throwable t) {
		super.onFailure(call, t);

	}

	/**
	 * On result.
	 *
	 * @param key the key
	 */
	public abstract void onResult(KeyAccess key);

	@Override
	public final void onSuccess(AccessKeyResponse response) throws ApiException {

		// A null payload is replaced by a fresh AccessKeyResponse instead of raising ApiException,
		// and getKey is passed on unchecked, so onResult gets whatever that fresh instance holds.
		if (response == null) {
			response = new AccessKeyResponse();
		}

		onResult(response.getKey());
	}
}
