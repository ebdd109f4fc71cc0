/*
 * Retrofit declares three endpoints with relative paths. refreshSessions returns a Call that the
 * caller executes or enqueues, while the other two are suspend functions that return the parsed
 * body or throw on a failed response.
 */
package sg.melsalia.sdk.repository.service

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import unnamed.AccessDeviceResponse
import unnamed.AccessDeviceTokenRequest
import unnamed.KeyResponseData
import unnamed.OtaDeviceInfo

/**
 * The app's back end as the SDK bridge calls it (base URL: SessionHolder.baseUrl).
 */
interface SlickService {

    @POST("sessions/refresh")
    fun refreshSessions(): Call<ResponseBody>

    @POST("otaTokens")
    suspend fun getOtaToken(@Body request: AccessDeviceTokenRequest): AccessDeviceResponse

    /**
     * The VIN fills the {vehicleId} path segment, refreshToken goes in the query string, and the
     * device info is sent as the JSON body.
     */
    @POST("vehicles/{vehicleId}/keys")
    suspend fun createOTAKey(
        @Body deviceInfo: OtaDeviceInfo,
        @Path("vehicleId") vin: String,
        @Query("refreshToken") refreshToken: String
    ): KeyResponseData
}
