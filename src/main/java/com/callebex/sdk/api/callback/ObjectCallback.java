/*
 * Unwraps the single KeyAccess from an InformationKeyResponse payload once ApiHandler has accepted
 * the envelope and a NO_ERROR code, and passes it to onObject.
 */
package com.callebex.sdk.api.callback;

import com.callebex.sdk.api.dto.KeyAccess;
import com.callebex.sdk.api.response.InformationKeyResponse;
import com.callebex.sdk.api.error.ApiException;
import com.callebex.sdk.service.api.enumerator.ApiCode;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The type Object callback.
 *
 * @param <E> the type parameter
 */
public abstract class ObjectCallback<E> extends ApiHandler<InformationKeyResponse, E> {

    @Override
    public void onResponse(Call<E> call, Response<E> response) {
        super.onResponse(call, response);
    }

    @Override
    public void onFailure(Call<E> call, Throwable t) {
        super.onFailure(call, t);
    }

    /**
     * On object.
     *
     * @param object the object
     */
    public abstract void onObject(KeyAccess object);

    /**
     * Final, so subclasses implement only onObject and cannot bypass the null check.
     */
    @Override
    public final void onSuccess(InformationKeyResponse response) throws ApiException {

        // A null payload or key is thrown as ApiException; ApiHandler's catch reports it as
        // onError(HTTP_OK, ERROR_SDK_NULL_OBJECT), so onObject is not called.
        if (response == null || response.getKey() == null) {
            throw new ApiException("Return object is null", ApiCode.ERROR_SDK_NULL_OBJECT);
        }

        onObject(response.getKey());
    }
}
