/*
 * Shows the details of a single trip whose id comes from the launching intent. The view model is
 * created in onCreate, and the toolbar is set up in onPostCreate. Each onResume starts a fresh
 * load of the trip off the main thread and binds the result to the views on the main thread.
 * onPause cancels that load. Leaving through back or up plays the same fade-out animation.
 */
package sg.qi.slick.page.triphistory.detail

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import sg.qi.slick.R
import sg.qi.slick.SlickApp
import sg.qi.slick.page.base.BaseNotificationActivity
import sg.qi.slick.view.AdjustableImageView
import unnamed.AppViewModelFactory
import unnamed.ImageLoader
import unnamed.TripHistoryDetailUiModel
import unnamed.TripHistoryDetailViewModel

class TripHistoryDetailActivity : BaseNotificationActivity() {

  /**
   * Assigned in onCreate, which runs before onResume first reads it.
   */
  lateinit var mViewModel: TripHistoryDetailViewModel

  /**
   * The in-flight trip load; it is replaced on every resume and cleared on pause, so results never
   * reach the views while paused.
   */
  private var mTripDisposable: Disposable? = null

  companion object {
    /**
     * Read in onResume and passed to loadTrip unchecked.
     */
    const val EXTRA_TRIP_ID = "extra.tripId"
  }

  override fun onBackPressed() {
    super.onBackPressed()
    overridePendingTransition(0, R.anim.fade_out)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // A non-null bundle means the activity is being recreated, so the enter animation is skipped.
    if (savedInstanceState == null) {
      overridePendingTransition(R.anim.fade_in, R.anim.slide_down)
    }
    mViewModel =
        ViewModelProviders.of(this, AppViewModelFactory.getOrCreate(application as SlickApp)).get(
            TripHistoryDetailViewModel::class.java)
    setContentView(R.layout.activity_trip_history_detail)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      android.R.id.home -> {
        finish()
        // Matches onBackPressed so up and back exit alike.
        overridePendingTransition(0, R.anim.fade_out)
        return true
      }
      else -> {
        return super.onOptionsItemSelected(item)
      }
    }
  }

  override fun onPostCreate(savedInstanceState: Bundle?) {
    super.onPostCreate(savedInstanceState)
    // The toolbar is in the layout inflated in onCreate, so it exists by now.
    setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    supportActionBar?.apply {
      setDisplayHomeAsUpEnabled(true)
      setDisplayShowHomeEnabled(true)
      setHomeAsUpIndicator(R.drawable.ic_back)
    }
  }

  @SuppressLint("CheckResult")
  override fun onResume() {
    super.onResume()
    val tripId = intent.getStringExtra(EXTRA_TRIP_ID)
    // Cancel any earlier load first, so two subscriptions never bind at once.
    mTripDisposable?.dispose()
    mTripDisposable = mViewModel.loadTrip(tripId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::bind, { throwable ->
          throwable.printStackTrace()
          finish()
        })
  }

  override fun onPause() {
    mTripDisposable?.dispose()
    mTripDisposable = null
    super.onPause()
  }

  private fun bind(model: TripHistoryDetailUiModel) {
    // Shows the placeholder if the image fails to load.
    ImageLoader.load(findViewById<AdjustableImageView>(R.id.imageView), model.imageUrl) {
      setErrorResource(R.drawable.ic_placeholder)
    }
    findViewById<TextView>(R.id.vehicleName).text = model.vehicleName
    findViewById<TextView>(R.id.driverName).text = model.driverName
    findViewById<TextView>(R.id.driverEmail).text = model.driverEmail
    findViewById<TextView>(R.id.dateTimeText).text = model.dateTime
    findViewById<TextView>(R.id.vehiclePlate).text = model.vehiclePlate
    findViewById<TextView>(R.id.vehicleModel).text =
        getString(R.string.vehicle_brand_model, model.vehicleBrand, model.vehicleModel)
    findViewById<TextView>(R.id.distanceText).text = model.km
    findViewById<TextView>(R.id.tripStartText).text = model.startLocation
    findViewById<TextView>(R.id.tripEndText).text = model.endLocation
  }
}
