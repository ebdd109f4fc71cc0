/*
 * Refreshes the session when a response is judged unauthorized and replays the request with new
 * tokens. authenticate checks the response through isUnauthorized, runs a synchronous refresh,
 * stores the new tokens and adds a Bearer header to the original request. For logout it also swaps
 * in a body from buildRefreshBody. A null return tells OkHttp to stop retrying.
 */
package unnamed

import android.content.Context

import java.nio.charset.Charset

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.Route

import org.json.JSONException
import org.json.JSONObject
import sg.qi.slick.retrofit.RetrofitApiService

/**
 * Custom Token Authenticator for refreshing expired tokens on demand;
 * this is only called if an API request returns 401 as the status code.
 */
class TokenAuthenticator(val context: Context): Authenticator {

	/**
	 * Builds a JSON body holding only the new refresh token and reuses the original body's content
	 * type. On JSONException it returns null, and the caller then keeps the original body.
	 */
	fun buildRefreshBody(body: RequestBody?, refreshToken: String): RequestBody? {
		return try {
			val json = JSONObject().apply {
				put("refreshToken", refreshToken)
			}
			RequestBody.create(body?.contentType(), json.toString())
		} catch (e: JSONException) {
			e.printStackTrace()
			null
		}
	}

	override fun authenticate(route: Route?, response: Response): Request? {
		return if (isUnauthorized(response)) {
			val retrofitService = RetrofitProvider.create(context, withAuth = false)
			val userRepository = UserProfileRepository(context, retrofitService)
			// Refresh your access_token using a synchronous api request
			val sessionResponse = retrofitService.refreshSessions().execute()
			return when (sessionResponse.isSuccessful) {
				true -> {
					val body = sessionResponse.body()?.string()
					body?.let {
						val session = gson.fromJson(body, SessionResponse::class.java).data
						// Store the new tokens
						userRepository.storeTokens(session.accessToken, session.refreshToken)
						val builder = response.request.newBuilder()
							.header("Authorization", "Bearer ${session.accessToken}")
						// Matches only when the URL with BASE_URL removed is exactly "logout", so
						// a query string or any other path leaves the body untouched.
						if (response.request.url.toString().replace(RetrofitApiService.BASE_URL, "") == "logout") {
							// Overwrite the refreshToken in the logout body
							val newBody = buildRefreshBody(response.request.body, session.refreshToken)
							newBody?.let { builder.post(it) }
						}
						builder.build()
					} ?: return null
				}
				else -> null
			}
		} else {
			null
		}
	}

	fun isUnauthorized(response: Response): Boolean {
		val body: String? = readResponseBody(response)
		// A missing, empty or non-JSON body counts as unauthorized whatever the status code.
		// Otherwise both a 401 code and the exact message "Unauthorized access" are required.
		return if (body.isNullOrEmpty() || !isValidJson(body)) {
			true
		} else {
			val jsonErrorMessage = JSONObject(body).optString("message")
			return (response.code == 401 && jsonErrorMessage == "Unauthorized access")
		}
	}

	fun readResponseBody(response: Response): String? {
		val source = response.body?.source()
		// Reading from a clone of the buffer gets the text without consuming the body, so it stays
		// readable afterwards.
		source?.request(Long.MAX_VALUE) // Buffer the entire body
		return source?.buffer()?.clone()?.readString(Charset.forName("UTF-8"))
	}
}
