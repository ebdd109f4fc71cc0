/*
 * Shows the app's settings as a list and keeps that list in step with the view model. The
 * adapter's callbacks send toggles to the view model and open the profile editor or the
 * auto-connect vehicle screen. Pull-to-refresh and each done-state emission both go through
 * refresh(), and the loading state drives the spinner. Polling starts in onResume and
 * subscriptions are dropped in onPause. An authentication failure from config loading, refresh or
 * an update leads to logout, which restarts the launch flow in a new task.
 */
package sg.qi.slick.page.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_setting.*
import sg.qi.slick.R
import sg.qi.slick.SlickApp
import sg.qi.slick.page.account.editprofile.EditProfileActivity
import sg.qi.slick.page.base.BaseNotificationActivity
import unnamed.AppViewModelFactory
import unnamed.ConfigurableSettingsViewModel
import unnamed.ErrorDialogHelper
import unnamed.KeyAdapter
import unnamed.NotificationSetting
import unnamed.NotificationSettingUiModel
import unnamed.ResponseCode
import unnamed.logEvent
import unnamed.logScreenView
import unnamed.startLaunchActivity

class SettingActivity : BaseNotificationActivity() {
    private lateinit var mViewModel: ConfigurableSettingsViewModel
    private lateinit var mAdapter: KeyAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The slide-in animation plays only on a fresh start, not when the activity is recreated
        // from saved state.
        if (savedInstanceState == null) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation)
        }
        // The view model must exist before the adapter is built, because the adapter receives the
        // bound reference mViewModel::enableSetting.
        mViewModel = AppViewModelFactory.getOrCreate(application as SlickApp).create(ConfigurableSettingsViewModel::class.java)
        setContentView(R.layout.activity_setting)

        mAdapter = KeyAdapter(this,
                mViewModel::enableSetting,
                this::onToggledAutoUnLock,
                this::editProfile,
                this::selectAutoConnectVehicle)

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter

        // The literal is above Int.MAX_VALUE, so Kotlin types it as Long; toInt() keeps the same
        // 32 ARGB bits.
        swipeRefreshLayout.setColorSchemeColors(0xFF7BACD5.toInt())
        swipeRefreshLayout.setOnRefreshListener { refresh() }
        mViewModel.loadingState.observe(this) {
            if (it != null) {
                val loading = it
                // Scrolls back to the top only when a visible refresh finishes, that is, when the
                // spinner was showing and loading has just turned false.
                if (swipeRefreshLayout.isRefreshing && !loading) {
                    recyclerView.smoothScrollToPosition(0)
                }
                swipeRefreshLayout.isRefreshing = loading
            }
        }
        mViewModel.doneState.observe(this) {
            refresh()
        }
        setupViewModel()
    }

    override fun onResume() {
        super.onResume()
        mViewModel.startPolling()
    }

    override fun onPause() {
        // Clearing happens before super, which undoes the polling that onResume started.
        mViewModel.clearDisposables()
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        mViewModel.refreshVehicle()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_close_black_24dp)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                // Called after finish() so that the closing transition slides out to the right.
                overridePendingTransition(0, R.anim.slide_out_right)
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(0, R.anim.slide_out_right)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the profile editor reloads the list; a cancelled edit leaves it
        // unchanged.
        if (requestCode == editProfileRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                loadSettings()
            }
        }
    }

    private fun editProfile() {
        startActivityForResult(Intent(this, EditProfileActivity::class.java), editProfileRequestCode)
    }

    private fun setupViewModel() {
        logScreenView(this, "settings_screen")
        loadSettings()
        // Both callbacks clear ready. An error whose code matches InvalidAuthenticationToken logs
        // out, and any other error is shown in a dialog.
        mViewModel.loadConfig({
            mViewModel.ready = false
        }, {
            mViewModel.ready = false
            if (it.code == ResponseCode.InvalidAuthenticationToken.code) {
                logout()
            } else {
                ErrorDialogHelper.showError(this, it)
            }
        })

        addDisposable(mViewModel.onDataChange()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Log update request fired
                    if (it != null && it == 0) {
                        // Only a value of exactly 0 is logged; null and any other value are
                        // ignored.
                        logEvent(this, "settings_updated")
                    }
                })

        addDisposable(mViewModel.onUpdateError()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The error text is compared as an exact string, so any other message is shown
                    // to the user instead of logging out.
                    if (it == "Unauthorized access") {
                        logout()
                    } else {
                        ErrorDialogHelper.showMessage(this, it)
                    }
                })
    }

    private fun loadSettings() {
        addDisposable(mViewModel.loadSettings()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // While the view model reports selected settings, freshly loaded data is not
                    // pushed to the adapter.
                    if (!mViewModel.hasSelectedSettings()) {
                        mAdapter.updateUiModel(it)
                    }
                })
    }

    private fun logout() {
        mViewModel.clearSelection()
        mViewModel.releaseResources()
        logEvent(this, "logged_out")
        // The toast and navigation are posted to the UI thread because logout is also reached from
        // view-model callbacks.
        runOnUiThread {
            Toast.makeText(this, getString(R.string.message_logged_out), Toast.LENGTH_LONG).show()
            // These flags clear the existing task, so Back cannot return to this screen after
            // logout.
            startLaunchActivity(this, Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
    }

    private fun refresh() {
        // The first callback logs out and the second shows the error in a dialog.
        mViewModel.requestRefresh({
            logout()
        }, {
            ErrorDialogHelper.showError(this, it)
        })
    }

    private fun selectAutoConnectVehicle() {
        startActivity(Intent(this, AutoConnectVehicleActivity::class.java))
    }

    private fun onToggledAutoUnLock(isEnable: Boolean) {
        // Builds an auto_unlock model with the same flag in both objects and sends it down the
        // same enableSetting path as the other toggles.
        mViewModel.enableSetting(NotificationSettingUiModel("auto_unlock", isEnable, NotificationSetting("auto_unlock", isEnable)))
    }

    companion object {
        /**
         * onActivityResult matches this code to recognise the result from EditProfileActivity.
         */
        const val editProfileRequestCode = 1201
    }
}
