/*
 * Retrofit interface that declares the backend's HTTP endpoints. Each method returns a Call that
 * does nothing until the caller executes or enqueues it. Each relative path is resolved against
 * the base URL of the Retrofit instance that creates the interface. Every reply except the one
 * from getTime is wrapped in GenericResponse.
 */
package com.callebex.sdk.api;

import com.callebex.sdk.api.request.ActionsBody;
import com.callebex.sdk.api.request.OtaKeyPayload;
import com.callebex.sdk.api.request.OtaKeyUpdateBody;
import com.callebex.sdk.api.request.OtaSessionBody;
import com.callebex.sdk.api.response.AccessKeyResponse;
import com.callebex.sdk.api.response.ErrorKeyResponse;
import com.callebex.sdk.api.response.GenericResponse;
import com.callebex.sdk.api.response.InformationKeyResponse;
import com.callebex.sdk.api.response.KeyContainerResponse;
import com.callebex.sdk.api.response.KeyCredentialsResponse;
import com.callebex.sdk.api.response.KeyHolderResponse;
import com.callebex.sdk.api.response.KeyListResponse;
import com.callebex.sdk.api.response.SingleKeyResponse;
import com.callebex.sdk.api.response.TimeResponse;
import com.callebex.sdk.api.response.VehicleListResponse;
import com.callebex.sdk.ble.BleManager;
import com.callebex.sdk.nfc.NfcStorage;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiServices {
    /**
     * Retrofit leaves out a query parameter whose value is null, so passing a null vehicleId drops
     * it from the URL.
     */
    @GET("time")
    Call<GenericResponse<TimeResponse>> getRtcTime(@Query("vehicleId") Long vehicleId, @Query("moduleRandom") String token);

    /**
     * Unlike the other endpoints, the body here is a bare Long with no GenericResponse wrapper.
     */
    @GET("authenticate/time")
    Call<Long> getTime();

    /**
     * The user_type argument fills the {user-type} segment and is URL-encoded, so passing "x"
     * posts to authenticate/x.
     */
    @POST("authenticate/{user-type}")
    Call<GenericResponse<KeyCredentialsResponse>> authenticate(@Body OtaSessionBody mIdentifier, @Path("user-type") String user_type);

    /**
     * Page and size are primitive ints, so both are always sent.
     */
    @GET("vehicle/list")
    Call<GenericResponse<VehicleListResponse>> getVehicles(@Query("page") int page, @Query("size") int size);

    @GET("keys")
    Call<GenericResponse<KeyListResponse>> getKeys();

    @POST("key/update")
    Call<GenericResponse<KeyHolderResponse>> updateKey(@Body OtaKeyPayload mUpdateKeyPayload);

    /**
     * Id and extId are both optional in the URL, because a null value is not sent.
     */
    @GET("key")
    Call<GenericResponse<SingleKeyResponse>> getKey(@Query("id") Long id, @Query("extId") String extId);

    @POST("synthesis")
    Call<GenericResponse<NfcStorage>> sendSynthesis(@Body OtaKeyUpdateBody storage);

    @POST("key/create")
    Call<GenericResponse<InformationKeyResponse>> createKey(@Body OtaKeyPayload mIds);

    @POST("key/restitute")
    Call<GenericResponse<KeyContainerResponse>> endKey(@Body OtaKeyPayload mIds);

    @POST("key/enable")
    Call<GenericResponse<ErrorKeyResponse>> enableKey(@Body OtaKeyPayload mIds);

    @POST("key/generateToken")
    Call<GenericResponse<AccessKeyResponse>> generateToken(@Body OtaKeyPayload mIds);

    @POST("report/log")
    Call<GenericResponse<BleManager>> log(@Body ActionsBody actions);
}
