/*
 * Unwraps the single KeyAccess from an ErrorKeyResponse payload once ApiHandler has accepted the
 * envelope and a NO_ERROR code, and passes it to onEntity; the subclass supplies onEntity and the
 * shared onError.
 */
package com.callebex.sdk.api.callback;

import com.callebex.sdk.api.dto.KeyAccess;
import com.callebex.sdk.api.response.ErrorKeyResponse;
import com.callebex.sdk.api.error.ApiException;
import com.callebex.sdk.service.api.enumerator.ApiCode;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The type Entity callback.
 *
 * @param <E> the type parameter
 */
public abstract class EntityCallback<E> extends ApiHandler<ErrorKeyResponse, E> {

    @Override
    public void onResponse(Call<E> call, Response<E> response) {
        super.onResponse(call, response);
    }

    @Override
    public void onFailure(Call<E> call, Throwable t) {
        super.onFailure(call, t);
    }

    /**
     * On entity.
     *
     * @param entity the entity
     */
    public abstract void onEntity(KeyAccess entity);

    @Override
    public final void onSuccess(ErrorKeyResponse response) throws ApiException {

        // A null payload or key is thrown as ApiException, so ApiHandler reports onError(HTTP_OK,
        // ERROR_SDK_NULL_OBJECT) instead of calling onEntity.
        if (response == null || response.getKey() == null) {
            throw new ApiException("Return object is null", ApiCode.ERROR_SDK_NULL_OBJECT);
        }

        onEntity(response.getKey());
    }
}
