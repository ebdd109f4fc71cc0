package unnamed

import sg.melsalia.sdk.model.QiOTAKey

/**
 * OTA tokens from the back end and the OTA keys kept on the phone.
 */
interface OtaTokenStore {
    suspend fun clearAllKeys()
    suspend fun createOTAKey(vin: String, deviceInfo: OtaDeviceInfo): KeyResponseData
    suspend fun delKey(rid: Long)
    suspend fun getKey(rid: Long): QiOTAKey?
    suspend fun getOtaToken(request: AccessDeviceTokenRequest): AccessDeviceResponse
    suspend fun insertOrUpdateKey(item: QiOTAKey): Long
}
