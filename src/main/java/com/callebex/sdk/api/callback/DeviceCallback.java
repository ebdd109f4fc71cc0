/*
 * Unwraps the single KeyAccess from a KeyHolderResponse payload once ApiHandler has accepted the
 * envelope and a NO_ERROR code, and hands it to onDevice; failures still arrive through onError.
 */
package com.callebex.sdk.api.callback;

import com.callebex.sdk.api.dto.KeyAccess;
import com.callebex.sdk.api.response.KeyHolderResponse;
import com.callebex.sdk.api.error.ApiException;
import com.callebex.sdk.service.api.enumerator.ApiCode;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The type Device callback.
 *
 * @param <E> the type parameter
 */
public abstract class DeviceCallback<E> extends ApiHandler<KeyHolderResponse, E> {


    @Override
    public void onResponse(Call<E> call, Response<E> response) {
        super.onResponse(call, response);
    }

    @Override
    public void onFailure(Call<E> call, Throwable t) {
        super.onFailure(call, t);

    }

    /**
     * On device.
     *
     * @param device the device
     */
    public abstract void onDevice(KeyAccess device);

    /**
     * Final, so subclasses implement only onDevice and cannot skip the null check below.
     */
    @Override
    public final void onSuccess(KeyHolderResponse response) throws ApiException {

        // Thrown rather than reported directly, so ApiHandler's catch turns it into
        // onError(HTTP_OK, ERROR_SDK_NULL_OBJECT) and onDevice is not called.
        if (response == null || response.getKey() == null) {
            throw new ApiException("Return object is null", ApiCode.ERROR_SDK_NULL_OBJECT);
        }

        onDevice(response.getKey());
    }
}
