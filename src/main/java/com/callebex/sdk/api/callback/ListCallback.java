/*
 * Passes the vehicle list and the getUsedVehicles id list from a VehicleListResponse payload to
 * onList once ApiHandler has accepted the envelope and a NO_ERROR code.
 */
package com.callebex.sdk.api.callback;

import com.callebex.sdk.api.dto.Vehicle2;
import com.callebex.sdk.api.response.VehicleListResponse;
import com.callebex.sdk.api.error.ApiException;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The type List callback.
 *
 * @param <E> the type parameter
 */
public abstract class ListCallback<E> extends ApiHandler<VehicleListResponse, E> {

	@Override
	public void onResponse(Call<E> call, Response<E> response) {
		super.onResponse(call, response);
	}

	@Override
	public void onFailure(Call<E> call, Throwable t) {
		super.onFailure(call, t);
	}

	/**
	 * On list.
	 *
	 * @param vehicles the vehicles
	 * @param keys     the keys
	 */
	public abstract void onList(List<Vehicle2> vehicles, List<Long> keys);

	@Override
	public final void onSuccess(VehicleListResponse response) throws ApiException {
		// When the payload or its vehicle list is null, both arguments become new empty lists and
		// nothing goes to onError; otherwise getUsedVehicles is passed through as returned.
		if (response == null || response.getVehicles() == null) {
			onList(new ArrayList<>(), new ArrayList<>());
			return;
		}

		onList(response.getVehicles(), response.getUsedVehicles());
	}
}
