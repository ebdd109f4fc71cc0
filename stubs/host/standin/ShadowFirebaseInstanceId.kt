/*
 * Stand-in for the part of firebase-iid's FirebaseInstanceId that needs FirebaseApp's wiring and Google's servers:
 * on a phone, FCM issues this app instance a registration token through Play services; here the one instance issues
 * its own random token and answers it from getInstanceId() (a completed task) and getToken().
 * Registered for every run in src/test/resources/robolectric.properties (shadows=).
 */
package standin

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import java.util.UUID

@Implements(FirebaseInstanceId::class)
class ShadowFirebaseInstanceId {
    private val id = UUID.randomUUID().toString()
    private val token = "fcm-" + UUID.randomUUID()

    @Implementation
    fun getInstanceId(): Task<InstanceIdResult> = Tasks.forResult(object : InstanceIdResult {
        override fun getId(): String = this@ShadowFirebaseInstanceId.id
        override fun getToken(): String = this@ShadowFirebaseInstanceId.token
    })

    @Implementation
    fun getToken(): String = token

    companion object {
        private var instance: FirebaseInstanceId? = null

        @JvmStatic
        @Implementation
        @Synchronized
        fun getInstance(): FirebaseInstanceId = instance ?: unwired(FirebaseInstanceId::class.java).also { instance = it }

        @JvmStatic
        @Resetter
        @Synchronized
        fun reset() {
            instance = null
        }
    }
}

/**
 * An instance of [type] made without its constructors, which take FirebaseApp's components; Robolectric's own part of
 * construction (`$$robo$init`) gives it its shadow.
 */
internal fun <T> unwired(type: Class<T>): T = type.cast(sun.reflect.ReflectionFactory.getReflectionFactory()
        .newConstructorForSerialization(type, Any::class.java.getDeclaredConstructor()).newInstance()).also {
    type.getDeclaredMethod("\$\$robo\$init").apply { isAccessible = true }.invoke(it)
}
