package unnamed;

import org.jetbrains.annotations.Nullable;

/**
 * The OTAKey table (OtaKeyDaoImpl2).
 */
public interface OtaKeyDao {
    void deleteAll();

    void deleteByVehicleOtaId(long vehicleOtaId);

    @Nullable
    QiOTAKey getByVehicleOtaId(long vehicleOtaId);
}
