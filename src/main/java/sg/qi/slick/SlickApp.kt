package sg.qi.slick

import sg.melsalia.sdk.base.SlickApplication
import unnamed.AppViewModelFactory
import unnamed.SlickManager
import unnamed.getDeviceId

/**
 * The app's Application (AndroidManifest.xml). SlickApplication binds the key SDK's service; here
 * the SDK bridge is given the back end's URL (setting `slick.api.url`), and this device is registered for push
 * messages (PushSessionManager.registerDevice: its push token, synced at log-in, unregistered at log-out).
 */
class SlickApp : SlickApplication() {

    override fun onCreate() {
        super.onCreate()
        SlickManager.initialize(System.getProperty("slick.api.url", BASE_URL))
        AppViewModelFactory.getOrCreate(this).notificationService.registerDevice(getDeviceId(this).toString())
    }

    companion object {
        const val BASE_URL = "https://api.example/api/v1/"
    }
}
