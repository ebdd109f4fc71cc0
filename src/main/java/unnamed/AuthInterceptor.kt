/*
 * Adds JSON and authorization headers to each OkHttp request except those to the report endpoint,
 * choosing the token by the request path relative to the base URL.
 */
package unnamed

import android.content.Context
import android.preference.PreferenceManager

import okhttp3.Interceptor
import okhttp3.Response
import sg.qi.slick.retrofit.RetrofitApiService

class AuthInterceptor(
    val appContext: Context
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        // Removes the base URL so the rest, such as "sessions/refresh", can be matched against
        // endpoint names exactly; any query string stays attached.
        val url = chain.request().url.toString().replace(RetrofitApiService.BASE_URL, "")

        val hasNoAuthHeader = url == RetrofitApiService.REPORT_URL
        if (!hasNoAuthHeader) {
            builder
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")

            val header = resolveAuthHeader(url)
            // An empty value (a no-auth endpoint or no stored token) sends no Authorization
            // header.
            if (header.isNotEmpty()) {
                builder.addHeader("Authorization", header)
            }
        }

        val request = builder.build()
        return chain.proceed(request)
    }

    fun resolveAuthHeader(url: String): String {
        // Tokens are read from preferences on every request, and missing keys yield an empty
        // string.
        val accessToken = PreferenceManager.getDefaultSharedPreferences(appContext).getString("accessToken", "")!!
        val refreshToken = PreferenceManager.getDefaultSharedPreferences(appContext).getString("refreshToken", "")!!
        return when (url) {
            "accounts/password/reset/email",
            "create_account",
            RetrofitApiService.REPORT_URL -> ""
            "sessions/refresh" -> refreshToken
            else -> accessToken
        }
    }
}
