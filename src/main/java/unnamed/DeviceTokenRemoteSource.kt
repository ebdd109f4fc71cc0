package unnamed

import io.reactivex.Completable
import sg.qi.slick.retrofit.RetrofitApiService

/**
 * Registers this device's push token with the back end (POST fcm/register).
 */
class DeviceTokenRemoteSource(private val retrofitApiService: RetrofitApiService) {

    fun registerDeviceToken(deviceId: String, token: String): Completable {
        return retrofitApiService.registerFcmToken(RegisterTokenRequestModel(deviceId, token))
    }
}
