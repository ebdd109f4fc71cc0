/*
 * Handles calls whose payload is ignored: once ApiHandler has accepted the envelope and a NO_ERROR
 * code, onEmpty is called with no arguments.
 */
package com.callebex.sdk.api.callback;

import com.callebex.sdk.api.error.ApiException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The type Empty callback.
 *
 * @param <E> the type parameter
 */
public abstract class EmptyCallback<E> extends ApiHandler<Object, E> {


    @Override
    public void onResponse(Call<E> call, Response<E> response) {
        super.onResponse(call, response);
    }

    @Override
    public void onFailure(Call<E> call, Throwable t) {
        super.onFailure(call, t);
    }

    /**
     * On empty.
     */
    public abstract void onEmpty();

    /**
     * Final, so the payload, null or not, is dropped and only onEmpty runs.
     */
    @Override
    public final void onSuccess(Object response) throws ApiException {
        onEmpty();
    }
}
