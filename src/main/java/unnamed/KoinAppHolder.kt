/*
 * Process-wide slot for the Koin application; reading it before assignment throws.
 */
package unnamed

import org.koin.core.KoinApplication

object KoinAppHolder {
    lateinit var koinApp: KoinApplication
}
