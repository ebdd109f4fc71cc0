package sg.melsalia.sdk.repository.database

import androidx.room.Database
import androidx.room.RoomDatabase
import sg.melsalia.sdk.model.QiOTAKey
import unnamed.OtaKeyDao

/**
 * The SDK bridge's own database ("slick_sdk.db"): the OTA keys the back end issued.
 */
@Database(entities = [QiOTAKey::class], version = 1, exportSchema = false)
abstract class SlickSdkDatabase : RoomDatabase() {
    abstract fun otaKeyDao(): OtaKeyDao
}
