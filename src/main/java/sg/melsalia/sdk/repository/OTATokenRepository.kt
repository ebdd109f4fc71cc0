/*
 * Puts a repository in front of an OtaTokenStore and handles its calls in two ways. The token
 * request and key creation are wrapped in ApiResult: an HttpException becomes
 * NetworkResult.HttpError and an IOException becomes NetworkResult.IdleResult, while any other
 * exception still reaches the caller. The local key calls pass straight through to the store.
 */
package sg.melsalia.sdk.repository

import androidx.annotation.Keep
import retrofit2.HttpException
import sg.melsalia.sdk.model.QiOTAKey
import unnamed.AccessDeviceResponse
import unnamed.AccessDeviceTokenRequest
import unnamed.KeyResponseData
import unnamed.NetworkResult
import unnamed.OtaDeviceInfo
import unnamed.OtaTokenStore
import unnamed.ApiResult
import java.io.IOException

@Keep
interface OTATokenRepository {

    /**
     * Network calls report failure through ApiResult, while the local key calls return plain
     * values and may throw.
     */
    suspend fun getOtaToken(request: AccessDeviceTokenRequest): ApiResult<AccessDeviceResponse>
    suspend fun createOTAKey(token: String, deviceInfo: OtaDeviceInfo): ApiResult<KeyResponseData>
    suspend fun getKey(otaId: Long): QiOTAKey?
    suspend fun delKey(otaId: Long)
    suspend fun insertOrUpdateKey(otaKey: QiOTAKey): Long
    suspend fun clearAllKeys()

    class OTATokenRepositoryImpl(@JvmField val otaTokenManager: OtaTokenStore) : OTATokenRepository {

        override suspend fun getOtaToken(request: AccessDeviceTokenRequest): ApiResult<AccessDeviceResponse> {
            return try {
                ApiResult.Success(otaTokenManager.getOtaToken(request))
            } catch (e: HttpException) {
                // The exception is kept inside the error so the caller can read the HTTP details.
                ApiResult.Error(NetworkResult.HttpError(e))
            } catch (e: IOException) {
                // Every IOException maps to the same IdleResult, so its cause and message are
                // dropped.
                ApiResult.Error(NetworkResult.IdleResult)
            }
        }

        override suspend fun createOTAKey(token: String, deviceInfo: OtaDeviceInfo): ApiResult<KeyResponseData> {
            return try {
                ApiResult.Success(otaTokenManager.createOTAKey(token, deviceInfo))
            } catch (e: HttpException) {
                // Uses the same error mapping as getOtaToken.
                ApiResult.Error(NetworkResult.HttpError(e))
            } catch (e: IOException) {
                ApiResult.Error(NetworkResult.IdleResult)
            }
        }

        // Not wrapped in ApiResult, so store exceptions reach the caller; the same holds for getKey,
        // delKey and insertOrUpdateKey.
        override suspend fun clearAllKeys() {
            otaTokenManager.clearAllKeys()
        }

        override suspend fun getKey(otaId: Long): QiOTAKey? {
            // A null from the store is returned as is, so callers must handle a missing key.
            val key = otaTokenManager.getKey(otaId)
            // debug text, built but not emitted
            val message = "getKeyLocal::$key"
            return key
        }

        override suspend fun delKey(otaId: Long) {
            // debug text, built but not emitted
            val message = "delKey::otaKey::$otaId"
            otaTokenManager.delKey(otaId)
        }

        override suspend fun insertOrUpdateKey(otaKey: QiOTAKey): Long {
            // debug text, built but not emitted
            val message = "insertOrUpdate::$otaKey"
            // The Long comes back from the store unchanged.
            return otaTokenManager.insertOrUpdateKey(otaKey)
        }
    }

}
