package sg.qi.slick

import sg.melsalia.sdk.base.SlickApplication
import unnamed.SlickManager

/**
 * The app's Application (AndroidManifest.xml). SlickApplication binds the key SDK's service; here
 * the SDK bridge is given the back end's URL (setting `slick.api.url`).
 */
class SlickApp : SlickApplication() {

    override fun onCreate() {
        super.onCreate()
        SlickManager.initialize(System.getProperty("slick.api.url", BASE_URL))
    }

    companion object {
        const val BASE_URL = "https://api.example/api/v1/"
    }
}
