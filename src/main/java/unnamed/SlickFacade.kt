/*
 * Results come back through callbacks: onSuccess gets a Boolean, and failures go to an ErrorResult
 * callback that callers may pass as null. addVehicle's success callback may be null as well.
 */
package unnamed

import sg.melsalia.sdk.base.SlickApplication

/**
 * What the app calls on the SDK bridge; SlickManager implements it.
 */
interface SlickFacade {
    fun stop()
    fun loadSession(onSuccess: (Boolean) -> Unit, onFailed: ((ErrorResult) -> Unit)?)
    fun refreshSession(onSuccess: (Boolean) -> Unit, onFailed: ((ErrorResult) -> Unit)?)
    fun syncData(onSuccess: (Boolean) -> Unit, onFailed: ((ErrorResult) -> Unit)?)
    fun addVehicle(
        vehicle: SlickVehicle,
        isNewKey: Boolean,
        onSuccess: ((Boolean) -> Unit)?,
        onFailed: ((ErrorResult) -> Unit)?
    )
    /**
     * Unlike the other operations, this answers synchronously with a Boolean instead of through
     * callbacks.
     */
    fun removeDevice(vehicleId: Long): Boolean
    fun setSlickApplication(slickApplication: SlickApplication)
    fun setCallback(callback: AuthTokenListener)
    fun setToken(token: AuthToken)
    fun login(token: AuthToken, onSuccess: (Boolean) -> Unit, onFailed: ((ErrorResult) -> Unit)?)
    fun initialize(baseURL: String)
}
