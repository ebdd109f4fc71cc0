/*
 * Declares the back end's HTTP endpoints for Retrofit, which builds the implementation and
 * resolves each relative path against BASE_URL. Most calls return an RxJava Single of Response, so
 * a non-2xx reply still arrives as a success value, and callers must check its status code and
 * body themselves. refreshSessions and createAccount instead return a Retrofit Call that the
 * caller executes or enqueues. registerFcmToken and reportError return a Completable that carries
 * no body, and reportError's @Url argument is used as the whole request URL in place of the base.
 */
package sg.qi.slick.retrofit

import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url
import unnamed.AccessDeviceTokenRequest
import unnamed.ChangePasswordRequestModel
import unnamed.EmailForResetPasswordRequestModel
import unnamed.KeySchedulesPayload
import unnamed.KeyScheduleRequestModel
import unnamed.KeyScheduleResponse
import unnamed.LoginRequest
import unnamed.LogoutRequest
import unnamed.RegisterTokenRequestModel
import unnamed.ReportErrorModel
import unnamed.ResetPasswordRequest
import unnamed.SessionResponse
import unnamed.ShareDriverRequestModel
import unnamed.SharedDriversPayload
import unnamed.StatusMessage
import unnamed.TripsResponse
import unnamed.UpdateProfileRequestModel
import unnamed.UsersResponse
import unnamed.VehicleListResponse
import unnamed.VehicleResponse
import unnamed.VehicleStateResponse

interface RetrofitApiService {

    /**
     * Authentication requests
     */
    @POST("sessions")
    fun login(@Body loginRequest: LoginRequest): Single<Response<SessionResponse>>

    /**
     * Sends no body and no parameters. The returned Call does nothing until the caller runs
     * execute or enqueue, so it can also be used synchronously.
     */
    @POST("sessions/refresh")
    fun refreshSessions(): Call<ResponseBody>


    /**
     * User details requests
     */
    @GET("users")
    fun getUser(): Single<Response<UsersResponse>>


    /**
     * Vehicle requests
     */
    @GET("vehicles")
    fun getVehicles(): Single<Response<VehicleListResponse>>

    @GET("vehicles/{vehicleId}")
    fun getVehicle(@Path("vehicleId") vehicleId: String): Single<Response<VehicleResponse>>

    /**
     * Issues the same GET as getVehicleState further down, with the same response type.
     */
    @GET("vehicles/{vehicleId}/state")
    fun getVehicleStatus(@Path("vehicleId") vehicleId: String): Single<Response<VehicleStateResponse>>


    /**
     * Driver requests
     */
    @GET("vehicles/{vehicleId}/drivers")
    fun getSharedDrivers(@Path("vehicleId") vehicleId: String): Single<Response<SharedDriversPayload>>

    /**
     * The body comes first and vehicleId second here, unlike deleteSharedDrivers. Retrofit fills
     * the path segment by its name, not by argument position.
     */
    @POST("vehicles/{vehicleId}/drivers")
    fun addSharedDrivers(@Body emailRequest: ShareDriverRequestModel, @Path("vehicleId") vehicleId: String): Single<Response<StatusMessage>>

    @DELETE("vehicles/{vehicleId}/drivers/{driverId}")
    fun deleteSharedDrivers(@Path("vehicleId") vehicleId: String, @Path("driverId") driverId: String): Single<Response<StatusMessage>>


    /**
     * Trip history requests
     */
    @GET("trips")
    fun getTripHistories(@Query("offset") offset: Int, @Query("limit") noOfRows: Int,
                         @Query("vinList") vinList: List<String>): Single<Response<TripsResponse>>

    /**
     * This overload omits vinList. In the overload above, Retrofit repeats that parameter once per
     * item, so offset 0, limit 20 and the list [A, B] give
     * trips?offset=0&limit=20&vinList=A&vinList=B, and an empty list adds no vinList parameter at
     * all.
     */
    @GET("trips")
    fun getTripHistories(@Query("offset") offset: Int, @Query("limit") noOfRows: Int): Single<Response<TripsResponse>>


    /**
     * Key schedule requests
     */
    @POST("vehicles/{vehicleId}/drivers/{driverId}/schedules")
    fun addKeySchedules(@Path("vehicleId") vehicleId: String,
                        @Path("driverId") driverId: String,
                        @Body keyScheduleRequestModel: KeyScheduleRequestModel): Single<Response<KeyScheduleResponse>>

