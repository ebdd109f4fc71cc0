package unnamed;

import sg.melsalia.sdk.model.QiOTAKey;

/**
 * The OTAKey table; OtaKeyDaoImpl implements it.
 */
public interface OtaKeyDao {
   long insertOrUpdateKey(QiOTAKey value);

   void deleteAll();

   void deleteByVehicleOtaId(long vehicleOtaId);

   QiOTAKey getByVehicleOtaId(long vehicleOtaId);
}
