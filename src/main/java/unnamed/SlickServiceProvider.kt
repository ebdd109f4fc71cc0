/*
 * Builds a Retrofit client from the user repository and HTTPS flag, and exposes a SlickService
 * created from it.
 */
package unnamed

import retrofit2.Retrofit

import sg.melsalia.sdk.repository.UserRepository
import sg.melsalia.sdk.repository.service.SlickService

class SlickServiceProvider(userRepository: UserRepository, useHttps: Boolean): ServiceProvider {

    private val retrofit: Retrofit = ApiClientFactory.ApiClient(userRepository, useHttps).retrofit

    override val service: SlickService = retrofit.create(SlickService::class.java)
}
