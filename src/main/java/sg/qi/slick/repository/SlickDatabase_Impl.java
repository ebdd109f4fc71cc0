/*
 * Defines a Room database of seven tables (Driver, Vehicle, VehicleStatus, OTAKey, TripHistories,
 * TripHistoryConfigs, UserConfigs) and hands out the DAOs that query it. Room calls
 * createOpenHelper and createInvalidationTracker while building the database. The helper's
 * delegate then creates, drops, validates and opens the schema at version 5, and onOpen stores the
 * opened connection and starts invalidation tracking. The seven table names are listed in
 * clearAllTables, createInvalidationTracker, the CREATE and DROP statements and onValidateSchema,
 * so a schema change must keep all of them and the identity hash in agreement. Each DAO getter
 * builds one instance on first use under a lock on this object and caches it in a volatile field.
 */
package sg.qi.slick.repository;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import unnamed.DriverDao;
import unnamed.DriverDaoImpl;
import unnamed.MessageDao;
import unnamed.OtaKeyDao;
import unnamed.OtaKeyDaoImpl;
import unnamed.TripHistoryDao;
import unnamed.UserConfigDao;
import unnamed.UserConfigDaoImpl;
import unnamed.VehicleDao;
import unnamed.VehicleDaoImpl;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SlickDatabase_Impl extends SlickDatabase {
  // The DAO fields are volatile so that a getter's unlocked first read sees only an instance that
  // was fully constructed inside the synchronized block. A plain field could expose a half-built
  // DAO to another thread.
  public volatile VehicleDao vehicleDao;

  public volatile OtaKeyDao otaKeyDao;

  public volatile MessageDao tripHistoryDao;

  public volatile DriverDao driverDao;

  public volatile UserConfigDao userConfigDao;

  @Override
  public void clearAllTables() {
    // Room's assertNotMainThread throws when called on the main thread unless main-thread queries
    // were allowed, because the deletes, checkpoint and VACUUM below can block for a long time.
    super.assertNotMainThread();
    // One writable connection serves both the transaction and the maintenance steps in the finally
    // block.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction is opened through the database object rather than _db, so Room's
      // invalidation tracking sees these deletes and observers of the seven tables are notified
      // when it ends.
      super.beginTransaction();
      // No table declares foreign keys, so the delete order does not matter. room_master_table is
      // not cleared, so the stored identity hash survives and the next open still validates
      // instead of recreating the schema.
      _db.execSQL("DELETE FROM `Driver`");
      _db.execSQL("DELETE FROM `Vehicle`");
      _db.execSQL("DELETE FROM `VehicleStatus`");
      _db.execSQL("DELETE FROM `OTAKey`");
      _db.execSQL("DELETE FROM `TripHistories`");
      _db.execSQL("DELETE FROM `TripHistoryConfigs`");
      _db.execSQL("DELETE FROM `UserConfigs`");
      // This is reached only when all seven deletes succeed. If one throws, endTransaction rolls
      // every delete back, the finally steps still run, and then the exception propagates.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM only when no transaction is open
      if (!_db.inTransaction()) {
        // SQLite rejects VACUUM inside a transaction. If the caller already held an outer
        // transaction, endTransaction above leaves it open, so this step is skipped and the freed
        // pages stay in the file.
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no full-text-search shadow tables and no views
    // whose underlying tables would need tracking.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The tracker watches these seven tables, the same set that clearAllTables empties and
    // createAllTables builds.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Driver","Vehicle","VehicleStatus","OTAKey","TripHistories","TripHistoryConfigs","UserConfigs");
  }

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(5) is the schema version. RoomOpenHelper compares it with the file's version to
    // choose between create, migrate and plain open. The first trailing string is the identity
    // hash checked against room_master_table, and the second is the legacy hash Room also accepts.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      // creates all tables and records the schema identity hash
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Driver is keyed on the pair (vin, email), so one email may appear once per vehicle. For
        // example, rows (V1, a) and (V1, b) coexist, but a second (V1, a) conflicts.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Driver` (`id` TEXT, `vin` TEXT NOT NULL, `email` TEXT NOT NULL, `phone` TEXT, `ownership` TEXT NOT NULL, `name` TEXT, `schedules` TEXT, PRIMARY KEY(`vin`, `email`))");
        // Vehicle is keyed by the integer otaId. The text id is NOT NULL but is not unique.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Vehicle` (`otaId` INTEGER NOT NULL, `id` TEXT NOT NULL, `name` TEXT, `plate` TEXT, `brand` TEXT, `image` TEXT, `vin` TEXT, `engine` TEXT, `keylessStart` INTEGER NOT NULL, `model` TEXT, `year` TEXT, `status` TEXT, `company` TEXT, `ownership` TEXT, `schedules` TEXT, PRIMARY KEY(`otaId`))");
        // VehicleStatus holds at most one row per vehicleId. The engine, door and position columns
        // may be null, while mileage, fuelLevel and batteryVoltage are required.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VehicleStatus` (`vehicleId` TEXT NOT NULL, `engineRunning` INTEGER, `doorsLocked` INTEGER, `address` TEXT, `mileage` REAL NOT NULL, `fuelLevel` REAL NOT NULL, `fuelUnit` TEXT, `batteryVoltage` REAL NOT NULL, `lastConnectionTime` TEXT, `latitude` REAL, `longitude` REAL, PRIMARY KEY(`vehicleId`))");
        // vehicleOtaId is a plain integer column with no foreign-key constraint, so a key row can
        // outlive its vehicle.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OTAKey` (`id` TEXT NOT NULL, `otaId` INTEGER NOT NULL, `vehicleOtaId` INTEGER NOT NULL, `beginDate` TEXT, `endDate` TEXT, PRIMARY KEY(`id`))");
        // Trip rows keep their own copies of driver and vehicle details as text columns rather
        // than referencing the Driver or Vehicle rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TripHistories` (`id` TEXT NOT NULL, `startTime` TEXT, `endTime` TEXT, `startLocation` TEXT, `endLocation` TEXT, `mileage` REAL NOT NULL, `image` TEXT, `keyId` TEXT, `driverId` TEXT, `driverName` TEXT, `driverImage` TEXT, `email` TEXT, `vehicleId` TEXT, `vehicleName` TEXT, `vin` TEXT, `plateNumber` TEXT, `brand` TEXT, `model` TEXT, `vehicleImage` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TripHistoryConfigs` (`id` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`id`))");
        // UserConfigs stores one value per (userId, name) pair. Writing the same name again for
        // the same user collides with the composite key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserConfigs` (`userId` TEXT NOT NULL, `name` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`userId`, `name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 makes this a single row: INSERT OR REPLACE overwrites it instead of
        // adding rows. The hash must equal the first string passed to the RoomOpenHelper constructor below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '09dd5d18fbde5717419b607cfffb52b4')");
      }

      // drops all tables and notifies the registered callbacks
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // RoomOpenHelper calls this during a destructive migration and then calls createAllTables.
        // With no foreign keys declared, the drop order is free.
        _db.execSQL("DROP TABLE IF EXISTS `Driver`");
        _db.execSQL("DROP TABLE IF EXISTS `Vehicle`");
        _db.execSQL("DROP TABLE IF EXISTS `VehicleStatus`");
        _db.execSQL("DROP TABLE IF EXISTS `OTAKey`");
        _db.execSQL("DROP TABLE IF EXISTS `TripHistories`");
        _db.execSQL("DROP TABLE IF EXISTS `TripHistoryConfigs`");
        _db.execSQL("DROP TABLE IF EXISTS `UserConfigs`");
        // mCallbacks may be null when no callbacks were configured, so each notification loop
        // checks it first.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // Callbacks are told in list order after every table is gone, so they see an empty
            // schema.
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // notifies the registered callbacks after creation
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // This runs after createAllTables has built the tables, so callbacks may insert seed rows.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // keeps the opened database, sets up invalidation tracking and notifies the callbacks
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned first so that the invalidation tracker and the callbacks below all
        // act on this open connection.
        mDatabase = _db;
        // Tracking is set up before user callbacks run, so the tracker is ready before any
        // callback touches the tables.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // runs before a migration
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Full-text-search sync triggers are cleared before migration steps alter the tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // compares the expected schema with the one found in the database
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Column arguments are name, declared type, notNull, primary-key position (0 means not in
        // the key) and default value. For example, vin (true, 1) and email (true, 2) reproduce
        // PRIMARY KEY(`vin`, `email`) in that order. Each map's initial capacity equals its
        // table's column count.
        final HashMap<String, TableInfo.Column> _columnsDriver = new HashMap<String, TableInfo.Column>(7);
        _columnsDriver.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, 1));
        _columnsDriver.put("vin", new TableInfo.Column("vin", "TEXT", true, 1, null, 1));
        _columnsDriver.put("email", new TableInfo.Column("email", "TEXT", true, 2, null, 1));
        _columnsDriver.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, 1));
        _columnsDriver.put("ownership", new TableInfo.Column("ownership", "TEXT", true, 0, null, 1));
        _columnsDriver.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsDriver.put("schedules", new TableInfo.Column("schedules", "TEXT", false, 0, null, 1));
        // The expected sets are empty, so Driver is declared with no foreign keys or indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDriver = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDriver = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDriver = new TableInfo("Driver", _columnsDriver, _foreignKeysDriver, _indicesDriver);
        // TableInfo.read inspects the live table's definition, and equals compares it field by
        // field with the expected description.
        final TableInfo _existingDriver = TableInfo.read(_db, "Driver");
        if (!_infoDriver.equals(_existingDriver)) {
          // The first mismatching table returns at once, and later tables are not checked.
          // RoomOpenHelper turns a false result into an exception carrying this text, which names
          // the table, its entity class, and both the expected and found definitions.
          return new RoomOpenHelper.ValidationResult(false, "Driver(sg.qi.slick.repository.Driver).\n"
                  + " Expected:\n" + _infoDriver + "\n"
                  + " Found:\n" + _existingDriver);
        }
        // Vehicle has 15 columns. otaId is the sole key column at position 1, and keylessStart is
        // marked notNull to match INTEGER NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsVehicle = new HashMap<String, TableInfo.Column>(15);
        _columnsVehicle.put("otaId", new TableInfo.Column("otaId", "INTEGER", true, 1, null, 1));
        _columnsVehicle.put("id", new TableInfo.Column("id", "TEXT", true, 0, null, 1));
        _columnsVehicle.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsVehicle.put("plate", new TableInfo.Column("plate", "TEXT", false, 0, null, 1));
        _columnsVehicle.put("brand", new TableInfo.Column("brand", "TEXT", false, 0, null, 1));
        _columnsVehicle.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, 1));
        _columnsVehicle.put("vin", new TableInfo.Column("vin", "TEXT", false, 0, null, 1));
        _columnsVehicle.put("engine", new TableInfo.Column("engine", "TEXT", false, 0, null, 1));
        _columnsVehicle.put("keylessStart", new TableInfo.Column("keylessStart", "INTEGER", true, 0, null, 1));
        _columnsVehicle.put("model", new TableInfo.Column("model", "TEXT", false, 0, null, 1));
        _columnsVehicle.put("year", new TableInfo.Column("year", "TEXT", false, 0, null, 1));
        _columnsVehicle.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, 1));
        _columnsVehicle.put("company", new TableInfo.Column("company", "TEXT", false, 0, null, 1));
        _columnsVehicle.put("ownership", new TableInfo.Column("ownership", "TEXT", false, 0, null, 1));
        _columnsVehicle.put("schedules", new TableInfo.Column("schedules", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVehicle = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVehicle = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVehicle = new TableInfo("Vehicle", _columnsVehicle, _foreignKeysVehicle, _indicesVehicle);
        final TableInfo _existingVehicle = TableInfo.read(_db, "Vehicle");
        if (!_infoVehicle.equals(_existingVehicle)) {
          return new RoomOpenHelper.ValidationResult(false, "Vehicle(sg.qi.slick.repository.VehicleEntity).\n"
                  + " Expected:\n" + _infoVehicle + "\n"
                  + " Found:\n" + _existingVehicle);
        }
        // Nullability here must mirror the CREATE statement. latitude and longitude are nullable
        // REAL, while mileage, fuelLevel and batteryVoltage are notNull.
        final HashMap<String, TableInfo.Column> _columnsVehicleStatus = new HashMap<String, TableInfo.Column>(11);
        _columnsVehicleStatus.put("vehicleId", new TableInfo.Column("vehicleId", "TEXT", true, 1, null, 1));
        _columnsVehicleStatus.put("engineRunning", new TableInfo.Column("engineRunning", "INTEGER", false, 0, null, 1));
        _columnsVehicleStatus.put("doorsLocked", new TableInfo.Column("doorsLocked", "INTEGER", false, 0, null, 1));
        _columnsVehicleStatus.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, 1));
        _columnsVehicleStatus.put("mileage", new TableInfo.Column("mileage", "REAL", true, 0, null, 1));
        _columnsVehicleStatus.put("fuelLevel", new TableInfo.Column("fuelLevel", "REAL", true, 0, null, 1));
        _columnsVehicleStatus.put("fuelUnit", new TableInfo.Column("fuelUnit", "TEXT", false, 0, null, 1));
        _columnsVehicleStatus.put("batteryVoltage", new TableInfo.Column("batteryVoltage", "REAL", true, 0, null, 1));
        _columnsVehicleStatus.put("lastConnectionTime", new TableInfo.Column("lastConnectionTime", "TEXT", false, 0, null, 1));
        _columnsVehicleStatus.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, 1));
        _columnsVehicleStatus.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVehicleStatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVehicleStatus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVehicleStatus = new TableInfo("VehicleStatus", _columnsVehicleStatus, _foreignKeysVehicleStatus, _indicesVehicleStatus);
        final TableInfo _existingVehicleStatus = TableInfo.read(_db, "VehicleStatus");
        if (!_infoVehicleStatus.equals(_existingVehicleStatus)) {
          return new RoomOpenHelper.ValidationResult(false, "VehicleStatus(sg.qi.slick.repository.VehicleState).\n"
                  + " Expected:\n" + _infoVehicleStatus + "\n"
                  + " Found:\n" + _existingVehicleStatus);
        }
        // OTAKey is keyed by id alone, and both integer columns are required.
        final HashMap<String, TableInfo.Column> _columnsOTAKey = new HashMap<String, TableInfo.Column>(5);
        _columnsOTAKey.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsOTAKey.put("otaId", new TableInfo.Column("otaId", "INTEGER", true, 0, null, 1));
        _columnsOTAKey.put("vehicleOtaId", new TableInfo.Column("vehicleOtaId", "INTEGER", true, 0, null, 1));
        _columnsOTAKey.put("beginDate", new TableInfo.Column("beginDate", "TEXT", false, 0, null, 1));
        _columnsOTAKey.put("endDate", new TableInfo.Column("endDate", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOTAKey = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOTAKey = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOTAKey = new TableInfo("OTAKey", _columnsOTAKey, _foreignKeysOTAKey, _indicesOTAKey);
        final TableInfo _existingOTAKey = TableInfo.read(_db, "OTAKey");
        if (!_infoOTAKey.equals(_existingOTAKey)) {
          return new RoomOpenHelper.ValidationResult(false, "OTAKey(sg.qi.slick.repository.QiOTAKey).\n"
                  + " Expected:\n" + _infoOTAKey + "\n"
                  + " Found:\n" + _existingOTAKey);
        }
        // Of the 19 TripHistories columns, only id and mileage are notNull, and id is the single
        // key column.
        final HashMap<String, TableInfo.Column> _columnsTripHistories = new HashMap<String, TableInfo.Column>(19);
        _columnsTripHistories.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsTripHistories.put("startTime", new TableInfo.Column("startTime", "TEXT", false, 0, null, 1));
        _columnsTripHistories.put("endTime", new TableInfo.Column("endTime", "TEXT", false, 0, null, 1));
        _columnsTripHistories.put("startLocation", new TableInfo.Column("startLocation", "TEXT", false, 0, null, 1));
        _columnsTripHistories.put("endLocation", new TableInfo.Column("endLocation", "TEXT", false, 0, null, 1));
        _columnsTripHistories.put("mileage", new TableInfo.Column("mileage", "REAL", true, 0, null, 1));
        _columnsTripHistories.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, 1));
        _columnsTripHistories.put("keyId", new TableInfo.Column("keyId", "TEXT", false, 0, null, 1));
        _columnsTripHistories.put("driverId", new TableInfo.Column("driverId", "TEXT", false, 0, null, 1));
        _columnsTripHistories.put("driverName", new TableInfo.Column("driverName", "TEXT", false, 0, null, 1));
        _columnsTripHistories.put("driverImage", new TableInfo.Column("driverImage", "TEXT", false, 0, null, 1));
        _columnsTripHistories.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, 1));
        _columnsTripHistories.put("vehicleId", new TableInfo.Column("vehicleId", "TEXT", false, 0, null, 1));
        _columnsTripHistories.put("vehicleName", new TableInfo.Column("vehicleName", "TEXT", false, 0, null, 1));
        _columnsTripHistories.put("vin", new TableInfo.Column("vin", "TEXT", false, 0, null, 1));
        _columnsTripHistories.put("plateNumber", new TableInfo.Column("plateNumber", "TEXT", false, 0, null, 1));
        _columnsTripHistories.put("brand", new TableInfo.Column("brand", "TEXT", false, 0, null, 1));
        _columnsTripHistories.put("model", new TableInfo.Column("model", "TEXT", false, 0, null, 1));
        _columnsTripHistories.put("vehicleImage", new TableInfo.Column("vehicleImage", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTripHistories = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTripHistories = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTripHistories = new TableInfo("TripHistories", _columnsTripHistories, _foreignKeysTripHistories, _indicesTripHistories);
        final TableInfo _existingTripHistories = TableInfo.read(_db, "TripHistories");
        if (!_infoTripHistories.equals(_existingTripHistories)) {
          return new RoomOpenHelper.ValidationResult(false, "TripHistories(sg.qi.slick.repository.triphistory.entities.TripHistoryEntity).\n"
                  + " Expected:\n" + _infoTripHistories + "\n"
                  + " Found:\n" + _existingTripHistories);
        }
        // TripHistoryConfigs is a simple id-to-value table, with value allowed to be null.
        final HashMap<String, TableInfo.Column> _columnsTripHistoryConfigs = new HashMap<String, TableInfo.Column>(2);
        _columnsTripHistoryConfigs.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsTripHistoryConfigs.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTripHistoryConfigs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTripHistoryConfigs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTripHistoryConfigs = new TableInfo("TripHistoryConfigs", _columnsTripHistoryConfigs, _foreignKeysTripHistoryConfigs, _indicesTripHistoryConfigs);
        final TableInfo _existingTripHistoryConfigs = TableInfo.read(_db, "TripHistoryConfigs");
        if (!_infoTripHistoryConfigs.equals(_existingTripHistoryConfigs)) {
          return new RoomOpenHelper.ValidationResult(false, "TripHistoryConfigs(sg.qi.slick.repository.triphistory.entities.TripHistoryConfigEntity).\n"
                  + " Expected:\n" + _infoTripHistoryConfigs + "\n"
                  + " Found:\n" + _existingTripHistoryConfigs);
        }
        // userId at position 1 and name at position 2 match the key order (`userId`, `name`) in
        // the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsUserConfigs = new HashMap<String, TableInfo.Column>(3);
        _columnsUserConfigs.put("userId", new TableInfo.Column("userId", "TEXT", true, 1, null, 1));
        _columnsUserConfigs.put("name", new TableInfo.Column("name", "TEXT", true, 2, null, 1));
        _columnsUserConfigs.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserConfigs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserConfigs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserConfigs = new TableInfo("UserConfigs", _columnsUserConfigs, _foreignKeysUserConfigs, _indicesUserConfigs);
        final TableInfo _existingUserConfigs = TableInfo.read(_db, "UserConfigs");
        if (!_infoUserConfigs.equals(_existingUserConfigs)) {
          return new RoomOpenHelper.ValidationResult(false, "UserConfigs(sg.qi.slick.repository.users.entities.UserConfigEntity).\n"
                  + " Expected:\n" + _infoUserConfigs + "\n"
                  + " Found:\n" + _existingUserConfigs);
        }
        // This is reached only when all seven tables matched their expected definitions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // runs after a migration; nothing to do
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "09dd5d18fbde5717419b607cfffb52b4", "4dfe75b217870189c6f52db8de909b19");
    // The builder starts from the application context in the Room configuration.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqlHelperConfigurationBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqlHelperConfigurationBuilder.name(configuration.name);
    // The RoomOpenHelper is registered as the SQLite callback, so create, upgrade and open events
    // from the underlying helper reach the delegate methods above.
    _sqlHelperConfigurationBuilder.callback(_openHelper);
    final SupportSQLiteOpenHelper.Configuration _sqlHelperConfiguration = _sqlHelperConfigurationBuilder.build();
    // The factory in the configuration chooses the SQLite implementation. The helper it returns is
    // what getOpenHelper later yields to clearAllTables.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqlHelperConfiguration);
    return _helper;
  }

  @Override
  public MessageDao getTripHistoryDao() {
    // Double-checked lazy creation: the lock is taken only while the field is null, and the second
    // check inside it ensures at most one instance is built. This getter returns the MessageDao
    // held in tripHistoryDao, built as a TripHistoryDao.
    if (tripHistoryDao != null) {
      return tripHistoryDao;
    } else {
      // All five getters lock on this same object, so building one DAO briefly holds up the others
      // on their first call.
      synchronized(this) {
        if(tripHistoryDao == null) {
          tripHistoryDao = new TripHistoryDao(this);
        }
        return tripHistoryDao;
      }
    }
  }

  // This getter uses the same lazy pattern and builds a single UserConfigDaoImpl into
  // userConfigDao, passing this database to it.
  @Override
  public UserConfigDao getUserConfigDao() {
    if (userConfigDao != null) {
      return userConfigDao;
    } else {
      synchronized(this) {
        // The second null check covers a thread that waited for the lock while another thread was
        // already creating the DAO.
        if(userConfigDao == null) {
          userConfigDao = new UserConfigDaoImpl(this);
        }
        return userConfigDao;
      }
    }
  }

  @Override
  public VehicleDao getVehicleDao() {
    // Same pattern: builds one VehicleDaoImpl into vehicleDao.
    if (vehicleDao != null) {
      return vehicleDao;
    } else {
      synchronized(this) {
        if(vehicleDao == null) {
          vehicleDao = new VehicleDaoImpl(this);
        }
        return vehicleDao;
      }
    }
  }

  @Override
  public DriverDao getDriverDao() {
    // Same pattern: builds one DriverDaoImpl into driverDao.
    if (driverDao != null) {
      return driverDao;
    } else {
      // A driver DAO created here is published through the volatile field, so later calls return
      // on the unlocked fast path.
      synchronized(this) {
        if(driverDao == null) {
          driverDao = new DriverDaoImpl(this);
        }
        return driverDao;
      }
    }
  }

  @Override
  public OtaKeyDao getOtaKeyDao() {
    // Same pattern: builds one OtaKeyDaoImpl into otaKeyDao.
    if (otaKeyDao != null) {
      return otaKeyDao;
    } else {
      synchronized(this) {
        if(otaKeyDao == null) {
          // Once otaKeyDao is set it is never replaced, so every caller shares this one instance.
          otaKeyDao = new OtaKeyDaoImpl(this);
        }
        return otaKeyDao;
      }
    }
  }
}
