/*
 * The writes are plain synchronous calls. Only getByVin is deferred, as an RxJava Single that
 * emits the vehicle's driver list once. getById may return null and accepts a null id.
 */
package unnamed;

import io.reactivex.Single;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Driver table (DriverDaoImpl), keyed by (vin, email).
 */
public interface DriverDao {
    long insert(@NotNull Driver driver);

    void insertAll(@NotNull List<Driver> driver);

    int deleteByVinAndEmail(@NotNull String vin, @NotNull String email);

    void deleteByVin(@NotNull String vin);

    void clear();

    @NotNull
    Single<List<Driver>> getByVin(@NotNull String vin);

    @Nullable
    Driver getById(@Nullable String id);
}
