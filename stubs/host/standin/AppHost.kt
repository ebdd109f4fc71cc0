/*
 * The host's part of a run (the tests and the start harness), not a stand-in itself: starts the stand-ins, points
 * the app's settings at them (slick.api.url, slick.report.url, callebex.api.url) and joins the back end to the key
 * server it works with. Robolectric creates the
 * Application named in the manifest (SlickApp) before a test's @Before, so AppTestBase calls start() from
 * @BeforeClass: the settings are in place when SlickApp.onCreate reads them.
 */
package standin

object AppHost {
    lateinit var backend: BackendServer
        private set
    lateinit var keyServer: KeyServer
        private set

    /** Starts the stand-ins once per sandbox and sets the settings the app reads at its start. */
    @JvmStatic
    @Synchronized
    fun start() {
        if (::backend.isInitialized) return
        backend = BackendServer.start()
        System.setProperty("slick.api.url", backend.baseUrl())
        System.setProperty("slick.report.url", backend.reportUrl())
        keyServer = KeyServer.start(0)
        System.setProperty("callebex.api.url", keyServer.baseUrl())
        backend.keyServer = keyServer
    }
}
