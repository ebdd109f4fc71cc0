/*
 * Drives the login screen. login calls the repository with the lowercased email, company id and
 * device id. A successful session response has its tokens stored and chains into fetching the user
 * profile, which is saved along with the tokens. Notification settings and the device token are
 * then synced. Whatever response comes out of the chain is mapped on the main thread to one
 * LoginStatus, which observers read through loginState.
 */
package unnamed

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import sg.qi.slick.SlickApp

class LoginViewModel(
	private val slickApp: SlickApp,
	private val userRepository: UserProfileRepository,
	private val userConfigRepository: VehicleNotificationRepository,
	private val notificationService: PushSessionManager
) : BaseViewModel(slickApp) {
	private val loginStateField = MutableLiveData<LoginStatus>()
	val loginState: LiveData<LoginStatus> = loginStateField

	val user: UserProfile
		get() = userRepository.user

	val accessToken: String?
		get() = userRepository.getLastLoggedEmail()

	fun logout() {
		userRepository.logout()
	}

	@SuppressLint("CheckResult")
	fun login(email: String, password: String) {
		// Set before the request starts so observers see progress at once; assigning value
		// requires the main thread.
		loginStateField.value = LoginStatus.LOGGING_IN

		userRepository
			.login(
				email.toLowerCase(),
				password,
				getCompanyId(application, false),
				getDeviceId(application).toString()
			).flatMap {
				val body = it.data
				// Any other response, including a failed one, skips the profile fetch and passes
				// straight through to the subscriber.
				if (it.isSuccess && body is SessionResponse) {
					userRepository.storeTokens(body.data.accessToken, body.data.refreshToken)
					fetchUserSession(body.data.accessToken, body.data.refreshToken)
				} else {
					Single.just(it)
				}
			}.subscribeOn(singleScheduler)
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe({
				val body = it.data
				if (it.isSuccess) {
					loginStateField.value = LoginStatus.SUCCESS
				} else if (body is StatusMessage) {
					when (body.status) {
						ErrorCode.UsernameOrPasswordIsWrong.code -> {
							loginStateField.value = LoginStatus.INVALID_USERNAME_OR_PASSWORD_ERROR
						}
						ErrorCode.CannotReachServer.code -> {
							// The same server error is split by a connectivity check, so the user
							// is told whether the device or the server is at fault.
							if (isNetworkAvailable(application)) {
								loginStateField.value = LoginStatus.SERVER_IS_NOT_AVAILABLE
							} else {
								loginStateField.value = LoginStatus.NO_INTERNET_CONNECTION
							}
						}
						else -> {
							loginStateField.value = LoginStatus.OTHER_ERROR
						}
					}
				}
			}, {
				// Exceptions thrown anywhere in the chain end up here rather than in the success
				// branch.
				loginStateField.value = LoginStatus.OTHER_ERROR
			})
	}

	private fun fetchUserSession(email: String, password: String): Single<ApiResponse> {
		return userRepository
			.fetchUser()
			.flatMap {
				val body = it.data
				if (it.isSuccess && body is UsersResponse) {
					// The profile is saved only for a successful UsersResponse, but the response
					// is passed on either way.
					persistSession(email, password, body)
				}
				Single.just(it)
			}
			.doOnSuccess {
				// Runs for every emitted response, failed ones included, and reads the user that
				// persistSession may just have replaced.
				userConfigRepository.fetchNotificationSettings(slickApp, userRepository.user)
				// Separate fire-and-forget subscription on the IO scheduler; its errors are only
				// printed and never affect the login state.
				notificationService.syncDeviceToken(getDeviceId(slickApp).toString())
					.subscribeOn(Schedulers.io())
					.subscribe(NoOpAction, ErrorLogConsumer)
			}
	}

	// Builds the stored profile from the first returned profile, together with the bearer tokens.
	private fun persistSession(
		email: String,
		password: String,
		usersResponse: UsersResponse
	) {
		userRepository.saveUser(UserProfile().also { profile ->
			profile.id = usersResponse.data.users?.get(0)?.id ?: ""
			profile.email = usersResponse.data.users?.get(0)?.email ?: ""
			profile.name = usersResponse.data.users?.get(0)?.name ?: ""
			profile.phone = usersResponse.data.users?.get(0)?.phone ?: ""
			profile.companyId = usersResponse.data.users?.get(0)?.companyId ?: ""
			profile.vehicle = usersResponse.data.users?.get(0)?.vehicle
			// Stored in whole seconds: 5_500 ms becomes 5.
			profile.loginTime = System.currentTimeMillis() / 1000
			// The email and password parameters receive the access and refresh tokens passed in
			// from login, so each is stored with a Bearer prefix.
			profile.accessToken = "Bearer $email"
			profile.refreshToken = "Bearer $password"
		})
	}
}
