/*
 * Keeps the device's push token and its server-side registration consistent with the signed-in
 * user, and relays notifications to subscribers by action. registerDevice stores the device id and
 * fetches the push token asynchronously into mToken. syncDeviceToken then compares the stored
 * registration with the current device, user and token, and registers again only on a mismatch.
 * dispatchNotification publishes into a subject that observeActions exposes as filtered Flowables,
 * and on log-out it closes the repositories first.
 */
package unnamed

import android.annotation.SuppressLint

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.FirebaseMessaging

import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.subjects.PublishSubject

class PushSessionManager
constructor(
    private val repository: DeviceTokenRepository,
    private val userRepository: UserProfileRepository,
    private val vehicleRepository: VehicleRepository,
    private val driverRepository: DriverRepository,
    private val otaKeyRepository: LocalDataStore,
    private val tripHistoryRepository: TripHistoryRepository
) {

    // Set only when the token fetch succeeds, and until then syncDeviceToken does nothing.
    private lateinit var mToken: String
    // Set only by registerDevice, so unregisterDevice must come after it because reading this
    // lateinit field earlier throws.
    private lateinit var mDeviceId: String
    // A hot subject, so a subscriber receives only notifications dispatched after it subscribes.
    private val actionBus: PublishSubject<AppNotification> = PublishSubject.create()

    @SuppressLint("CheckResult")
    fun registerDevice(deviceId: String) {
        this.mDeviceId = deviceId
        FirebaseMessaging.getInstance().isAutoInitEnabled = true
        fetchPushToken()
    }

    private fun fetchPushToken() {
        FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
                    override fun onComplete(task: Task<InstanceIdResult>) {
                        if (!task.isSuccessful) {
                            AppLogger.log("getInstanceId failed" + task.exception)
                            return
                        }
                        // A null result becomes an empty token, and registerToken then skips it as
                        // blank.
                        val token = task.result?.token ?: ""
                        this@PushSessionManager.mToken = token
                    }
                })
    }

    fun registerToken(deviceId: String, token: String): Completable {
        // Completes without a server call unless there is a non-blank token and a signed-in
        // profile.
        return if (token.isBlank() || !userRepository.user.exists()) {
            Completable.complete()
        } else {
            repository.saveDeviceToken(deviceId, token)
        }
    }

    fun unregisterDevice() {
        if (mDeviceId.isBlank()) {
            return
        }
        repository.clearLocalConfigs()
    }

    fun syncDeviceToken(deviceId: String): Completable {
        if (!this::mToken.isInitialized) {
            return Completable.complete()
        }
        return repository.getDeviceToken().run {
            map { token ->
                val profile = userRepository.user
                // This is true when the stored registration already matches, and NotReadyPredicate
                // keeps only false, so a registration happens only on a mismatch.
                token.isValid() && profile.exists()
                        && token.deviceId == deviceId
                        && token.authorization == profile.id
                        && token.token == this@PushSessionManager.mToken
            }
                    .filter(NotReadyPredicate)
                    .flatMapCompletable {
                        // Sends the token held at this moment, which is read again rather than
                        // captured from the comparison.
                        registerToken(deviceId, mToken)
                    }
        }
    }

    fun observeActions(vararg actions: ServerAction): Flowable<AppNotification> {
        // BUFFER keeps every notification for a slow subscriber instead of dropping any.
        return actionBus.toFlowable(BackpressureStrategy.BUFFER)
                .filter(ActionFilter(actions))
    }

    fun dispatchNotification(notification: AppNotification) {
        // On LOG_OUT the repositories go to closeAll before subscribers receive the
        // notification.
        if (notification.action == ServerAction.LOG_OUT) {
            closeAll(
                    userRepository, vehicleRepository,
                    driverRepository, otaKeyRepository,
                    tripHistoryRepository, this
            )
        }
        actionBus.onNext(notification)
    }

}
