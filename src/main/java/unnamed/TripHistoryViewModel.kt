/*
 * Drives a paged trip history screen. A filter list posted into `filters` is switch-mapped into a
 * new paged source whose items pass through the transformer, while loadPage fetches pages from the
 * server by offset and tracks whether more remain. The first trip count emitted triggers the
 * initial reload; later counts only update totalCount and the screen state. Only one fetch runs at
 * a time, held in loadDisposable: a reload cancels it, and a load-more is dropped while it runs.
 * Timers and the count subscription go into a lazily created CompositeDisposable that onCleared
 * disposes together with any running fetch.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class TripHistoryViewModel(
    app: Application,
    private val repository: TripHistoryRepository,
    private val userRepository: UserProfileRepository,
    private val vehicleRepository: VehicleRepository,
    private val driverRepository: DriverRepository,
    private val otaKeyRepository: LocalDataStore,
    private val transformer: TripHistoryTransformer,
    private val notificationService: PushSessionManager
) : BaseViewModel(app) {

    companion object {
        /**
         * Number of trips requested per server page; also the look-ahead distance in
         * loadMoreIfNeeded and the size that hasMore compares against.
         */
        const val PAGE_SIZE = 10
    }

    val state: MutableLiveData<ScreenState> = MutableLiveData()
    val lastUpdated: MutableLiveData<Long> = MutableLiveData()
    val loading: MutableLiveData<Boolean> = MutableLiveData()
    val authErrorEvent: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Holds -1 until the first count arrives from observeTripCount; that sentinel is what marks
     * the first emission for the initial load.
     */
    private var totalCount = -1
    /**
     * Sent as pageNo but advanced by PAGE_SIZE after each successful fetch, so it counts trips
     * already requested (0, 10, 20) rather than pages.
     */
    private var offset = 0
    /**
     * Grows by PAGE_SIZE with each success but is read only when filters changes and the switchMap
     * builds a new PagedList; after two successful pages it is 30.
     */
    private var pageSize = PAGE_SIZE

    /**
     * Cleared when a page comes back shorter than PAGE_SIZE; reset to true by refresh and
     * applyFilters.
     */
    private var hasMore = true

    /**
     * The single in-flight page fetch; null or disposed means idle, which updateState and loadPage
     * both test.
     */
    private var loadDisposable: Disposable? = null
    private var disposables: CompositeDisposable? = null

    /**
     * Each new value replaces the source of pagedTrips via switchMap; loadPage posts the filters
     * it fetched with.
     */
    private val filters: MutableLiveData<List<String>> = MutableLiveData()

    val pagedTrips: LiveData<PagedList<TripHistoryUiModel>>
    init {
        // switchMap drops the previous paged list whenever filters changes, so observers only see
        // trips for the latest filter set.
        pagedTrips = Transformations.switchMap(filters) {
            val factory = repository.createTripHistoryFactory(it)
                .map { trip ->
                    transformer.transform(trip)
                }
            LivePagedListBuilder(factory, pageSize).build()
        }
    }

    init {
        addDisposable(repository.observeTripCount()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ count ->
                if (totalCount == -1) { // Only first time
                    totalCount = count
                    loading.value = true
                    // Raises the loading flag before the first reload; hideLoadingDelayed clears
                    // it a second after the fetch ends.
                    loadPage(true, repository.tripFilters)
                } else {
                    totalCount = count
                }
                // Called without dataCount, so the state here rests only on totalCount and whether
                // a fetch is still running.
                updateState()
            }, StackTracePrinter))
    }

    fun loadMoreIfNeeded(positionToCheck: Int) {
        // Loads when nothing has been fetched yet, or when the checked position is within
        // PAGE_SIZE of the known total: with totalCount 25 and position 16, 16 + 10 > 25 triggers
        // a fetch. loadPage itself ignores this while a fetch runs.
        if (hasMore && (offset == 0 // first page
                    || (totalCount >= 0 && positionToCheck + PAGE_SIZE > totalCount))
        ) {
            loadPage(false, repository.tripFilters)
        }
    }

    @SuppressLint("CheckResult")
    fun hideLoadingDelayed() {
        // Keeps the loading flag up for one more second after a fetch ends, firing on the main
        // thread.
        val disposable = Completable.timer(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .subscribe {
                loading.value = false
            }
        addDisposable(disposable)
    }

    /**
     * Resets paging to the first page and forces a reload with the stored filters, cancelling any
     * fetch in progress.
     */
    fun refresh() {
        hasMore = true
        offset = 0
        pageSize = PAGE_SIZE
        loadPage(true, repository.tripFilters)
    }

    private fun disposeLoad() {
        loadDisposable?.dispose()
        loadDisposable = null
    }

    /**
     * Builds the filter sheet: an "All" entry first, checked only when no VIN filter is stored,
     * then one entry per trip summary, checked when its VIN is stored or when nothing is stored,
     * so an empty filter shows every vehicle checked.
     */
    val filterOptions: List<TripHistoryFilterUiModel> get() {
        val result = arrayListOf<TripHistoryFilterUiModel>()
        val filters = HashSet(repository.tripFilters)
        val trips = repository.getTripSummaries()
        result.add(TripHistoryFilterUiModel("All", isChecked = filters.isEmpty()))
        trips.forEach {
            result.add(
                TripHistoryFilterUiModel(
                    it.name,
                    it.vin,
                    isChecked = filters.isEmpty() || filters.contains(it.vin)
                )
            )
        }

        return result
    }

    fun updateState(dataCount: Int = 0) {
        // Empty or Loading only when both totalCount and dataCount are zero or below; the choice
        // between them is whether a fetch is live, so totalCount 0 with no fetch gives Empty.
        state.value = if (totalCount <= 0 && dataCount <= 0) {
            val disposable = loadDisposable
            if (disposable == null || disposable.isDisposed) ScreenState.Empty else ScreenState.Loading
        } else {
            ScreenState.List
        }
    }

    private fun loadPage(reload: Boolean, filters: List<String>) {
        // A reload cancels the running fetch and starts over; a load-more while one runs returns
        // without fetching.
        if (loadDisposable != null && loadDisposable?.isDisposed == false) {
            if (reload) {
                disposeLoad()
            } else {
                return
            }
        }
        // The trailing lambda posts these filters into `filters`, so pagedTrips is rebuilt for
        // them.
        loadDisposable = repository.fetchTripHistories(pageNo = offset, pageSize = PAGE_SIZE, filters = filters) {
            this.filters.postValue(filters)
        }
            .subscribeOn(Analytics.singleScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccess) {
                    // offset and pageSize move only on success, so a failed page is requested
                    // again with the same offset next time.
                    offset += PAGE_SIZE
                    pageSize += PAGE_SIZE

                    // A full page of PAGE_SIZE trips means more may follow; a shorter one ends
                    // paging, and a missing trip list leaves hasMore true.
                    hasMore = (response.data as? TripsResponse)?.data?.trips?.let {
                        it.size == PAGE_SIZE
                    } ?: true
                } else {
                    val error = response.data as? ErrorRecord
                    // An invalid token raises authErrorEvent; any other failure on a first-page
                    // reload still stamps lastUpdated.
                    if (error?.status == ErrorCode.InvalidAuthenticationToken.code) {
                        authErrorEvent.value = true
                    } else if (offset == 0 && reload) {
                        lastUpdated.value = System.currentTimeMillis()
                    }
                }
                // Both success and error paths clear loadDisposable so the next loadPage is not
                // skipped, then schedule hiding the loader.
                disposeLoad()
                hideLoadingDelayed()
            }, {
                disposeLoad()
                hideLoadingDelayed()
            })
    }

    fun applyFilters(filterOptions: List<TripHistoryFilterUiModel>) {
        val filters = HashSet<String>()
        // Individual VINs are collected only when the "All" entry (the one with an empty VIN) is
        // unchecked; if it is checked or absent the set stays empty, meaning no filter.
        if (filterOptions.firstOrNull { it.isVinEmpty }?.isChecked == false) {
            filterOptions
                .filter { it.isVinEmpty.not() && it.isChecked }
                .forEach {
                    if (!filters.contains(it.vin)) {
                        filters.add(it.vin)
                    }
                }
        }

        val repositoryFilters = repository.tripFilters
        // Reloads only when the new set differs from the stored one in size or content; an
        // identical selection does nothing.
        if (filters.size != repositoryFilters.size || repositoryFilters.any { !filters.contains(it) }) {
            hasMore = true
            offset = 0
            loadPage(true, ArrayList(filters))
        }
    }

    private fun addDisposable(disposable: Disposable) {
        // The container is created lazily on the first add.
        var compositeDisposable: CompositeDisposable? = disposables
        if (compositeDisposable == null) {
            compositeDisposable = CompositeDisposable()
            disposables = compositeDisposable
        }
        compositeDisposable.add(disposable)
    }

    override fun onCleared() {
        super.onCleared()
        disposeLoad()
        // Disposing the container cancels the trip count subscription and any pending hide timer.
        disposables?.apply {
            if (!isDisposed) {
                dispose()
            }
        }
        disposables = null
    }

    fun observeTripUpdates(): Flowable<String> {
        // Maps each UPDATE_TRIPS notification to its action name string.
        return notificationService.observeActions(ServerAction.UPDATE_TRIPS)
            .map(ActionNameMapper)
    }

    fun clearAllData() {
        Analytics.closeAll(
            userRepository,
            vehicleRepository,
            driverRepository,
            otaKeyRepository,
            repository,
            notificationService
        )
    }

    /**
     * Error handler for the trip count stream; supplying it means stream errors are printed
     * instead of reaching RxJava's global error handler.
     */
    private object StackTracePrinter : Consumer<Throwable> {

        override fun accept(e: Throwable) {
            e.printStackTrace()
        }
    }

    private object ActionNameMapper : Function<AppNotification, String> {
        override fun apply(it: AppNotification): String {
            return it.action.action
        }
    }
}
