package sg.qi.slick.page.triphistory.list

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlin.math.abs

import sg.qi.slick.R
import sg.qi.slick.SlickApp
import sg.qi.slick.page.base.BaseNotificationActivity
import sg.qi.slick.page.triphistory.detail.TripHistoryDetailActivity

import unnamed.AnimationHelper
import unnamed.AppViewModelFactory
import unnamed.MessageDialog
import unnamed.OptionsAdapter
import unnamed.ItemAdapter
import unnamed.ScreenState
import unnamed.TripHistoryUiModel
import unnamed.TripHistoryViewModel
import unnamed.logEvent
import unnamed.logScreenView
import unnamed.startLaunchActivity

/**
 * Screen that lists past trips in pages from TripHistoryViewModel, with a slide-in filter panel
 * and pull-to-refresh, and opens a trip's detail screen when a row is tapped.
 */
class TripHistoryActivity : BaseNotificationActivity() {

	private lateinit var mViewModel: TripHistoryViewModel
	private lateinit var mAdapter: ItemAdapter
	private lateinit var mFilterAdapter: OptionsAdapter
	/**
	 * Holds the trip-updates subscription made in observeViewModel; onPause disposes it and sets
	 * it to null, so each resume starts with a fresh one.
	 */
	private var mTripUpdatesDisposable: Disposable? = null
	
	public override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The enter animation plays only on a fresh start, not when the activity is recreated from
		// saved state.
		if (savedInstanceState == null) {
			overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
		}
		
		val app = application as SlickApp
		val factory = AppViewModelFactory.getOrCreate(app)
		// ViewModelProviders hands back the same TripHistoryViewModel across configuration
		// changes, so paging, state and filters survive a rotation.
		mViewModel = ViewModelProviders.of(this, factory).get(TripHistoryViewModel::class.java)
		
		setContentView(R.layout.trip_history_activity)
		findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
		// The first callback opens the tapped trip; the second passes each bound position to the
		// view model, which decides whether to fetch the next page.
		mAdapter = ItemAdapter({ trip, position -> openDetail(trip, position) },
		                      { position -> mViewModel.loadMoreIfNeeded(position) })
		findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
		
		// Setting recycler view for filter controls
		mFilterAdapter = OptionsAdapter()
		// The panel starts out showing the view model's current filter options.
		mFilterAdapter.setOptions(mViewModel.filterOptions)
		findViewById<RecyclerView>(R.id.filterRecyclerView).layoutManager = LinearLayoutManager(this)
		findViewById<RecyclerView>(R.id.filterRecyclerView).adapter = mFilterAdapter

		(findViewById<RecyclerView>(R.id.filterRecyclerView).itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
		
		findViewById<AppCompatTextView>(R.id.actionFilter).setOnClickListener { toggleFilterPanel() }
		findViewById<LinearLayout>(R.id.filterLayout).setOnClickListener { toggleFilterPanel() }
		findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeColors(0xFF7BACD5.toInt())
		// A pull calls refresh on the view model; the spinner itself is then driven by the loading
		// observer.
		findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
			.setOnRefreshListener(mViewModel::refresh)
	}
	
	public override fun onPostCreate(savedInstanceState: Bundle?) {
		super.onPostCreate(savedInstanceState)
		
		val toolbar = findViewById<Toolbar>(R.id.toolbar)
		// This runs in onPostCreate, after onCreate has inflated the layout that holds the
		// toolbar.
		setSupportActionBar(toolbar)

		val ab: ActionBar? = supportActionBar
		ab?.run {
			setDisplayHomeAsUpEnabled(true)
			setDisplayShowHomeEnabled(true)
			setHomeAsUpIndicator(R.drawable.ic_back)
		}
	}
	
	@SuppressLint("CheckResult")
	public override fun onResume() {
		super.onResume()
		// The last known state, or Loading if there is none yet, is drawn before the observers
		// attach, so the list and empty view are right as soon as the screen returns.
		val screenState = mViewModel.state.value ?: ScreenState.Loading
		renderState(screenState)
		
		// Observers are attached here and removed in onPause, so updates reach the screen only
		// while it is in the foreground.
		observeViewModel()
	}
	
