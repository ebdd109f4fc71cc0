/*
 * Stand-in for the part of firebase-messaging's FirebaseMessaging that needs FirebaseApp's wiring and Google's FCM
 * servers: on a phone, getInstance() is built by FirebaseApp and turning auto-init on starts the token sync with FCM
 * through Play services; here neither is reachable, so the one instance keeps the auto-init flag the app sets.
 * Registered for every run in src/test/resources/robolectric.properties (shadows=).
 */
package standin

import com.google.firebase.messaging.FirebaseMessaging
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

@Implements(FirebaseMessaging::class)
class ShadowFirebaseMessaging {
    private var autoInitEnabled = false

    @Implementation
    fun isAutoInitEnabled(): Boolean = autoInitEnabled

    @Implementation
    fun setAutoInitEnabled(enable: Boolean) {
        autoInitEnabled = enable
    }

    companion object {
        private var instance: FirebaseMessaging? = null

        @JvmStatic
        @Implementation
        @Synchronized
        fun getInstance(): FirebaseMessaging = instance ?: unwired(FirebaseMessaging::class.java).also { instance = it }

        @JvmStatic
        @Resetter
        @Synchronized
        fun reset() {
            instance = null
        }
    }
}
