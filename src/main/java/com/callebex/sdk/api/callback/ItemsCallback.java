/*
 * Delivers the KeyAccess list from a KeyListResponse payload to onItems after ApiHandler has
 * accepted the envelope; unlike the single-key callbacks, a missing payload is treated as an empty
 * list, not an error.
 */
package com.callebex.sdk.api.callback;

import com.callebex.sdk.api.dto.KeyAccess;
import com.callebex.sdk.api.response.KeyListResponse;
import com.callebex.sdk.api.error.ApiException;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The type Items callback.
 *
 * @param <E> the type parameter
 */
public abstract class ItemsCallback<E> extends ApiHandler<KeyListResponse, E> {

	@Override
	public void onResponse(Call<E> call, Response<E> response) {
		super.onResponse(call, response);
	}

	@Override
	public void onFailure(Call<E> call, Throwable t) {
		super.onFailure(call, t);
	}

	/**
	 * On items.
	 *
	 * @param items the items
	 */
	public abstract void onItems(List<KeyAccess> items);

	@Override
	public final void onSuccess(KeyListResponse response) throws ApiException {

		// A null payload and a null key list are both replaced before the call, so neither reaches
		// onError.
		if (response == null) {
			response = new KeyListResponse();
		}

		if (response.getKeys() == null) {
			response.setKeys(new ArrayList());
		}

		onItems(response.getKeys());
	}
}
