/*
 * Defines the Room database for the app and the SQL steps that carry an older on-device schema
 * forward. buildDatabase opens the file "slick-room.db" and registers four migrations. Room runs
 * the ones whose version range fits, one after another, from the stored version upward, so each
 * step sees only the tables left by the step before it. Migrations 3→4 and 4→5 rebuild tables by
 * creating a temp copy, copying rows over, dropping the old table and renaming the copy.
 */
package sg.qi.slick.repository

import android.app.Application
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import unnamed.DriverDao
import unnamed.MessageDao
import unnamed.OtaKeyDao
import unnamed.UserConfigDao
import unnamed.VehicleDao

/**
 * Room generates the concrete subclass, and each abstract getter hands out the DAO for one group
 * of tables.
 */
abstract class SlickDatabase: RoomDatabase() {

    abstract fun getTripHistoryDao(): MessageDao
    abstract fun getUserConfigDao(): UserConfigDao
    abstract fun getVehicleDao(): VehicleDao
    abstract fun getOtaKeyDao(): OtaKeyDao
    abstract fun getDriverDao(): DriverDao

    companion object {
        /**
         * Room chains the registered migrations by their start and end versions. When no chain
         * covers the stored version, fallbackToDestructiveMigration drops and recreates the
         * tables, so their rows are lost instead of the open failing.
         */
        fun buildDatabase(application: Application): SlickDatabase = Room.databaseBuilder(application, SlickDatabase::class.java, "slick-room.db")
            .addMigrations(migration1To2, migration2To3, migration3To4, migration4To5)
            .fallbackToDestructiveMigration()
            // TripHistoryRepository reads its cache owner when the app graph is built on the main thread
            .allowMainThreadQueries()
            .build()

        /**
         * Adds the first trip tables, and IF NOT EXISTS lets the step run without error when a
         * table is already present. startDate and endDate are INTEGER here, and migration3To4
         * later reads them as epoch milliseconds.
         */
        val migration1To2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS TripHistories (id INTEGER NOT NULL, email TEXT NOT NULL, startDate INTEGER, startLocation TEXT, endDate INTEGER, endLocation TEXT, mileage REAL NOT NULL, imageUrl TEXT, name TEXT, vin TEXT, plateNumber TEXT, brand TEXT, model TEXT, PRIMARY KEY(id))")
                database.execSQL("CREATE TABLE IF NOT EXISTS TripHistoryConfigs (id TEXT NOT NULL, value TEXT, PRIMARY KEY(id))")
            }
        }

        val migration2To3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The composite key (userId, name) lets one user hold one row per setting name.
                database.execSQL("CREATE TABLE IF NOT EXISTS UserConfigs (userId INTEGER NOT NULL, name TEXT NOT NULL, value TEXT, PRIMARY KEY(userId, name))")
                // Existing VehicleStatus rows get NULL in the new location column, which
                // migration3To4 later copies into address.
                database.execSQL("ALTER TABLE VehicleStatus ADD COLUMN location TEXT")
            }
        }

        /**
         * SQLite's ALTER TABLE cannot change a column's type or primary key, so each table below
         * is rebuilt: create a temp table, copy rows, drop the old table, rename the temp one.
         * DROP must come before RENAME because the old name is taken until then.
         */
        val migration3To4: Migration = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // VehicleStatus
                database.execSQL("CREATE TABLE IF NOT EXISTS tempVehicleStatus (" +
                        "vehicleId TEXT NOT NULL, mileage REAL NOT NULL DEFAULT 0.0, fuelLevel REAL NOT NULL DEFAULT 0.0, fuelUnit TEXT, batteryVoltage REAL NOT NULL DEFAULT 0.0, " +
                        "lastConnectionTime TEXT, engineRunning INTEGER DEFAULT NULL, doorsLocked INTEGER DEFAULT NULL, address TEXT, latitude REAL DEFAULT 0.0, longitude REAL DEFAULT 0.0, " +
                        "PRIMARY KEY(vehicleId))")
                // otaId becomes the new key vehicleId, location becomes address, and
                // gpsLatitude/gpsLongitude become latitude/longitude. Columns not listed, such as
                // mileage and fuelLevel, start at their 0.0 defaults, and fuelUnit starts as NULL.
                database.execSQL("INSERT INTO tempVehicleStatus (vehicleId, engineRunning, doorsLocked, address, latitude, longitude) " +
                        "SELECT otaId as string, engineRunning, doorsLocked, location, gpsLatitude, gpsLongitude FROM VehicleStatus")
                database.execSQL("DROP TABLE VehicleStatus")
                database.execSQL("ALTER TABLE tempVehicleStatus RENAME TO VehicleStatus")

                // OTAKey
                database.execSQL("CREATE TABLE IF NOT EXISTS tempOTAKey (" +
                        "id TEXT NOT NULL, otaId INTEGER NOT NULL DEFAULT 0, vehicleOtaId INTEGER NOT NULL DEFAULT 0, beginDate TEXT, endDate TEXT, PRIMARY KEY(id))")
                // vehicleOtaId is not copied, so every migrated key gets its default of 0.
                database.execSQL("INSERT INTO tempOTAKey (id, otaId, beginDate, endDate) " +
                        "SELECT id, otaId, beginDate, endDate FROM OTAKey")
                database.execSQL("DROP TABLE OTAKey")
                database.execSQL("ALTER TABLE tempOTAKey RENAME TO OTAKey")

                // TripHistories
                database.execSQL("CREATE TABLE IF NOT EXISTS tempTripHistories (" +
                        "id TEXT NOT NULL, startTime TEXT, endTime TEXT, startLocation TEXT, endLocation TEXT, mileage REAL NOT NULL DEFAULT 0.0, image TEXT, " +
                        "keyId TEXT, vehicleId TEXT, vehicleName TEXT, vin TEXT, plateNumber TEXT, brand TEXT, model TEXT, vehicleImage TEXT, " +
                        "driverId TEXT, driverName TEXT, driverImage TEXT, email TEXT, PRIMARY KEY(id))")
                // Each date is divided by 1000 with integer division, read as Unix seconds and
                // formatted as text. For example, startDate 86400123 gives 86400 seconds and
                // becomes '1970-01-02 00:00:00.000', dropping the 123 ms. A NULL date stays NULL.
                // imageUrl moves to image and name moves to vehicleName, while keyId, vehicleId,
                // the driver fields and vehicleImage start as NULL.
                database.execSQL("INSERT INTO tempTripHistories (id, startTime, endTime, startLocation, endLocation, mileage, image, " +
                        "vehicleName, vin, plateNumber, brand, model, email) " +
                        "SELECT id, strftime('%Y-%m-%d %H:%M:%f', datetime(startDate/1000, 'unixepoch')) as_string, " +
                        "strftime('%Y-%m-%d %H:%M:%f', datetime(endDate/1000, 'unixepoch')) as_string, startLocation, endLocation, mileage, imageUrl, " +
                        "name, vin, plateNumber, brand, model, email FROM TripHistories")
                database.execSQL("DROP TABLE TripHistories")
                database.execSQL("ALTER TABLE tempTripHistories RENAME TO TripHistories")

                // Vehicle
                database.execSQL("CREATE TABLE IF NOT EXISTS tempVehicle (" +
                        "otaId INTEGER NOT NULL, id TEXT NOT NULL, name TEXT, plate TEXT, brand TEXT, image TEXT, vin TEXT, engine TEXT, keylessStart INTEGER DEFAULT 0 NOT NULL, " +
                        "model TEXT, year TEXT, status TEXT, company TEXT, ownership TEXT, PRIMARY KEY(otaId))")
                // relationship is carried into ownership. vin, engine, model, year, status and
                // company start as NULL, and keylessStart starts at 0.
                database.execSQL("INSERT INTO tempVehicle(otaId, id, name, plate, brand, image, ownership) " +
                        "SELECT otaId, id as string, name, plate, brand, image, relationship FROM Vehicle")
                database.execSQL("DROP TABLE Vehicle")
                database.execSQL("ALTER TABLE tempVehicle RENAME TO Vehicle")

                // Driver
                database.execSQL("CREATE TABLE IF NOT EXISTS tempDriver (" +
                        "id TEXT, vin TEXT NOT NULL, email TEXT NOT NULL, name TEXT, phone TEXT, ownership TEXT NOT NULL, PRIMARY KEY(vin, email))")
                // Only vin, email, phone and relationship are kept, so id and name start as NULL.
                // ownership is NOT NULL, so a row whose relationship is NULL makes this INSERT
                // fail, as would two rows sharing one (vin, email) pair.
                database.execSQL("INSERT INTO tempDriver(vin, email, phone, ownership) " +
                        "SELECT vin, email, phone, relationship FROM Driver")
                database.execSQL("DROP TABLE Driver")
                database.execSQL("ALTER TABLE tempDriver RENAME TO Driver")

                // UserConfigs
                database.execSQL("CREATE TABLE IF NOT EXISTS tempUserConfigs (" +
                        "userId TEXT NOT NULL, name TEXT NOT NULL, value TEXT, PRIMARY KEY(userId, name))")
                // userId lands in a TEXT column, so a stored integer such as 42 ends up as the
                // text '42' in the key.
                database.execSQL("INSERT INTO tempUserConfigs(userId, name, value) " +
                        "SELECT userId as string, name, value FROM UserConfigs")
                database.execSQL("DROP TABLE UserConfigs")
                database.execSQL("ALTER TABLE tempUserConfigs RENAME TO UserConfigs")
            }
        }

        /**
         * Adds a nullable schedules column to Vehicle and Driver with the same rebuild steps.
         * Every existing row keeps its other columns and gets NULL schedules.
         */
        val migration4To5: Migration = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Vehicle
                database.execSQL("CREATE TABLE IF NOT EXISTS tempVehicle (" +
                        "otaId INTEGER NOT NULL, id TEXT NOT NULL, name TEXT, plate TEXT, brand TEXT, image TEXT, vin TEXT, engine TEXT, keylessStart INTEGER DEFAULT 0 NOT NULL, " +
                        "model TEXT, year TEXT, status TEXT, company TEXT, ownership TEXT, schedules TEXT, PRIMARY KEY(otaId))")
                database.execSQL("INSERT INTO tempVehicle(otaId, id, name, plate, brand, image, vin, engine, keylessStart, model, year, status, company, ownership) " +
                        "SELECT otaId, id, name, plate, brand, image, vin, engine, keylessStart, model, year, status, company, ownership FROM Vehicle")
                database.execSQL("DROP TABLE Vehicle")
                database.execSQL("ALTER TABLE tempVehicle RENAME TO Vehicle")

                // Driver
                database.execSQL("CREATE TABLE IF NOT EXISTS tempDriver (" +
                        "id TEXT, vin TEXT NOT NULL, email TEXT NOT NULL, name TEXT, phone TEXT, ownership TEXT NOT NULL, schedules TEXT, PRIMARY KEY(vin, email))")
                database.execSQL("INSERT INTO tempDriver(id, vin, email, name, phone, ownership) " +
                        "SELECT id, vin, email, name, phone, ownership FROM Driver")
                database.execSQL("DROP TABLE Driver")
                database.execSQL("ALTER TABLE tempDriver RENAME TO Driver")
            }
        }
    }
}
