package com.callebex.sdk.api.callback;

import android.util.Log;

import com.callebex.sdk.api.AbstractApi;
import com.callebex.sdk.api.dto.ApiResponse;
import com.callebex.sdk.api.dto.ServerTimeResponse;
import com.callebex.sdk.api.response.GenericResponse;
import com.callebex.sdk.api.error.ApiException;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base callback turning API responses into success or error notifications
 *
 * @param <K> the success body type
 * @param <E> the response type
 */
public abstract class ApiHandler<K, E> implements Callback<E> {

    private static final String TAG = "ApiHandler";

    /**
     * When true, a response marked not authenticated is rejected. A disconnect flag is rejected
     * either way.
     */
    public boolean strictMode = true;

    /**
     * Instantiates a new Api handler.
     */
    public ApiHandler() {
    }

    /**
     * Instantiates a new Api handler with strict mode disabled.
     *
     * @param disable the disable
     */
    public ApiHandler(byte disable) {
        // Only the choice of this overload matters: any byte, 0 included, turns strict mode off.
        strictMode = false;
    }

    /**
     * On success.
     *
     * @param body the body
     * @throws ApiException the api exception
     */
    public abstract void onSuccess(K body) throws ApiException;

    /**
     * On error.
     *
     * @param statusCode the status code
     * @param apiCode    the api code
     */
    public abstract void onError(HttpStatus statusCode, ApiCode apiCode);

    /**
     * On failure.
     *
     * @param call the call
     * @param t    the t
     */
    @Override
    public void onFailure(Call<E> call, Throwable t) {
        final HttpStatus httpStatus;
        // Transport failures carry no server code, so apiCode is always UNKNOWN_ERROR and only the
        // HttpStatus tells them apart.
        final ApiCode apiCode = ApiCode.UNKNOWN_ERROR;

        if (t != null) {
            OtaLogger.log(Log.ERROR, TAG, "Throwable error: " + t.getMessage());
            // Timeouts are matched on t itself or its cause; other types are matched on the cause
            // only. Anything not listed below, and a null cause, ends as HTTP_CONNECTION_FAILED.
            if (t instanceof SocketTimeoutException || t.getCause() instanceof SocketTimeoutException) {
                httpStatus = HttpStatus.HTTP_CLIENT_TIMEOUT;
            } else if (t.getCause() instanceof ConnectException) {
                httpStatus = HttpStatus.HTTP_CONNECTION_FAILED;
            } else if (t.getCause() instanceof UnknownHostException) {
                httpStatus = HttpStatus.HTTP_CONNECTION_FAILED;
            } else if (t instanceof InterruptedIOException || t.getCause() instanceof InterruptedIOException) {
                httpStatus = HttpStatus.HTTP_CLIENT_TIMEOUT;
            } else {
                httpStatus = HttpStatus.HTTP_CONNECTION_FAILED;
            }
        } else {
            httpStatus = HttpStatus.HTTP_CONNECTION_FAILED;
        }

        onError(httpStatus, apiCode);
    }

    /**
     * On response.
     *
     * @param call     the call
     * @param response the response
     */
    @Override
    public void onResponse(Call<E> call, Response<E> response) {
        // The cast requires every E to be a GenericResponse, or a ClassCastException is thrown
        // here. Retrofit's body() is null for non-2xx replies, so those arrive as HTTP_OK with
        // ERROR_SDK_NULL_OBJECT.
        GenericResponse genericResponse = (GenericResponse) response.body();

        if (genericResponse == null || genericResponse.getServerError() == null || genericResponse.getServerInformation() == null) {
            onError(HttpStatus.HTTP_OK, ApiCode.ERROR_SDK_NULL_OBJECT);
            return;
        }

        final ServerTimeResponse timeResponse = genericResponse.getServerInformation();
        // A server time of 0 leaves the previous offset untouched. Otherwise the offset is updated
        // before any error check, so rejected replies still sync time. Example: server 1000500 ms
        // and local 1000000 ms give 500.
        if (timeResponse.getServerTime() != 0L) {
            AbstractApi.timeOffset = timeResponse.getServerTime() - Calendar.getInstance().getTimeInMillis();
        }

        try {

            final ApiResponse apiResponse = genericResponse.getServerError();
            // ACCESS_DENIED gets a fixed message and other codes keep the server's message, but
            // only the code reaches onError.
            if ((!apiResponse.isAuthenticated() && strictMode) || apiResponse.isDisconnectDevice()) {
                if (apiResponse.getApiCode() != ApiCode.ACCESS_DENIED) {
                    throw new ApiException(apiResponse.getMessage(), apiResponse.getApiCode());
                } else {
                    throw new ApiException("Access device denied", ApiCode.ACCESS_DENIED);
                }
            }

            if (apiResponse.getApiCode() != ApiCode.NO_ERROR) {
                //HANDLE SERVER ERROR
                throw new ApiException("Error on API", apiResponse.getApiCode());

            } else {
                // The cast to K is unchecked. A mismatched result throws ClassCastException inside
                // the subclass onSuccess, which the catch below does not handle.
                onSuccess((K) genericResponse.getOtaResult());
            }

        } catch (ApiException e) {
            // Every ApiException, including those thrown by a subclass onSuccess, is reported
            // with HTTP_OK, because the HTTP exchange itself completed.
            onError(HttpStatus.HTTP_OK, e.getCode());
        }

    }
}
