/*
 * Handles calls whose payload is ignored: after ApiHandler accepts the envelope and a NO_ERROR
 * code, onEmpty is called; errors still arrive through onError.
 */
package com.callebex.sdk.api.callback;

import com.callebex.sdk.api.error.ApiException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The type Void callback.
 *
 * @param <E> the type parameter
 */
public abstract class VoidCallback<E> extends ApiHandler<Object, E> {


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
     * Final, and the payload argument is discarded whether or not it is null.
     */
    @Override
    public final void onSuccess(Object response) throws ApiException {
        onEmpty();
    }
}
