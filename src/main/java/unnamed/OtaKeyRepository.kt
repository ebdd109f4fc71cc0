/*
 * Implements OtaTokenStore by dividing work between local storage and the remote service. Stored
 * keys are read, written and removed through the SDK database's OTA key DAO, while key creation
 * and token requests go over the network; every operation suspends, so callers need a coroutine.
 */
package unnamed

import sg.melsalia.sdk.model.QiOTAKey
import sg.melsalia.sdk.repository.UserRepository
import sg.melsalia.sdk.repository.database.SlickSdkDatabase
import sg.melsalia.sdk.repository.service.SlickService

class OtaKeyRepository(
    private val sdkDatabase: SlickSdkDatabase,
    private val userRepository: UserRepository,
    private val slickService: SlickService
) : OtaTokenStore {
    override suspend fun clearAllKeys() {
        sdkDatabase.otaKeyDao().deleteAll()
    }

    override suspend fun createOTAKey(vin: String, deviceInfo: OtaDeviceInfo): KeyResponseData {
        // The user's refresh token is read at call time and sent along with the device info and
        // VIN.
        return slickService.createOTAKey(
            deviceInfo, vin,
            userRepository.user.refreshToken
        )
    }

    override suspend fun delKey(rid: Long) {
        // Keys are looked up and removed by the vehicle OTA id that is passed in as rid.
        sdkDatabase.otaKeyDao().deleteByVehicleOtaId(rid)
    }

    override suspend fun getKey(rid: Long): QiOTAKey? {
        return sdkDatabase.otaKeyDao().getByVehicleOtaId(rid)
    }

    override suspend fun getOtaToken(request: AccessDeviceTokenRequest): AccessDeviceResponse {
        return slickService.getOtaToken(request)
    }

    override suspend fun insertOrUpdateKey(item: QiOTAKey): Long {
        return sdkDatabase.otaKeyDao().insertOrUpdateKey(item)
    }
}
