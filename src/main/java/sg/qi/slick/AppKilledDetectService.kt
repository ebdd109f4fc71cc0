package sg.qi.slick

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Started by the splash screen in debug builds only; it binds nothing.
 */
class AppKilledDetectService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
