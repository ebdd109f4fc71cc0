/*
 * Exposes session refreshing through a repository whose implementation hands the work to a
 * SessionApi.
 */
package sg.melsalia.sdk.repository

import androidx.annotation.Keep
import okhttp3.ResponseBody
import retrofit2.Response
import unnamed.SessionApi
import java.io.IOException

@Keep
interface AccessTokenRepository {

    @Throws(IOException::class)
    fun refreshSessions(): Response<ResponseBody>

    class AccessTokenRepositoryImpl(@JvmField val accessTokenManager: SessionApi) : AccessTokenRepository {

        @Throws(IOException::class)
        override fun refreshSessions(): Response<ResponseBody> {
            // execute() blocks the calling thread; network failures throw IOException, while HTTP
            // error statuses come back inside the returned Response.
            return accessTokenManager.refreshSessions().execute()
        }
    }

}
