/*
 * Keeps the push device token in step between a remote registration and locally stored user
 * configs. getDeviceToken reads the three stored values back into a DeviceToken. saveDeviceToken
 * registers with the remote source first, and only after that stores the token, the device id and
 * the current user id under the same three keys.
 */
package unnamed

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.functions.Function

class DeviceTokenRepository(
    private val remote: DeviceTokenRemoteSource,
    private val userRepository: UserProfileRepository,
    private val userConfigRepository: VehicleNotificationRepository
) {

    fun getDeviceToken(): Single<DeviceToken> {
        val keys = arrayOf(
            KEY_FCM_TOKEN,
            KEY_FCM_DEVICE_ID,
            KEY_FCM_AUTHORIZATION
        )

        // DeviceTokenMapper turns missing keys into empty strings. If loadConfigs completes
        // without a value, toSingle emits a default DeviceToken().
        return userConfigRepository.loadConfigs(*keys)
             .map { DeviceTokenMapper.apply(it)}
             .toSingle(DeviceToken())
    }

    fun saveDeviceToken(deviceId: String, token: String): Completable {
        val completable = remote
                .registerDeviceToken(deviceId, token)
                .doOnError { clearLocalConfigs() }

        // fromCallable reads the user id at subscription time, not when saveDeviceToken is called;
        // PushSessionManager.syncDeviceToken compares it with the signed-in user's id.
        val saveConfigs = Single.fromCallable {
            hashMapOf(
                KEY_FCM_TOKEN to token,
                KEY_FCM_AUTHORIZATION to userRepository.user.id,
                KEY_FCM_DEVICE_ID to deviceId
            )
        }.flatMapCompletable(userConfigRepository::saveConfigs)

        // andThen subscribes to saveConfigs only after registration completes, so a failed
        // registration stores nothing.
        return completable.andThen(saveConfigs)
    }

    fun clearLocalConfigs() {
        userConfigRepository.clearUserConfigs()
    }

    object DeviceTokenMapper : Function<Map<String, String?>, DeviceToken> {
        override fun apply(t: Map<String, String?>): DeviceToken {
            return DeviceToken(
                t[KEY_FCM_TOKEN] ?: "",
                t[KEY_FCM_DEVICE_ID] ?: "",
                t[KEY_FCM_AUTHORIZATION] ?: ""
            )
        }

    }

    companion object {
        private const val KEY_FCM_TOKEN = "notification.fcm.token"
        private const val KEY_FCM_DEVICE_ID = "notification.fcm.deviceId"
        private const val KEY_FCM_AUTHORIZATION = "notification.fcm.authorization"
    }
}
