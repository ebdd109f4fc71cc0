package sg.qi.slick.repository;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import unnamed.DriverDao;
import unnamed.DriverDaoImpl;
import unnamed.MessageDao;
import unnamed.OtaKeyDao;
import unnamed.OtaKeyDaoImpl2;
import unnamed.TripHistoryDao;
import unnamed.UserConfigDao;
import unnamed.UserConfigDaoImpl;
import unnamed.VehicleDao;
import unnamed.VehicleDaoImpl;
import unnamed.cf;
import unnamed.of;
import unnamed.re;
import unnamed.sf;
import unnamed.vf;
import unnamed.wf;
import unnamed.xe;

/**
 * Database with seven tables whose schema is created, checked and cleared here, plus lazily built
 * DAO getters. The table names appear in four places (clear, tracker, create, drop) and must stay
 * in step.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SlickDatabase_Impl extends SlickDatabase {
  // The DAO fields are volatile so the unsynchronized first read in each getter sees either null
  // or a fully built object.
  public volatile DriverDao vehicleDao;

  public volatile VehicleDao otaKeyDao;

  public volatile OtaKeyDao tripHistoryDao;

  public volatile MessageDao driverDao;

  public volatile UserConfigDao userConfigDao;

  @Override
  public void clearAllTables() {
    // Runs before anything is opened, so a call from the main thread does no work at all.
    super.assertNotMainThread();
    final vf _db = super.getOpenHelper().a();
    try {
      // All deletes share one transaction. If any delete throws, setTransactionSuccessful is never
      // reached and endTransaction rolls back, so either every table is emptied or none is.
      super.beginTransaction();
      // A table added to the schema but left out of this list keeps its rows after clearAllTables.
      _db.a("DELETE FROM `Driver`");
      _db.a("DELETE FROM `Vehicle`");
      _db.a("DELETE FROM `VehicleStatus`");
      _db.a("DELETE FROM `OTAKey`");
      _db.a("DELETE FROM `TripHistories`");
      _db.a("DELETE FROM `TripHistoryConfigs`");
      _db.a("DELETE FROM `UserConfigs`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after endTransaction, in the finally block, so it happens even when the deletes fail.
      // The FULL checkpoint moves the log's contents into the main file. Only its side effect is
      // needed, so the returned cursor is closed at once.
      _db.c("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM only when write-ahead logging is off
      if (!_db.d()) {
        // VACUUM sits outside the transaction because SQLite refuses to run VACUUM inside one.
        _db.a("VACUUM");
      }
    }
  }

  @Override
  public xe createInvalidationTracker() {
    // Both maps are empty: no table has a shadow table and the schema has no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only these names can be observed for changes, so a new table must be listed here as well.
    return new xe(this, _shadowTablesMap, _viewTables, "Driver","Vehicle","VehicleStatus","OTAKey","TripHistories","TripHistoryConfigs","UserConfigs");
  }

  @Override
  public wf createOpenHelper(re configuration) {
    final cf _openHelper = new cf(configuration, new cf.a(5) {
      // creates all tables and records the schema identity hash
      @Override
      public void a(vf _db) {
        // CREATE TABLE IF NOT EXISTS lets this run against a file that already holds some of the
        // tables. Driver rows are keyed by the pair (vin, email): one email may appear under
        // several vins, and id may be null.
        _db.a("CREATE TABLE IF NOT EXISTS `Driver` (`id` TEXT, `vin` TEXT NOT NULL, `email` TEXT NOT NULL, `phone` TEXT, `ownership` TEXT NOT NULL, `name` TEXT, `schedules` TEXT, PRIMARY KEY(`vin`, `email`))");
        // Vehicle is keyed by the integer otaId. The text id is required but not unique.
        _db.a("CREATE TABLE IF NOT EXISTS `Vehicle` (`otaId` INTEGER NOT NULL, `id` TEXT NOT NULL, `name` TEXT, `plate` TEXT, `brand` TEXT, `image` TEXT, `vin` TEXT, `engine` TEXT, `keylessStart` INTEGER NOT NULL, `model` TEXT, `year` TEXT, `status` TEXT, `company` TEXT, `ownership` TEXT, `schedules` TEXT, PRIMARY KEY(`otaId`))");
        _db.a("CREATE TABLE IF NOT EXISTS `VehicleStatus` (`vehicleId` TEXT NOT NULL, `engineRunning` INTEGER, `doorsLocked` INTEGER, `address` TEXT, `mileage` REAL NOT NULL, `fuelLevel` REAL NOT NULL, `fuelUnit` TEXT, `batteryVoltage` REAL NOT NULL, `lastConnectionTime` TEXT, `latitude` REAL, `longitude` REAL, PRIMARY KEY(`vehicleId`))");
        _db.a("CREATE TABLE IF NOT EXISTS `OTAKey` (`id` TEXT NOT NULL, `otaId` INTEGER NOT NULL, `vehicleOtaId` INTEGER NOT NULL, `beginDate` TEXT, `endDate` TEXT, PRIMARY KEY(`id`))");
        _db.a("CREATE TABLE IF NOT EXISTS `TripHistories` (`id` TEXT NOT NULL, `startTime` TEXT, `endTime` TEXT, `startLocation` TEXT, `endLocation` TEXT, `mileage` REAL NOT NULL, `image` TEXT, `keyId` TEXT, `driverId` TEXT, `driverName` TEXT, `driverImage` TEXT, `email` TEXT, `vehicleId` TEXT, `vehicleName` TEXT, `vin` TEXT, `plateNumber` TEXT, `brand` TEXT, `model` TEXT, `vehicleImage` TEXT, PRIMARY KEY(`id`))");
        _db.a("CREATE TABLE IF NOT EXISTS `TripHistoryConfigs` (`id` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`id`))");
        // The key (userId, name) allows one value per setting name per user.
        _db.a("CREATE TABLE IF NOT EXISTS `UserConfigs` (`userId` TEXT NOT NULL, `name` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`userId`, `name`))");
        _db.a("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 makes this a single row: INSERT OR REPLACE overwrites it instead of
        // adding rows. The hash must equal the first string passed to the cf constructor below.
        _db.a("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '09dd5d18fbde5717419b607cfffb52b4')");
      }

      // drops all tables and notifies the registered callbacks
      @Override
      public void b(vf _db) {
        // IF EXISTS lets the drop succeed on a database that holds only part of the schema.
        _db.a("DROP TABLE IF EXISTS `Driver`");
        _db.a("DROP TABLE IF EXISTS `Vehicle`");
        _db.a("DROP TABLE IF EXISTS `VehicleStatus`");
        _db.a("DROP TABLE IF EXISTS `OTAKey`");
        _db.a("DROP TABLE IF EXISTS `TripHistories`");
        _db.a("DROP TABLE IF EXISTS `TripHistoryConfigs`");
        _db.a("DROP TABLE IF EXISTS `UserConfigs`");
        // mCallbacks is null when no callbacks are registered. The size is read once, before the
        // loop starts.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).b(_db);
          }
        }
      }

      // notifies the registered callbacks after creation
      @Override
      public void c(vf _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).a(_db);
          }
        }
      }

      // keeps the opened database, sets up invalidation tracking and notifies the callbacks
      @Override
      public void d(vf _db) {
        // Stored before the tracker is set up and before the callbacks run, so both see the open
        // database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).c(_db);
          }
        }
      }

      // runs before a migration
      @Override
      public void f(vf _db) {
        of.a(_db);
      }

      // compares the expected schema with the one found in the database
      @Override
      public cf.b g(vf _db) {
        // Each expected column must match its CREATE statement exactly in type, NOT NULL flag and
        // key position. Non-key columns use position 0, and key columns count from 1 in PRIMARY
        // KEY order. Here vin is 1 and email is 2, as in PRIMARY KEY(`vin`, `email`). Changing a
        // CREATE statement without changing this map makes the check fail.
        final HashMap<String, sf.a> _columnsDriver = new HashMap<String, sf.a>(7);
        _columnsDriver.put("id", new sf.a("id", "TEXT", false, 0, null, 1));
        _columnsDriver.put("vin", new sf.a("vin", "TEXT", true, 1, null, 1));
        _columnsDriver.put("email", new sf.a("email", "TEXT", true, 2, null, 1));
        _columnsDriver.put("phone", new sf.a("phone", "TEXT", false, 0, null, 1));
        _columnsDriver.put("ownership", new sf.a("ownership", "TEXT", true, 0, null, 1));
        _columnsDriver.put("name", new sf.a("name", "TEXT", false, 0, null, 1));
        _columnsDriver.put("schedules", new sf.a("schedules", "TEXT", false, 0, null, 1));
        final HashSet<sf.b> _foreignKeysDriver = new HashSet<sf.b>(0);
        final HashSet<sf.d> _indicesDriver = new HashSet<sf.d>(0);
        final sf _infoDriver = new sf("Driver", _columnsDriver, _foreignKeysDriver, _indicesDriver);
        final sf _existingDriver = sf.a(_db, "Driver");
        // The check stops at the first table that differs. Tables after it are not compared, and
        // the message shows both the expected and the found layout.
        if (!_infoDriver.equals(_existingDriver)) {
          return new cf.b(false, "Driver(sg.qi.slick.repository.Driver).\n"
                  + " Expected:\n" + _infoDriver + "\n"
                  + " Found:\n" + _existingDriver);
        }
        // Capacity 15 equals the column count, as in every map here. otaId alone carries key
        // position 1.
        final HashMap<String, sf.a> _columnsVehicle = new HashMap<String, sf.a>(15);
        _columnsVehicle.put("otaId", new sf.a("otaId", "INTEGER", true, 1, null, 1));
        _columnsVehicle.put("id", new sf.a("id", "TEXT", true, 0, null, 1));
        _columnsVehicle.put("name", new sf.a("name", "TEXT", false, 0, null, 1));
        _columnsVehicle.put("plate", new sf.a("plate", "TEXT", false, 0, null, 1));
        _columnsVehicle.put("brand", new sf.a("brand", "TEXT", false, 0, null, 1));
        _columnsVehicle.put("image", new sf.a("image", "TEXT", false, 0, null, 1));
        _columnsVehicle.put("vin", new sf.a("vin", "TEXT", false, 0, null, 1));
        _columnsVehicle.put("engine", new sf.a("engine", "TEXT", false, 0, null, 1));
        _columnsVehicle.put("keylessStart", new sf.a("keylessStart", "INTEGER", true, 0, null, 1));
        _columnsVehicle.put("model", new sf.a("model", "TEXT", false, 0, null, 1));
        _columnsVehicle.put("year", new sf.a("year", "TEXT", false, 0, null, 1));
        _columnsVehicle.put("status", new sf.a("status", "TEXT", false, 0, null, 1));
        _columnsVehicle.put("company", new sf.a("company", "TEXT", false, 0, null, 1));
        _columnsVehicle.put("ownership", new sf.a("ownership", "TEXT", false, 0, null, 1));
        _columnsVehicle.put("schedules", new sf.a("schedules", "TEXT", false, 0, null, 1));
        final HashSet<sf.b> _foreignKeysVehicle = new HashSet<sf.b>(0);
        final HashSet<sf.d> _indicesVehicle = new HashSet<sf.d>(0);
        final sf _infoVehicle = new sf("Vehicle", _columnsVehicle, _foreignKeysVehicle, _indicesVehicle);
        final sf _existingVehicle = sf.a(_db, "Vehicle");
        if (!_infoVehicle.equals(_existingVehicle)) {
          return new cf.b(false, "Vehicle(sg.qi.slick.repository.VehicleEntity).\n"
                  + " Expected:\n" + _infoVehicle + "\n"
                  + " Found:\n" + _existingVehicle);
        }
        final HashMap<String, sf.a> _columnsVehicleStatus = new HashMap<String, sf.a>(11);
        // vehicleId is the only key column. Nullable engineRunning and doorsLocked can hold null,
        // but mileage, fuelLevel and batteryVoltage are always required.
        _columnsVehicleStatus.put("vehicleId", new sf.a("vehicleId", "TEXT", true, 1, null, 1));
        _columnsVehicleStatus.put("engineRunning", new sf.a("engineRunning", "INTEGER", false, 0, null, 1));
        _columnsVehicleStatus.put("doorsLocked", new sf.a("doorsLocked", "INTEGER", false, 0, null, 1));
        _columnsVehicleStatus.put("address", new sf.a("address", "TEXT", false, 0, null, 1));
        _columnsVehicleStatus.put("mileage", new sf.a("mileage", "REAL", true, 0, null, 1));
        _columnsVehicleStatus.put("fuelLevel", new sf.a("fuelLevel", "REAL", true, 0, null, 1));
        _columnsVehicleStatus.put("fuelUnit", new sf.a("fuelUnit", "TEXT", false, 0, null, 1));
        _columnsVehicleStatus.put("batteryVoltage", new sf.a("batteryVoltage", "REAL", true, 0, null, 1));
        _columnsVehicleStatus.put("lastConnectionTime", new sf.a("lastConnectionTime", "TEXT", false, 0, null, 1));
        _columnsVehicleStatus.put("latitude", new sf.a("latitude", "REAL", false, 0, null, 1));
        _columnsVehicleStatus.put("longitude", new sf.a("longitude", "REAL", false, 0, null, 1));
        final HashSet<sf.b> _foreignKeysVehicleStatus = new HashSet<sf.b>(0);
        final HashSet<sf.d> _indicesVehicleStatus = new HashSet<sf.d>(0);
        final sf _infoVehicleStatus = new sf("VehicleStatus", _columnsVehicleStatus, _foreignKeysVehicleStatus, _indicesVehicleStatus);
        final sf _existingVehicleStatus = sf.a(_db, "VehicleStatus");
        if (!_infoVehicleStatus.equals(_existingVehicleStatus)) {
          return new cf.b(false, "VehicleStatus(sg.qi.slick.repository.VehicleState).\n"
                  + " Expected:\n" + _infoVehicleStatus + "\n"
                  + " Found:\n" + _existingVehicleStatus);
        }
        final HashMap<String, sf.a> _columnsOTAKey = new HashMap<String, sf.a>(5);
        _columnsOTAKey.put("id", new sf.a("id", "TEXT", true, 1, null, 1));
        _columnsOTAKey.put("otaId", new sf.a("otaId", "INTEGER", true, 0, null, 1));
        _columnsOTAKey.put("vehicleOtaId", new sf.a("vehicleOtaId", "INTEGER", true, 0, null, 1));
        _columnsOTAKey.put("beginDate", new sf.a("beginDate", "TEXT", false, 0, null, 1));
        _columnsOTAKey.put("endDate", new sf.a("endDate", "TEXT", false, 0, null, 1));
        final HashSet<sf.b> _foreignKeysOTAKey = new HashSet<sf.b>(0);
        final HashSet<sf.d> _indicesOTAKey = new HashSet<sf.d>(0);
        final sf _infoOTAKey = new sf("OTAKey", _columnsOTAKey, _foreignKeysOTAKey, _indicesOTAKey);
        final sf _existingOTAKey = sf.a(_db, "OTAKey");
        if (!_infoOTAKey.equals(_existingOTAKey)) {
          return new cf.b(false, "OTAKey(sg.qi.slick.repository.QiOTAKey).\n"
                  + " Expected:\n" + _infoOTAKey + "\n"
                  + " Found:\n" + _existingOTAKey);
        }
        final HashMap<String, sf.a> _columnsTripHistories = new HashMap<String, sf.a>(19);
        _columnsTripHistories.put("id", new sf.a("id", "TEXT", true, 1, null, 1));
        _columnsTripHistories.put("startTime", new sf.a("startTime", "TEXT", false, 0, null, 1));
        _columnsTripHistories.put("endTime", new sf.a("endTime", "TEXT", false, 0, null, 1));
        _columnsTripHistories.put("startLocation", new sf.a("startLocation", "TEXT", false, 0, null, 1));
        _columnsTripHistories.put("endLocation", new sf.a("endLocation", "TEXT", false, 0, null, 1));
        _columnsTripHistories.put("mileage", new sf.a("mileage", "REAL", true, 0, null, 1));
        _columnsTripHistories.put("image", new sf.a("image", "TEXT", false, 0, null, 1));
        _columnsTripHistories.put("keyId", new sf.a("keyId", "TEXT", false, 0, null, 1));
        _columnsTripHistories.put("driverId", new sf.a("driverId", "TEXT", false, 0, null, 1));
        _columnsTripHistories.put("driverName", new sf.a("driverName", "TEXT", false, 0, null, 1));
        _columnsTripHistories.put("driverImage", new sf.a("driverImage", "TEXT", false, 0, null, 1));
        _columnsTripHistories.put("email", new sf.a("email", "TEXT", false, 0, null, 1));
        _columnsTripHistories.put("vehicleId", new sf.a("vehicleId", "TEXT", false, 0, null, 1));
        _columnsTripHistories.put("vehicleName", new sf.a("vehicleName", "TEXT", false, 0, null, 1));
        _columnsTripHistories.put("vin", new sf.a("vin", "TEXT", false, 0, null, 1));
        _columnsTripHistories.put("plateNumber", new sf.a("plateNumber", "TEXT", false, 0, null, 1));
        _columnsTripHistories.put("brand", new sf.a("brand", "TEXT", false, 0, null, 1));
        _columnsTripHistories.put("model", new sf.a("model", "TEXT", false, 0, null, 1));
        _columnsTripHistories.put("vehicleImage", new sf.a("vehicleImage", "TEXT", false, 0, null, 1));
        final HashSet<sf.b> _foreignKeysTripHistories = new HashSet<sf.b>(0);
        final HashSet<sf.d> _indicesTripHistories = new HashSet<sf.d>(0);
        final sf _infoTripHistories = new sf("TripHistories", _columnsTripHistories, _foreignKeysTripHistories, _indicesTripHistories);
        final sf _existingTripHistories = sf.a(_db, "TripHistories");
        if (!_infoTripHistories.equals(_existingTripHistories)) {
          return new cf.b(false, "TripHistories(sg.qi.slick.repository.triphistory.entities.TripHistoryEntity).\n"
                  + " Expected:\n" + _infoTripHistories + "\n"
                  + " Found:\n" + _existingTripHistories);
        }
        final HashMap<String, sf.a> _columnsTripHistoryConfigs = new HashMap<String, sf.a>(2);
        _columnsTripHistoryConfigs.put("id", new sf.a("id", "TEXT", true, 1, null, 1));
        _columnsTripHistoryConfigs.put("value", new sf.a("value", "TEXT", false, 0, null, 1));
        final HashSet<sf.b> _foreignKeysTripHistoryConfigs = new HashSet<sf.b>(0);
        final HashSet<sf.d> _indicesTripHistoryConfigs = new HashSet<sf.d>(0);
        final sf _infoTripHistoryConfigs = new sf("TripHistoryConfigs", _columnsTripHistoryConfigs, _foreignKeysTripHistoryConfigs, _indicesTripHistoryConfigs);
        final sf _existingTripHistoryConfigs = sf.a(_db, "TripHistoryConfigs");
        if (!_infoTripHistoryConfigs.equals(_existingTripHistoryConfigs)) {
          return new cf.b(false, "TripHistoryConfigs(sg.qi.slick.repository.triphistory.entities.TripHistoryConfigEntity).\n"
                  + " Expected:\n" + _infoTripHistoryConfigs + "\n"
                  + " Found:\n" + _existingTripHistoryConfigs);
        }
        final HashMap<String, sf.a> _columnsUserConfigs = new HashMap<String, sf.a>(3);
        // userId and name take positions 1 and 2 to match PRIMARY KEY(`userId`, `name`).
        _columnsUserConfigs.put("userId", new sf.a("userId", "TEXT", true, 1, null, 1));
        _columnsUserConfigs.put("name", new sf.a("name", "TEXT", true, 2, null, 1));
        _columnsUserConfigs.put("value", new sf.a("value", "TEXT", false, 0, null, 1));
        final HashSet<sf.b> _foreignKeysUserConfigs = new HashSet<sf.b>(0);
        final HashSet<sf.d> _indicesUserConfigs = new HashSet<sf.d>(0);
        final sf _infoUserConfigs = new sf("UserConfigs", _columnsUserConfigs, _foreignKeysUserConfigs, _indicesUserConfigs);
        final sf _existingUserConfigs = sf.a(_db, "UserConfigs");
        if (!_infoUserConfigs.equals(_existingUserConfigs)) {
          return new cf.b(false, "UserConfigs(sg.qi.slick.repository.users.entities.UserConfigEntity).\n"
                  + " Expected:\n" + _infoUserConfigs + "\n"
                  + " Found:\n" + _existingUserConfigs);
        }
        // Reached only when all seven tables match.
        return new cf.b(true, null);
      }

      // runs after a migration; nothing to do
      @Override
      public void e(vf _db) {
      }
    }, "09dd5d18fbde5717419b607cfffb52b4", "4dfe75b217870189c6f52db8de909b19");
    // The helper is built from the configuration's values plus the open helper above, so schema
    // create, check and migration hooks all run through it.
    final wf.b.a _sqlHelperConfigurationBuilder = wf.b.a(configuration.b);
    _sqlHelperConfigurationBuilder.a(configuration.c);
    _sqlHelperConfigurationBuilder.a(_openHelper);
    final wf.b _sqlHelperConfiguration = _sqlHelperConfigurationBuilder.a();
    final wf _helper = configuration.a.a(_sqlHelperConfiguration);
    return _helper;
  }

  @Override
  public MessageDao getVehicleDao() {
    // Double-checked lazy creation: the lock is taken only while the field is null, and the second
    // check inside it ensures at most one instance is built. This getter returns the MessageDao
    // held in driverDao, built as a TripHistoryDao.
    if (driverDao != null) {
      return driverDao;
    } else {
      synchronized(this) {
        if(driverDao == null) {
          driverDao = new TripHistoryDao(this);
        }
        return driverDao;
      }
    }
  }

  @Override
  public UserConfigDao getVehicleStatusDao() {
    // Same pattern: builds one UserConfigDaoImpl into userConfigDao.
    if (userConfigDao != null) {
      return userConfigDao;
    } else {
      synchronized(this) {
        if(userConfigDao == null) {
          userConfigDao = new UserConfigDaoImpl(this);
        }
        return userConfigDao;
      }
    }
  }

  @Override
  public VehicleDao getDriverDao() {
    // Same pattern: builds one VehicleDaoImpl into otaKeyDao.
    if (otaKeyDao != null) {
      return otaKeyDao;
    } else {
      synchronized(this) {
        if(otaKeyDao == null) {
          otaKeyDao = new VehicleDaoImpl(this);
        }
        return otaKeyDao;
      }
    }
  }

  @Override
  public DriverDao getTripHistoryDao() {
    // Same pattern: builds one DriverDaoImpl into vehicleDao.
    if (vehicleDao != null) {
      return vehicleDao;
    } else {
      synchronized(this) {
        if(vehicleDao == null) {
          vehicleDao = new DriverDaoImpl(this);
        }
        return vehicleDao;
      }
    }
  }

  @Override
  public OtaKeyDao getUserConfigDao() {
    // Same pattern: builds one OtaKeyDaoImpl2 into tripHistoryDao.
    if (tripHistoryDao != null) {
      return tripHistoryDao;
    } else {
      synchronized(this) {
        if(tripHistoryDao == null) {
          tripHistoryDao = new OtaKeyDaoImpl2(this);
        }
        return tripHistoryDao;
      }
    }
  }
}
