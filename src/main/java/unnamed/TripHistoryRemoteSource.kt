/*
 * Fetches one page of trip histories and passes the result through ApiErrorTransformer.
 */
package unnamed

import io.reactivex.Single
import sg.qi.slick.retrofit.RetrofitApiService

class TripHistoryRemoteSource(
  private val retrofitApiService: RetrofitApiService
) {

  fun getTripHistories(
    pageNumber: Int,
    pageSize: Int,
    filters: List<String>
  ): Single<ApiResponse> {
    // An empty filter list selects the overload without filters.
    return if (filters.isEmpty()) {
      retrofitApiService.getTripHistories(pageNumber, pageSize)
          .compose(ApiErrorTransformer())
    } else {
      retrofitApiService.getTripHistories(pageNumber, pageSize, filters)
          .compose(ApiErrorTransformer())
    }
  }
}
