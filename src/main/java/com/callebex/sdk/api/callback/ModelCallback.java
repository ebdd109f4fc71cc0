/*
 * Unwraps the single KeyAccess from a KeyContainerResponse payload once ApiHandler has accepted
 * the envelope and a NO_ERROR code, and passes it to onModel.
 */
package com.callebex.sdk.api.callback;

import com.callebex.sdk.api.dto.KeyAccess;
import com.callebex.sdk.api.response.KeyContainerResponse;
import com.callebex.sdk.api.error.ApiException;
import com.callebex.sdk.service.api.enumerator.ApiCode;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The type Model callback.
 *
 * @param <E> the type parameter
 */
public abstract class ModelCallback<E> extends ApiHandler<KeyContainerResponse, E> {

	@Override
	public void onResponse(Call<E> call, Response<E> response) {
		super.onResponse(call, response);
	}

	@Override
	public void onFailure(Call<E> call, Throwable t) {
		super.onFailure(call, t);
	}

	/**
	 * On model.
	 *
	 * @param model the model
	 */
	public abstract void onModel(KeyAccess model);

	/**
	 * Final, so subclasses implement only onModel and cannot skip the check.
	 */
	@Override
	public final void onSuccess(KeyContainerResponse response) throws ApiException {

		// A missing payload or key is thrown as ApiException, which ApiHandler catches and reports
		// as onError(HTTP_OK, ERROR_SDK_NULL_OBJECT).
		if (response == null || response.getKey() == null) {
			throw new ApiException("Return object is null", ApiCode.ERROR_SDK_NULL_OBJECT);
		}

		onModel(response.getKey());
	}
}
