package unnamed

import org.koin.android.ext.koin.androidContext
import org.koin.dsl.koinApplication
import sg.melsalia.sdk.base.SlickApplication

/**
 * setSlickApplication must run before initialize, and initialize before the other overrides.
 * Otherwise the lateinit fields throw UninitializedPropertyAccessException.
 */
object SlickManager: SlickFacade {

  private lateinit var slickHelper: SlickVehicleManager
  private lateinit var slickApplication: SlickApplication

  override fun stop() {
    slickHelper.resetTokenState()
  }

  override fun loadSession(
    success: (Boolean) -> Unit,
    onErrorCallback: ((ErrorResult) -> Unit)?
  ) {
    slickHelper.lock(success, onErrorCallback)
  }

  override fun refreshSession(
    success: (Boolean) -> Unit,
    onErrorCallback: ((ErrorResult) -> Unit)?
  ) {
    slickHelper.unlock(success, onErrorCallback)
  }

  override fun syncData(
    success: (Boolean) -> Unit,
    onErrorCallback: ((ErrorResult) -> Unit)?
  ) {
    slickHelper.disconnect(success, onErrorCallback)
  }

  override fun addVehicle(
    slickVehicle: SlickVehicle,
    isShow: Boolean,
    onTripSuccessCallback: ((Boolean) -> Unit)?,
    onTripErrorCallback: ((ErrorResult) -> Unit)?
  ) {
    slickHelper.connectVehicle(slickVehicle, isShow, onTripSuccessCallback, onTripErrorCallback)
  }

  /**
   * This only reports whether a key exists for vehicleId and removes nothing.
   */
  override fun removeDevice(vehicleId: Long): Boolean {
    return slickHelper.hasKey(vehicleId)
  }

  override fun setSlickApplication(slickApplication: SlickApplication) {
    this.slickApplication = slickApplication
  }

  private fun setKoinApplication() {
    KoinAppHolder.setKoinApp(
        koinApplication {
          androidContext(slickApplication)
          modules(SdkModules.getModule())
        }
    )
  }

  override fun setCallback(callback: AuthTokenListener) {
    slickHelper.setAuthTokenListener(callback)
  }

  override fun setToken(token: AuthToken) {
    slickHelper.updateToken(token)
  }

  override fun login(
    token: AuthToken,
    success: (Boolean) -> Unit,
    onErrorCallback: ((ErrorResult) -> Unit)?
  ) {
    slickHelper.loginWithToken(token, success, onErrorCallback)
  }

  /**
   * Koin and the manager both need slickApplication, so the order matters. Calling this again
   * replaces the Koin app and the manager and starts the OTA key service again.
   */
  override fun initialize(baseURL: String) {
    ManagerStorage.setCurrentKey(baseURL)
    setKoinApplication()
    slickApplication.initNetworkState()
    slickHelper = SlickVehicleManager(slickApplication)
    slickHelper.startOtaKeyService()
  }
}
