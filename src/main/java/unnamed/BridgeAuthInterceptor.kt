package unnamed

import okhttp3.Interceptor
import okhttp3.Response

import sg.melsalia.sdk.repository.UserRepository

class BridgeAuthInterceptor(private val userRepository: UserRepository) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()
        // Removes SessionHolder.baseUrl from the URL, ignoring case, so only the remainder is
        // compared with the refresh path.
        val path = chain.request().url.toString().replace(SessionHolder.baseUrl, "", true)
        requestBuilder
            .addHeader("Accept", "application/json")
            .addHeader("Content-Type", "application/json")

        val authorization = buildAuthorization(path)
        if (authorization.isNotEmpty()) {
            requestBuilder.addHeader("Authorization", authorization)
        }

        val request = requestBuilder.build()
        // Only header names are logged, never their values.
        debug { "headers::${request.headers.names()}" }
        return chain.proceed(request)
    }

    // The refresh endpoint is authorized with the refresh token, all others with the access token.
    fun buildAuthorization(path: String): String =
        (if (path == "sessions/refresh") userRepository.user.refreshToken else userRepository.user.accessToken).let {
            if (it.isNullOrEmpty()) "" else "Bearer $it"
        }
}

// The debug text is built only on demand and is not emitted, like the bridge's other debug messages.
private inline fun debug(message: () -> String) {}
