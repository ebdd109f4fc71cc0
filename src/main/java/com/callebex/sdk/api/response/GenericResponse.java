package com.callebex.sdk.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.callebex.sdk.api.dto.ApiResponse;
import com.callebex.sdk.api.dto.ServerTimeResponse;

/**
 * A generic wrapper for server responses.
 *
 * It contains the result as typed body data and serverInformation.
 * If there was an error, it will be included in serverError
 */
public class GenericResponse<E> {

    /**
     * The JSON "result" lands in otaResult. Gson can only build E when it is given the full
     * parameterized type, for example through a TypeToken.
     */
    @Expose
    @SerializedName("result")
    public E otaResult;

    @Expose
    @SerializedName("serverInformation")
    public ServerTimeResponse serverInformation;

    /**
     * Error details arrive here rather than in otaResult.
     */
    @Expose
    @SerializedName("serverError")
    public ApiResponse serverError;

    public final ServerTimeResponse getServerInformation() {
        return serverInformation;
    }

    public final ApiResponse getServerError() {
        return serverError;
    }

    public final E getOtaResult() {
        return otaResult;
    }
}