	@SuppressLint("CheckResult")
	fun observeViewModel() {
		logScreenView(this, "trip_history_screen")
		
		// Any trip update triggers a full refresh on the main thread; the error handler does
		// nothing, so an error just ends the subscription.
		mTripUpdatesDisposable = mViewModel.observeTripUpdates()
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(
				{ _ -> mViewModel.refresh() },
				{ _ -> }
			)
		
		mViewModel.state.observe(this, androidx.lifecycle.Observer { screenState: ScreenState? ->
			renderState(screenState ?: ScreenState.Loading)
		})
		
		mViewModel.pagedTrips.observe(this, androidx.lifecycle.Observer { tripList: PagedList<TripHistoryUiModel>? ->
			mAdapter.submitList(tripList)
			// Each new page list also updates the screen state from its size, for example 0 loaded
			// trips versus 20.
			mViewModel.updateState(tripList?.size ?: 0)
		})

		mViewModel.loading.observe(this, androidx.lifecycle.Observer { loading: Boolean? ->
			val loadingValue: Boolean = loading ?: return@Observer
			// The isRefreshing check runs before setRefreshing changes the view, so the scroll to the top
			// only happens when loading turns off while that check still holds.
			if (findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing && !loadingValue) {
				findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(0)
			}
			findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(loadingValue)
		})

		mViewModel.authErrorEvent.observe(this, androidx.lifecycle.Observer { event: Boolean? ->
			if (event == true) {
				// Local data is cleared first; the launch screen then opens in a new task with the
				// old one cleared, so Back cannot return here.
				mViewModel.clearAllData()
				Toast.makeText(this, R.string.unauthorized_accessed, Toast.LENGTH_SHORT).show()
				startLaunchActivity(this, Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
				logEvent(this, "logged_out")
			}
		})

		mViewModel.lastUpdated.observe(this, androidx.lifecycle.Observer { last: Long? ->
			val lastValue: Long = last ?: return@Observer
			// The dialog shows only when the emitted time is within 500 ms of the clock, in either
			// direction. A value set 200 ms ago shows it, while one from 2 s ago, such as the last
			// value handed back again when observing restarts on resume, does not.
			if (abs(System.currentTimeMillis() - lastValue) < 500) {
				val dialog = MessageDialog(this)
				dialog.setTitle(R.string.refresh_page)
				dialog.setMessage(R.string.page_already_refreshed)
				dialog.setButton(R.string.understood)
				dialog.show()
			}
		})
	}

	/**
	 * Each observer added in observeViewModel is removed here; otherwise the next onResume would
	 * add a second set and every event would be handled twice.
	 */
	override fun onPause() {
		super.onPause()
		mViewModel.state.removeObservers(this)
		mViewModel.pagedTrips.removeObservers(this)
		mViewModel.lastUpdated.removeObservers(this)
		mViewModel.loading.removeObservers(this)
		mViewModel.authErrorEvent.removeObservers(this)
		mTripUpdatesDisposable?.dispose()
		mTripUpdatesDisposable = null
	}
	
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return when (item.itemId) {
			// Up closes the screen with the same exit animation as Back.
			android.R.id.home -> {
				finish()
				overridePendingTransition(0, R.anim.exit_to_right)
				true
			}
			else -> {
				super.onOptionsItemSelected(item)
			}
		}
	}

	override fun onBackPressed() {
		super.onBackPressed()
		overridePendingTransition(0, R.anim.exit_to_right)
	}

	///////////////////////////////////////
	// methods related to filter controls
	///////////////////////////////////////

	private fun toggleFilterPanel() {
		// Closing applies the panel's options only after the hide animation ends. Opening first
		// reloads the panel from the view model's options.
		if (findViewById<LinearLayout>(R.id.filterLayout).visibility == VISIBLE) {
			AnimationHelper.hideView(findViewById<LinearLayout>(R.id.filterLayout)) {
				mViewModel.applyFilters(mFilterAdapter.options)
				findViewById<AppCompatTextView>(R.id.actionFilter).setText(R.string.action_filter)
			}
		} else {
			mFilterAdapter.setOptions(mViewModel.filterOptions)
			AnimationHelper.showView(findViewById<LinearLayout>(R.id.filterLayout)) {
				findViewById<AppCompatTextView>(R.id.actionFilter).setText(R.string.action_close)
			}
		}
	}

	private fun renderState(state: ScreenState) {
		when (state) {
			// Loading and Empty both hide the list and show the empty view group; only List shows
			// the list.
			ScreenState.Loading -> {
				findViewById<RecyclerView>(R.id.recyclerView).visibility = GONE
				findViewById<View>(R.id.emptyViewGroup).visibility = VISIBLE
			}
			
			ScreenState.List -> {
				findViewById<RecyclerView>(R.id.recyclerView).visibility = VISIBLE
				findViewById<View>(R.id.emptyViewGroup).visibility = GONE
			}
			
			ScreenState.Empty -> {
				findViewById<RecyclerView>(R.id.recyclerView).visibility = GONE
				findViewById<View>(R.id.emptyViewGroup).visibility = VISIBLE
				
			}
		}
	}
	
	private fun openDetail(trip: TripHistoryUiModel, position: Int) {
		// The detail screen gets the list position and the trip id as extras under
		// "extra.position" and "extra.tripId".
		val intent = Intent (this, TripHistoryDetailActivity::class.java).apply {
			putExtra("extra.position", position)
			putExtra("extra.tripId", trip.id)
		}
		startActivity(intent)
	}
}
