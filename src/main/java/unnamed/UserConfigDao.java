/*
 * Callers can store, delete, read once or observe a named setting per user. getConfig returns null
 * when no row matches, and clearAll empties the table for every user.
 */
package unnamed;

import io.reactivex.Flowable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The UserConfigs table: one value per (userId, name).
 */
public interface UserConfigDao {
    void insertConfig(@NotNull UserSetting config);

    void deleteConfig(@NotNull String userId, @NotNull String name);

    @Nullable
    UserSetting getConfig(@NotNull String userId, @NotNull String name);

    @NotNull
    Flowable<UserSetting> observeConfig(@NotNull String userId, @NotNull String name);

    void clearAll();
}
