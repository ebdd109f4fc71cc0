package unnamed

import android.content.Context
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import sg.qi.slick.retrofit.RetrofitApiService

/**
 * Builds the app's RetrofitApiService: Gson bodies, RxJava2 calls, the stored token on every
 * request (AuthInterceptor) and, with withAuth, a token refresh on 401 (TokenAuthenticator).
 */
object RetrofitProvider {

    fun create(context: Context, withAuth: Boolean = true): RetrofitApiService {
        val appContext = context.applicationContext
        val client = OkHttpClient.Builder()
            .addNetworkInterceptor(AuthInterceptor(appContext))
        if (withAuth) {
            client.authenticator(TokenAuthenticator(appContext))
        }
        return Retrofit.Builder()
            .baseUrl(RetrofitApiService.BASE_URL)
            .client(client.build())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(RetrofitApiService::class.java)
    }
}
