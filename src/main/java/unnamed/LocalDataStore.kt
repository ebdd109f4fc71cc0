/*
 * Wraps the OTA key DAO of the given database so callers can clear every stored key, or find or
 * delete one by vehicle OTA id.
 */
package unnamed

import sg.melsalia.sdk.model.QiOTAKey
import sg.qi.slick.repository.SlickDatabase
import sg.qi.slick.retrofit.RetrofitApiService

class LocalDataStore(
	apiService: RetrofitApiService,
	var slickDatabase: SlickDatabase
) {
	fun clearAll() {
		slickDatabase.getOtaKeyDao().deleteAll()
	}

	fun findById(id: Long): QiOTAKey? {
		return slickDatabase.getOtaKeyDao().getByVehicleOtaId(id)
	}

	fun deleteById(id: Long) {
		slickDatabase.getOtaKeyDao().deleteByVehicleOtaId(id)
	}
}