    @GET("vehicles/{vehicleId}/drivers/{driverId}/schedules")
    fun getKeySchedules(@Path("vehicleId") vehicleId: String,
                        @Path("driverId") driverId: String): Single<Response<KeySchedulesPayload>>

    /**
     * Schedules are created and listed under a vehicle and driver, but deleted and updated by
     * scheduleId alone.
     */
    @DELETE("schedules/{scheduleId}")
    fun deleteKeySchedules(@Path("scheduleId") scheduleId: String): Single<Response<StatusMessage>>

    @PUT("schedules/{scheduleId}")
    fun updateKeySchedules(@Path("scheduleId") scheduleId: String,
                           @Body keyScheduleRequestModel: KeyScheduleRequestModel): Single<Response<KeyScheduleResponse>>


    /**
     * Requests for recovering passwords
     */
    @POST("accounts/password/reset/email")
    fun requestPassword(@Body emailForResetPasswordRequestMode: EmailForResetPasswordRequestModel):
            Single<Response<StatusMessage>>

    /**
     * The reset token travels in a request header named token, not in the body.
     */
    @POST("user/reset-password")
    fun resetPassword(@Header("token") token :String, @Body resetPasswordRequest: ResetPasswordRequest):
            Single<Response<StatusMessage>>

    @PUT("accounts/password")
    fun changePassword(@Body changePasswordRequest: ChangePasswordRequestModel): Single<Response<StatusMessage>>

    @PUT("users/{userId}")
    fun updateUserProfile(@Path("userId") userId: String, @Body updateProfileRequest: UpdateProfileRequestModel):
            Single<Response<StatusMessage>>


    /**
     * User profile requests
     */
    @POST("create_account")
    fun createAccount(@Query("username") username: String, @Query("email") email: String,
                      @Query("password") password: String, @Query("phone") phone: String): Call<String>


    /**
     * Vehicle Status' requests
     */
    @POST("otaTokens")
    fun getOtaToken(@Body otaTokenRequest: AccessDeviceTokenRequest): Single<Response<Any>>

    @POST("logout")
    fun logout(@Body logoutRequest: LogoutRequest): Single<Response<StatusMessage>>


    /**
     * Firebase cloud messaging registration request
     */
    @POST("fcm/register")
    fun registerFcmToken(@Body registerTokenRequest: RegisterTokenRequestModel): Completable

  /**
     * General
     */
    @POST
    fun reportError(@Url url: String, @Body report: ReportErrorModel): Completable

    @GET("vehicles/{vehicleId}/state")
    fun getVehicleState(@Path("vehicleId") vehicleId: String): Single<Response<VehicleStateResponse>>

    /**
     * Returns the raw ResponseBody, so the caller parses the settings itself and must close the
     * body after reading it.
     */
    @GET("users/{userId}/settings")
    fun getNotificationSettings(@Path("userId") userId: String): Single<Response<ResponseBody>>

    /**
     * Takes a prebuilt RequestBody, so the caller sets both the content and its media type. The
     * reply is typed Any, which leaves its shape to whichever converter Retrofit has.
     */
    @PUT("users/{userId}/settings")
    fun patchNotificationSettings(@Path("userId") userId: String, @Body settings : RequestBody): Single<Response<Any>>

    /**
     * BASE_URL is a getter that reads the system property on every access, whereas REPORT_URL is
     * read once when the companion is first loaded, so later property changes reach only BASE_URL.
     * Retrofit needs a base URL ending in '/', which the default keeps, so a relative path such as
     * 'trips' is appended after its last segment.
     */
    companion object {
        /** The app's back end (setting `slick.api.url`). */
        val BASE_URL: String
            get() = System.getProperty("slick.api.url", "https://api.example/api/v1/")

        /** The error-report webhook (setting `slick.report.url`). */
        val REPORT_URL: String = System.getProperty("slick.report.url",
            "https://outlook.office.com/webhook/YOUR_WEBHOOK_ID@YOUR_TENANT_ID/IncomingWebhook/YOUR_WEBHOOK_SECRET/YOUR_CONNECTOR_ID")
    }
}
