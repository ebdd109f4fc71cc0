/*
 * Builds a Retrofit client once, in the constructor. It uses the shared companion Gson for
 * conversion and the base URL held in SessionHolder at that moment. Its OkHttp client has
 * 30-second read and connect timeouts, BASIC request logging and a BridgeAuthInterceptor at
 * network level. An AuthTokenAuthenticator is added only when authentication is true.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import sg.melsalia.sdk.repository.UserRepository

interface ApiClientFactory {
    class ApiClient (
        private val userRepository: UserRepository,
        private val authentication: Boolean): ApiClientFactory {

        val retrofit: Retrofit

        /**
         * SessionHolder.baseUrl is read only here, so changing it later does not affect a client
         * that already exists.
         */
        init {
            retrofit = Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(SessionHolder.baseUrl)
                .client(createHttpClient())
                .build()
        }

        private fun createHttpClient(): OkHttpClient {
            val loggingInterceptor = HttpLoggingInterceptor().apply {
               level = HttpLoggingInterceptor.Level.BASIC
            }

            val client = OkHttpClient.Builder()
            client.readTimeout(30L, TimeUnit.SECONDS)
            client.connectTimeout(30L, TimeUnit.SECONDS)
            // As an application interceptor it logs before the network-level BridgeAuthInterceptor runs,
            // so it never shows that interceptor's changes.
            client.addInterceptor(loggingInterceptor)
            client.addNetworkInterceptor(BridgeAuthInterceptor(userRepository))
            // OkHttp consults an authenticator only after an authentication challenge such as a
            // 401 response, so clients built with false never retry those responses.
            if(authentication) {
                client.authenticator(AuthTokenAuthenticator(userRepository))
            }
            return client.build()
        }

        companion object {
            /**
             * A single instance is shared by every ApiClient; 'Z' writes the zone as a numeric
             * offset such as +0800, and maps with non-primitive keys are serialized as arrays of
             * key-value pairs.
             */
            val gson: Gson = GsonBuilder()
                .enableComplexMapKeySerialization()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .create()
        }

    }

}
