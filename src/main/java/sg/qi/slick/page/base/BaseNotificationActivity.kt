/*
 * Base screen that clears pending notifications when opened from a notification or the launcher,
 * then listens for a server log-out action while the activity lives. On log-out, LogOutConsumer
 * shows a dialog whose button calls postNotification. That passes the shared repositories and
 * notification service to closeAll and restarts at the launch activity.
 */
package sg.qi.slick.page.base

import android.content.Intent
import android.os.Bundle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import sg.qi.slick.SlickApp
import unnamed.AppViewModelFactory
import unnamed.DriverRepository
import unnamed.NotificationHelper
import unnamed.LocalDataStore
import unnamed.PushSessionManager
import unnamed.ServerAction
import unnamed.TripHistoryRepository
import unnamed.UserProfileRepository
import unnamed.VehicleRepository
import unnamed.closeAll
import unnamed.startLaunchActivity

abstract class BaseNotificationActivity : BaseActivity() {

    /**
     * Every repository below comes from this one factory, created on first use because the
     * application object is not available before the activity is attached.
     */
    private val component: AppViewModelFactory by lazy {
        AppViewModelFactory.getOrCreate(application as SlickApp)
    }

    val notificationService: PushSessionManager by lazy {
        component.notificationService
    }

    private val userRepository: UserProfileRepository by lazy {
        component.userRepository
    }

    private val vehicleRepository: VehicleRepository by lazy {
        component.vehicleRepository
    }

    private val driverRepository: DriverRepository by lazy {
        component.driverRepository
    }

    private val otaKeyRepository: LocalDataStore by lazy {
        component.otaKeyRepository
    }

    private val tripHistoryRepository: TripHistoryRepository by lazy {
        component.tripHistoryRepository
    }

    fun postNotification() {
        closeAll(
            userRepository,
            vehicleRepository,
            driverRepository,
            otaKeyRepository,
            tripHistoryRepository,
            notificationService
        )
        // These flags clear the existing task, so the launch activity starts as the root of a new
        // one.
        startLaunchActivity(
            this,
            Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Opened from a notification or the launcher
        if (intent.hasExtra("extra.fromNotifications")
            || intent.hasCategory(Intent.CATEGORY_LAUNCHER)
        ) {
            NotificationHelper.cancelAllNotifications(this)
        }

        // Subscribes on the io scheduler but delivers on the main thread, because LogOutConsumer
        // shows a dialog; errors are only printed.
        val disposable: Disposable = notificationService.observeActions(ServerAction.LOG_OUT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LogOutConsumer(this), ErrorLogConsumer.errorConsumer)
        // Registered so that onDestroy in BaseActivity disposes the subscription.
        addDisposable(disposable)
    }
}
