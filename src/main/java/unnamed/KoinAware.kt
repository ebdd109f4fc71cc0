package unnamed

import org.koin.core.Koin
import org.koin.core.KoinComponent

interface  KoinAware : KoinComponent {
    /**
     * Every implementer resolves from the Koin that KoinAppHolder holds.
     */
    override fun getKoin(): Koin  = KoinAppHolder.koinApp.koin
}
