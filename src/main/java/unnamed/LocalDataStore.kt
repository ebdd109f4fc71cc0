package unnamed

import sg.qi.slick.repository.SlickDatabase
import sg.qi.slick.retrofit.RetrofitApiService

class LocalDataStore(
	apiService: RetrofitApiService,
	var slickDatabase: SlickDatabase
) {
	/**
	 * Every call gets the DAO afresh from slickDatabase.
	 */
	fun clearAll() {
		slickDatabase.getUserConfigDao().clearAll()
	}

	fun findById(id: Long): OtaKey2? {
		return slickDatabase.getUserConfigDao().findById(id)
	}

	fun deleteById(id: Long) {
		slickDatabase.getUserConfigDao().deleteById(id)
	}
}
