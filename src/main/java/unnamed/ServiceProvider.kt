/*
 * Gives implementers one read-only SlickService through the service property.
 */
package unnamed

import sg.melsalia.sdk.repository.service.SlickService

interface ServiceProvider {
    val service: SlickService
}
