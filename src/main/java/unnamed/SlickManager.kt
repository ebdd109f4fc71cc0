/*
 * A singleton facade that forwards each session, token and vehicle call to one SlickVehicleManager
 * built in initialize. Calls must come in order: first setSlickApplication, then initialize, which
 * stores the base URL, builds the Koin application on that context, starts network-state tracking
 * and creates the manager. Any forwarding method called before initialize throws
 * UninitializedPropertyAccessException from the lateinit field.
 */
package unnamed

import org.koin.android.ext.koin.androidContext
import org.koin.dsl.koinApplication
import sg.melsalia.sdk.base.SlickApplication

object SlickManager: SlickFacade {

  /**
   * Set only by initialize; a second initialize replaces it and calls startOtaKeyService again.
   */
  private lateinit var slickHelper: SlickVehicleManager
  private lateinit var slickApplication: SlickApplication

  override fun stop() {
    slickHelper.resetTokenState()
  }

  override fun loadSession(
    onSuccess: (Boolean) -> Unit,
    onFailed: ((ErrorResult) -> Unit)?
  ) {
    slickHelper.lock(onSuccess, onFailed)
  }

  override fun refreshSession(
    onSuccess: (Boolean) -> Unit,
    onFailed: ((ErrorResult) -> Unit)?
  ) {
    slickHelper.unlock(onSuccess, onFailed)
  }

  override fun syncData(
    onSuccess: (Boolean) -> Unit,
    onFailed: ((ErrorResult) -> Unit)?
  ) {
    slickHelper.disconnect(onSuccess, onFailed)
  }

  override fun addVehicle(
    vehicle: SlickVehicle,
    isNewKey: Boolean,
    onSuccess: ((Boolean) -> Unit)?,
    onFailed: ((ErrorResult) -> Unit)?
  ) {
    slickHelper.connectVehicle(vehicle, isNewKey, onSuccess, onFailed)
  }

  /**
   * Returns whatever hasKey reports for this id.
   */
  override fun removeDevice(vehicleId: Long): Boolean {
    return slickHelper.hasKey(vehicleId)
  }

  override fun setSlickApplication(slickApplication: SlickApplication) {
    this.slickApplication = slickApplication
  }

  private fun setKoinApplication() {
    KoinAppHolder.koinApp =
        koinApplication {
          androidContext(slickApplication)
          modules(SdkModules.module)
        }
  }

  override fun setCallback(callback: AuthTokenListener) {
    slickHelper.setUpdateTokenCallback(callback)
  }

  override fun setToken(token: AuthToken) {
    slickHelper.saveTokens(token)
  }

  override fun login(
    token: AuthToken,
    onSuccess: (Boolean) -> Unit,
    onFailed: ((ErrorResult) -> Unit)?
  ) {
    slickHelper.loginWithToken(token, onSuccess, onFailed)
  }

  override fun initialize(baseURL: String) {
    SessionHolder.baseUrl = baseURL
    // Needs slickApplication to be set already, since the Koin context is built from it.
    setKoinApplication()
    slickApplication.initNetworkState()
    slickHelper = SlickVehicleManager(slickApplication)
    slickHelper.startOtaKeyService()
  }
}
