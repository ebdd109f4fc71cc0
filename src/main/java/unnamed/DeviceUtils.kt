package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import sg.melsalia.sdk.repository.OTATokenRepository

object DeviceUtils {
    /** Forgets the OTA keys kept on the phone; the next connection asks the back end again. */
    fun resetTokenState(otaTokenRepository: OTATokenRepository) {
        CoroutineScope(Dispatchers.IO).launch {
            otaTokenRepository.clearAllKeys()
        }
    }
}
