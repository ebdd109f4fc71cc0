/*
 * Handles failed HTTP calls by refreshing the session and retrying the call with new tokens.
 * OkHttp passes the failed response to authenticate. isUnauthorizedResponse reads a copy of the
 * body through readResponseBody and isJsonValid to decide whether to refresh. After a refresh, the
 * new access and refresh tokens are written into the user held by userRepository and saved. A copy
 * of the failed request with a new Bearer header is then returned, and returning null makes OkHttp
 * give up and pass the failed response on.
 */
package unnamed

import java.net.HttpURLConnection
import java.nio.charset.Charset
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import sg.melsalia.sdk.repository.AccessTokenRepository
import sg.melsalia.sdk.repository.UserRepository

/**
 * Authenticator to handle 401 responses
 */
class AuthTokenAuthenticator(
    private val userRepository: UserRepository
) : Authenticator, KoinAware {

    /**
     * The repository is fetched from the root scope only on the first use of
     * accessTokenRepository, so building this authenticator does not look it up.
     */
    private val accessTokenLazy: Lazy<AccessTokenRepository> = getKoin().rootScope.let { rootScope ->
        lazy { rootScope.get<AccessTokenRepository>(AccessTokenRepository::class, null, null) }
    }

    override fun authenticate(route: Route?, response: Response): Request? {
        if (isUnauthorizedResponse(response)) {
            val user = userRepository.user
            // The refresh has finished when this returns. A failed call leaves the body null,
            // which leads to the early return below.
            val atResCall = accessTokenRepository.refreshSessions()
            val atResBody = if (atResCall.isSuccessful) atResCall.body() else null
            var request: Request? = null
            val atResString = atResBody?.string()
            // With no body there are no new tokens, so null tells OkHttp not to retry.
            if(atResString.isNullOrEmpty()) {
                return null
            }
            val data = ApiClientFactory.ApiClient.gson.fromJson(atResString,  TokenResponse::class.java).data
            user.accessToken = data.accessToken
            user.refreshToken = data.refreshToken
            userRepository.setUser(user, true)
            val newRequest = response.request.newBuilder()
                .header("Authorization", "Bearer ${data.accessToken}")

            // The base URL is stripped, ignoring case, so only the rest of the URL is checked for
            // "keys". For example, base B and URL B + "keys/1" leave "keys/1", which matches.
            if(response.request.url.toString().replace(SessionHolder.baseUrl, "", true).contains("keys")){
                val url = response.request.url.newBuilder()
                    .addQueryParameter("refreshToken", data.refreshToken)
                    .build()
                newRequest.url(url)
            }
            request = newRequest.build()
            return request
        }
        return null
    }

    private fun readResponseBody(response: Response): String? {
        val source = response.body?.source()
        // Buffers the whole body and reads a clone of the buffer, so the original body stays
        // unread for later consumers.
        source?.request(Long.MAX_VALUE)
        val buffer = source?.buffer?.clone()
        return buffer?.readString(Charset.forName("UTF-8"))
    }


    private fun isUnauthorizedResponse(response: Response): Boolean {
        // Defaults to true, so a missing, empty or non-JSON body also triggers a refresh. Only a
        // JSON body is checked for the exact message together with a 401 code.
        var isUnauthorized = true
        readResponseBody(response)?.let { responseString ->
            if (responseString.isEmpty() || !isJsonValid(responseString)) {
                isUnauthorized = true
            } else {
                val errorMessage = JSONObject(responseString).optString("message")
                isUnauthorized =
                    errorMessage == "Unauthorized access" && response.code == HttpURLConnection.HTTP_UNAUTHORIZED
                val debugMessage = "ResponseString::$errorMessage::${response.code}::$isUnauthorized"
            }
        }
        return isUnauthorized
    }

    /**
     * Accepts text that parses as either a JSON object or a JSON array.
     */
    private fun isJsonValid(responseString: String): Boolean {
        try {
            JSONObject(responseString)
        } catch (ex: JSONException) {
            try {
                JSONArray(responseString)
            } catch (ex1: JSONException) {
                return false
            }

        }
        return true
    }

    private val accessTokenRepository
        get() = accessTokenLazy.value
}
