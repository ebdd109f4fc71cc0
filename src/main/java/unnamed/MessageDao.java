/*
 * Data-access contract for trip history. It covers keyed config lookup and insert, bulk save of
 * trips, reactive streams for one trip and for the trip count, paged sources over all trips or
 * over chosen ids, and two operations that wipe data.
 */
package unnamed;

import androidx.paging.DataSource;

import io.reactivex.Flowable;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MessageDao {
    @Nullable
    TripHistoryConfigEntity findById(@NotNull String keyId);

    void insert(@NotNull TripHistoryConfigEntity keyValueEntry);

    @NotNull
    Flowable<TripHistoryEntity> observeItem(@NotNull String id);

    @NotNull
    io.reactivex.Flowable<Integer> observeCount();

    void saveAll(@NotNull List<TripHistoryEntity> trips);

    @NotNull
    List<TripHistoryVehicleFilterEntity> getAllEntries();

    @NotNull
    DataSource.Factory<Integer, TripHistoryEntity> pagedAll();

    @NotNull
    DataSource.Factory<Integer, TripHistoryEntity> queryPagedByIds(@NotNull List<String> ids);

    void deleteAll();

    void clear();

}
