package com.callebex.sdk.api.callback;

import com.callebex.sdk.api.response.TimeResponse;
import com.callebex.sdk.api.error.ApiException;
import com.callebex.sdk.service.api.enumerator.ApiCode;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The type Time callback.
 *
 * @param <E> the type parameter
 */
public abstract class TimeCallback<E> extends ApiHandler<TimeResponse, E> {

	/**
	 * Instantiates a new Time callback with strict mode disabled.
	 */
	public TimeCallback() {
		// With strict mode off, an unauthenticated reply still reaches onSuccess. A disconnect
		// flag or a non-NO_ERROR code still ends in onError.
		super((byte) 0);
	}

	@Override
	public void onResponse(Call<E> call, Response<E> response) {
		super.onResponse(call, response);
	}

	@Override
	public void onFailure(Call<E> call, Throwable t) {
		super.onFailure(call, t);
	}

	/**
	 * On time.
	 *
	 * @param isoTime the iso time
	 */
	public abstract void onTime(String isoTime);

	@Override
	public final void onSuccess(TimeResponse response) throws ApiException {

		// The time string is passed on unparsed. A missing body or time raises
		// ERROR_SDK_NULL_OBJECT, reported through onError.
		if (response == null || response.getTime() == null) {
			throw new ApiException("Object time is null", ApiCode.ERROR_SDK_NULL_OBJECT);
		}

		onTime(response.getTime());
	}
}
