/*
 * Implements the session API by delegating refreshSessions directly to the given service's call.
 */
package unnamed

import okhttp3.ResponseBody

import retrofit2.Call

import sg.melsalia.sdk.repository.service.SlickService

class SessionRefresher(val service: SlickService) : SessionApi {

    override fun refreshSessions(): Call<ResponseBody> = service.refreshSessions()

}
