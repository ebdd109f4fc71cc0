/*
 * Reads and writes vehicles and their latest status readings in two SQLite tables, Vehicle and
 * VehicleStatus, through Room. The constructor builds two insertion adapters, which map
 * VehicleEntity and VehicleState fields onto positional statement parameters, and four reusable
 * delete statements. Every write method runs one of these helpers inside its own transaction. Four
 * readers run the same LEFT JOIN of Vehicle with VehicleStatus and build a Vehicle from each row;
 * they differ only in returning a re-emitting Flowable, a one-shot Single, a plain list, or the
 * single vehicle with a given id. getVehicleState reads one VehicleStatus row on its own,
 * including mileage and lastConnectionTime, which the joined readers do not map.
 */
package unnamed;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements VehicleDao on top of a single RoomDatabase. All helper fields are final and set once
 * in the constructor, and every later call reuses them.
 */
public final class VehicleDaoImpl implements VehicleDao {
  /**
   * Every query, statement and transaction in this class runs against this one database handle.
   */
  public final RoomDatabase __db;

  /**
   * Writes VehicleStatus rows. Its bind method fills exactly the 11 placeholders of its INSERT, in
   * column order.
   */
  public final EntityInsertionAdapter<VehicleState> __insertionAdapterOfVehicleState;

  /**
   * Writes Vehicle rows. Its bind method fills the 15 placeholders of its INSERT, in column order.
   */
  public final EntityInsertionAdapter<VehicleEntity> __insertionAdapterOfVehicleEntity;

  /**
   * Statement with no parameters, acquired and released by deleteAllVehicleStatuses.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteAllStatus;

  /**
   * Statement with one parameter, the vehicle id, bound by deleteVehicleStatusByVehicleId before
   * it runs.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteStatusByVehicle;

  /**
   * Statement with no parameters, used by deleteAllVehicles.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteAllVehicles;

  /**
   * Statement with one id parameter, used by deleteVehicleById.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteVehicleById;

  /**
   * Shared by the Vehicle insertion adapter, which turns schedules into one text column, and by
   * the four joined readers, which turn that text back into a list. Both directions must agree for
   * a round trip to return the same schedules.
   */
  public final Converters __converters = new Converters();

  /**
   * Only builds the helpers and runs no SQL. Each helper hands its SQL text over through
   * createQuery when it is acquired.
   */
  public VehicleDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVehicleState = new EntityInsertionAdapter<VehicleState>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that conflicts on a unique or primary key replaces the stored row
        // instead of failing the insert. The 11 placeholders correspond to bind positions 1 to 11
        // in the listed column order.
        return "INSERT OR REPLACE INTO `VehicleStatus` (`vehicleId`,`engineRunning`,`doorsLocked`,`address`,`mileage`,`fuelLevel`,`fuelUnit`,`batteryVoltage`,`lastConnectionTime`,`latitude`,`longitude`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VehicleState value) {
        // A null id is written as SQL NULL rather than passed to bindString.
        if (value.getVehicleId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getVehicleId());
        }
        // engineRunning has three states: null is stored as NULL, true as 1 and false as 0.
        // getVehicleState reverses this mapping, so null survives a round trip.
        final Integer _tmp;
        if (value.getEngineRunning() == null) {
          _tmp = null;
        } else {
          _tmp = value.getEngineRunning() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        // doorsLocked uses the same three-state mapping as engineRunning, at position 3.
        final Integer _tmp_1;
        if (value.getDoorsLocked() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getDoorsLocked() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        if (value.getAddress() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAddress());
        }
        // Mileage, fuel level and battery voltage have no null branch and are always bound as
        // numbers.
        stmt.bindDouble(5, value.getMileage());
        stmt.bindDouble(6, value.getFuelLevel());
        if (value.getFuelUnit() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFuelUnit());
        }
        stmt.bindDouble(8, value.getBatteryVoltage());
        // lastConnectionTime is stored as text exactly as the getter returns it, or as NULL when
        // absent.
        if (value.getLastConnectionTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLastConnectionTime());
        }
        // Latitude and longitude are optional. Each is stored as NULL when absent, and
        // getVehicleState reads NULL back as null.
        if (value.getLatitude() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindDouble(10, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindDouble(11, value.getLongitude());
        }
      }
    };
    this.__insertionAdapterOfVehicleEntity = new EntityInsertionAdapter<VehicleEntity>(__db) {
      @Override
      public String createQuery() {
        // The 15 column names fix the parameter positions used by bind below. Adding a column
        // means adding a placeholder here and a bind call at the matching position.
        return "INSERT OR REPLACE INTO `Vehicle` (`otaId`,`id`,`name`,`plate`,`brand`,`image`,`vin`,`engine`,`keylessStart`,`model`,`year`,`status`,`company`,`ownership`,`schedules`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VehicleEntity value) {
        // otaId is bound as a long with no null case.
        stmt.bindLong(1, value.getOtaId());
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getPlate() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPlate());
        }
        if (value.getBrand() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBrand());
        }
        if (value.getImage() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getImage());
        }
        if (value.getVin() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getVin());
        }
        if (value.getEngine() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getEngine());
        }
        // keylessStart is always written as 0 or 1 and never as NULL. The readers still check for
        // NULL when they read this column.
        final int _tmp;
        _tmp = value.getKeylessStart() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        if (value.getModel() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getModel());
        }
        if (value.getYear() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getYear());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getStatus());
        }
        if (value.getCompany() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCompany());
        }
        if (value.getOwnership() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getOwnership());
        }
        // The schedule list is turned into one string by the shared converter. If the converter
        // returns null, column 15 is stored as NULL.
        final String _tmp_1 = __converters.fromKeySchedules(value.getSchedules());
        if (_tmp_1 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_1);
        }
      }
    };
    this.__preparedStmtOfDeleteAllStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so every VehicleStatus row is removed.
        final String _query = "DELETE FROM VehicleStatus";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteStatusByVehicle = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A NULL argument never satisfies "= ?" in SQL, so binding null deletes nothing.
        final String _query = "DELETE FROM VehicleStatus WHERE vehicleId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllVehicles = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so every Vehicle row is removed. This statement alone does not
        // touch VehicleStatus.
        final String _query = "DELETE FROM Vehicle";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteVehicleById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on the text id column, not on otaId.
        final String _query = "DELETE FROM Vehicle WHERE id = ?";
        return _query;
      }
    };
  }

  /**
   * The insert runs in its own transaction. If the insert throws, setTransactionSuccessful is
   * skipped and endTransaction rolls the write back.
   */
  @Override
  public void insertVehicle(final VehicleEntity vehicle) {
    // Room check that stops this blocking call from running inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVehicleEntity.insert(vehicle);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The whole list is inserted in one transaction, reusing one statement for each element. If any
   * element fails, the rows before it are rolled back as well. An empty list commits nothing.
   */
  @Override
  public void insertVehicles(final List<VehicleEntity> vehicles) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVehicleEntity.insert(vehicles);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes one status row. Because of OR REPLACE, a row that conflicts on a key replaces the
   * stored one.
   */
  @Override
  public void insertVehicleStatus(final VehicleState state) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVehicleState.insert(state);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the Vehicle row whose id matches. Status rows for that id stay unless
   * deleteVehicleStatusByVehicleId is also called.
   */
  @Override
  public void deleteVehicleById(final String id) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement. The finally block releases it even when execution
    // throws, so later calls can acquire it again.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteVehicleById.acquire();
    int _argIndex = 1;
    // Binding NULL makes "id = ?" false for every row. For example, deleteVehicleById(null)
    // removes no rows and does not throw.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    // The parameter is bound before the transaction begins. That order is fine, because the bound
    // value stays on the statement until it runs.
    __db.beginTransaction();
    try {
      // The number of affected rows is returned by executeUpdateDelete but ignored here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteVehicleById.release(_stmt);
    }
  }

  /**
   * Empties the Vehicle table in one transaction. It follows the same acquire, execute and release
   * sequence as deleteVehicleById, with no parameter.
   */
  @Override
  public void deleteAllVehicles() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllVehicles.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllVehicles.release(_stmt);
    }
  }

  /**
   * Empties the VehicleStatus table in the same way that deleteAllVehicles empties Vehicle.
   */
  @Override
  public void deleteAllVehicleStatuses() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllStatus.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllStatus.release(_stmt);
    }
  }

  /**
   * Deletes the status rows for one vehicle id. A null id matches nothing, as in
   * deleteVehicleById.
   */
  @Override
  public void deleteVehicleStatusByVehicleId(final String vehicleId) {
    __db.assertNotSuspendingTransaction();
    // The statement is released in the finally block below, whether or not the delete succeeds.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStatusByVehicle.acquire();
    int _argIndex = 1;
    if (vehicleId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, vehicleId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteStatusByVehicle.release(_stmt);
    }
  }

  /**
   * Returns a Flowable that reruns the joined query and emits a fresh list whenever Room reports a
   * change to Vehicle or VehicleStatus.
   */
  @Override
  public Flowable<List<Vehicle>> getVehicles() {
    // With a LEFT JOIN, a vehicle with no matching status row still yields one row, with NULL in
    // every status column. Results are ordered by Vehicle.name. The subquery renames vehicleId to
    // vsVehicleId, and the join condition uses that name.
    final String _sql = "SELECT * FROM Vehicle LEFT JOIN (SELECT vehicleId AS vsVehicleId, address, engineRunning, doorsLocked, fuelLevel, fuelUnit, batteryVoltage, mileage, latitude, longitude FROM VehicleStatus) ON Vehicle.id = vsVehicleId ORDER BY Vehicle.name";
    // The query takes zero bind arguments. It is taken from Room's pool and kept for the whole
    // life of the Flowable.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table array decides which invalidations trigger a rerun. The false argument means each
    // run is not wrapped in a transaction.
    return RxRoom.createFlowable(__db, false, new String[]{"Vehicle", "VehicleStatus"}, new Callable<List<Vehicle>>() {
      @Override
      public List<Vehicle> call() throws Exception {
        // Runs the query on every emission with no cancellation signal. Each run opens a new
        // cursor, which the finally block closes.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so their order in "SELECT *" does not matter.
          // getColumnIndexOrThrow throws if a name is missing from the result.
          final int _cursorIndexOfOtaId = CursorUtil.getColumnIndexOrThrow(_cursor, "otaId");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPlate = CursorUtil.getColumnIndexOrThrow(_cursor, "plate");
          final int _cursorIndexOfBrand = CursorUtil.getColumnIndexOrThrow(_cursor, "brand");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfVin = CursorUtil.getColumnIndexOrThrow(_cursor, "vin");
          final int _cursorIndexOfEngine = CursorUtil.getColumnIndexOrThrow(_cursor, "engine");
          final int _cursorIndexOfKeylessStart = CursorUtil.getColumnIndexOrThrow(_cursor, "keylessStart");
          final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
          final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "company");
          final int _cursorIndexOfOwnership = CursorUtil.getColumnIndexOrThrow(_cursor, "ownership");
          final int _cursorIndexOfSchedules = CursorUtil.getColumnIndexOrThrow(_cursor, "schedules");
          // These columns come from the status subquery. All of them are NULL for a vehicle that
          // has no status row.
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfEngineRunning = CursorUtil.getColumnIndexOrThrow(_cursor, "engineRunning");
          final int _cursorIndexOfDoorsLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "doorsLocked");
          final int _cursorIndexOfFuelLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelLevel");
          final int _cursorIndexOfFuelUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelUnit");
          final int _cursorIndexOfBatteryVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryVoltage");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          // getCount is used only as the initial capacity. An empty table gives an empty list, not
          // null.
          final List<Vehicle> _result = new ArrayList<Vehicle>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Vehicle _item;
            final long _tmpOtaId;
            _tmpOtaId = _cursor.getLong(_cursorIndexOfOtaId);
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPlate;
            _tmpPlate = _cursor.getString(_cursorIndexOfPlate);
            final String _tmpBrand;
            _tmpBrand = _cursor.getString(_cursorIndexOfBrand);
            final String _tmpImage;
            _tmpImage = _cursor.getString(_cursorIndexOfImage);
            final String _tmpVin;
            _tmpVin = _cursor.getString(_cursorIndexOfVin);
            final String _tmpEngine;
            _tmpEngine = _cursor.getString(_cursorIndexOfEngine);
            // keylessStart: NULL becomes null, otherwise any nonzero value becomes true. For
            // example, a stored 1 becomes TRUE and a stored 0 becomes FALSE.
            final Boolean _tmpKeylessStart;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfKeylessStart)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfKeylessStart);
            }
            if (_tmp == null) {
              _tmpKeylessStart = null;
            } else {
              _tmpKeylessStart = _tmp != 0;
            }
            final String _tmpModel;
            _tmpModel = _cursor.getString(_cursorIndexOfModel);
            final String _tmpYear;
            _tmpYear = _cursor.getString(_cursorIndexOfYear);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final String _tmpCompany;
            _tmpCompany = _cursor.getString(_cursorIndexOfCompany);
            final String _tmpOwnership;
            _tmpOwnership = _cursor.getString(_cursorIndexOfOwnership);
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfSchedules);
            final ArrayList<KeySchedule> _tmpSchedules;
            // The stored text is passed to the converter unchanged, including when the column is
            // NULL.
            _tmpSchedules = __converters.toKeySchedules(_tmp_1);
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            // Unlike keylessStart, engineRunning is read into a primitive with no isNull check, so
            // this reader never produces a null for it.
            final boolean _tmpEngineRunning;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfEngineRunning);
            _tmpEngineRunning = _tmp_2 != 0;
            // The doorsLocked column is read the same way: nonzero becomes true, and there is no
            // NULL branch.
            final boolean _tmpIsDoorsClosed;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfDoorsLocked);
            _tmpIsDoorsClosed = _tmp_3 != 0;
            // Fuel level is read as text here, although the status adapter binds it with
            // bindDouble. SQLite hands a stored REAL back in text form, so a stored 12.5 arrives
            // as "12.5".
            final String _tmpFuelLevel;
            _tmpFuelLevel = _cursor.getString(_cursorIndexOfFuelLevel);
            final String _tmpFuelUnit;
            _tmpFuelUnit = _cursor.getString(_cursorIndexOfFuelUnit);
            // Battery voltage, latitude and longitude are read into primitive doubles without
            // isNull checks.
            final double _tmpBatteryVoltage;
            _tmpBatteryVoltage = _cursor.getDouble(_cursorIndexOfBatteryVoltage);
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            // The fourteenth constructor argument is always null here, because no selected column
            // feeds it. The argument order differs from the order of the column lookups above. Any
            // change to Vehicle's constructor must be matched here and in the other three
            // readers.
            _item = new Vehicle(_tmpOtaId,_tmpId,_tmpName,_tmpPlate,_tmpBrand,_tmpImage,_tmpVin,_tmpEngine,_tmpKeylessStart,_tmpModel,_tmpYear,_tmpStatus,_tmpCompany,null,_tmpEngineRunning,_tmpIsDoorsClosed,_tmpAddress,_tmpFuelLevel,_tmpFuelUnit,_tmpBatteryVoltage,_tmpLatitude,_tmpLongitude,_tmpOwnership,_tmpSchedules);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor on every run releases it even when mapping throws part way through.
          _cursor.close();
        }
      }

      // The pooled query is released only when this callable is finalized, because every rerun of
      // the Flowable reuses the same query.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Runs the same joined query as getVehicles, but only once for each subscription, with no rerun
   * on table changes.
   */
  @Override
  public Single<List<Vehicle>> findAllVehicles() {
    final String _sql = "SELECT * FROM Vehicle LEFT JOIN (SELECT vehicleId AS vsVehicleId, address, engineRunning, doorsLocked, fuelLevel, fuelUnit, batteryVoltage, mileage, latitude, longitude FROM VehicleStatus) ON Vehicle.id = vsVehicleId ORDER BY Vehicle.name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The callable runs when the Single is subscribed to. A second subscription runs the query
    // again.
    return RxRoom.createSingle(new Callable<List<Vehicle>>() {
      @Override
      public List<Vehicle> call() throws Exception {
        // The mapping below matches getVehicles column for column: keylessStart may be null,
        // engineRunning and doorsLocked are primitives, and fuelLevel is read as text.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfOtaId = CursorUtil.getColumnIndexOrThrow(_cursor, "otaId");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPlate = CursorUtil.getColumnIndexOrThrow(_cursor, "plate");
          final int _cursorIndexOfBrand = CursorUtil.getColumnIndexOrThrow(_cursor, "brand");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfVin = CursorUtil.getColumnIndexOrThrow(_cursor, "vin");
          final int _cursorIndexOfEngine = CursorUtil.getColumnIndexOrThrow(_cursor, "engine");
          final int _cursorIndexOfKeylessStart = CursorUtil.getColumnIndexOrThrow(_cursor, "keylessStart");
          final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
          final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "company");
          final int _cursorIndexOfOwnership = CursorUtil.getColumnIndexOrThrow(_cursor, "ownership");
          final int _cursorIndexOfSchedules = CursorUtil.getColumnIndexOrThrow(_cursor, "schedules");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfEngineRunning = CursorUtil.getColumnIndexOrThrow(_cursor, "engineRunning");
          final int _cursorIndexOfDoorsLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "doorsLocked");
          final int _cursorIndexOfFuelLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelLevel");
          final int _cursorIndexOfFuelUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelUnit");
          final int _cursorIndexOfBatteryVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryVoltage");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          // Each row becomes one Vehicle, in the name order of the query.
          final List<Vehicle> _result = new ArrayList<Vehicle>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Vehicle _item;
            final long _tmpOtaId;
            _tmpOtaId = _cursor.getLong(_cursorIndexOfOtaId);
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPlate;
            _tmpPlate = _cursor.getString(_cursorIndexOfPlate);
            final String _tmpBrand;
            _tmpBrand = _cursor.getString(_cursorIndexOfBrand);
            final String _tmpImage;
            _tmpImage = _cursor.getString(_cursorIndexOfImage);
            final String _tmpVin;
            _tmpVin = _cursor.getString(_cursorIndexOfVin);
            final String _tmpEngine;
            _tmpEngine = _cursor.getString(_cursorIndexOfEngine);
            // keylessStart is the only vehicle column in this reader with a NULL check.
            final Boolean _tmpKeylessStart;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfKeylessStart)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfKeylessStart);
            }
            if (_tmp == null) {
              _tmpKeylessStart = null;
            } else {
              _tmpKeylessStart = _tmp != 0;
            }
            final String _tmpModel;
            _tmpModel = _cursor.getString(_cursorIndexOfModel);
            final String _tmpYear;
            _tmpYear = _cursor.getString(_cursorIndexOfYear);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final String _tmpCompany;
            _tmpCompany = _cursor.getString(_cursorIndexOfCompany);
            final String _tmpOwnership;
            _tmpOwnership = _cursor.getString(_cursorIndexOfOwnership);
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfSchedules);
            final ArrayList<KeySchedule> _tmpSchedules;
            // The schedules text goes through the same converter that the Vehicle insertion
            // adapter uses to write it.
            _tmpSchedules = __converters.toKeySchedules(_tmp_1);
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            final boolean _tmpEngineRunning;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfEngineRunning);
            _tmpEngineRunning = _tmp_2 != 0;
            final boolean _tmpIsDoorsClosed;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfDoorsLocked);
            _tmpIsDoorsClosed = _tmp_3 != 0;
            final String _tmpFuelLevel;
            _tmpFuelLevel = _cursor.getString(_cursorIndexOfFuelLevel);
            final String _tmpFuelUnit;
            _tmpFuelUnit = _cursor.getString(_cursorIndexOfFuelUnit);
            final double _tmpBatteryVoltage;
            _tmpBatteryVoltage = _cursor.getDouble(_cursorIndexOfBatteryVoltage);
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            _item = new Vehicle(_tmpOtaId,_tmpId,_tmpName,_tmpPlate,_tmpBrand,_tmpImage,_tmpVin,_tmpEngine,_tmpKeylessStart,_tmpModel,_tmpYear,_tmpStatus,_tmpCompany,null,_tmpEngineRunning,_tmpIsDoorsClosed,_tmpAddress,_tmpFuelLevel,_tmpFuelUnit,_tmpBatteryVoltage,_tmpLatitude,_tmpLongitude,_tmpOwnership,_tmpSchedules);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after each subscription's single run.
          _cursor.close();
        }
      }

      // As in getVehicles, the pooled query outlives a single run and is released only when the
      // callable is finalized.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Blocking variant of the joined query that runs on the caller's thread. Its cursor and query
   * are freed before it returns.
   */
  @Override
  public List<Vehicle> loadAllVehicles() {
    final String _sql = "SELECT * FROM Vehicle LEFT JOIN (SELECT vehicleId AS vsVehicleId, address, engineRunning, doorsLocked, fuelLevel, fuelUnit, batteryVoltage, mileage, latitude, longitude FROM VehicleStatus) ON Vehicle.id = vsVehicleId ORDER BY Vehicle.name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Same Room guard as the write methods: this call must not run inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfOtaId = CursorUtil.getColumnIndexOrThrow(_cursor, "otaId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPlate = CursorUtil.getColumnIndexOrThrow(_cursor, "plate");
      final int _cursorIndexOfBrand = CursorUtil.getColumnIndexOrThrow(_cursor, "brand");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfVin = CursorUtil.getColumnIndexOrThrow(_cursor, "vin");
      final int _cursorIndexOfEngine = CursorUtil.getColumnIndexOrThrow(_cursor, "engine");
      final int _cursorIndexOfKeylessStart = CursorUtil.getColumnIndexOrThrow(_cursor, "keylessStart");
      final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
      final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "company");
      final int _cursorIndexOfOwnership = CursorUtil.getColumnIndexOrThrow(_cursor, "ownership");
      final int _cursorIndexOfSchedules = CursorUtil.getColumnIndexOrThrow(_cursor, "schedules");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfEngineRunning = CursorUtil.getColumnIndexOrThrow(_cursor, "engineRunning");
      final int _cursorIndexOfDoorsLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "doorsLocked");
      final int _cursorIndexOfFuelLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelLevel");
      final int _cursorIndexOfFuelUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelUnit");
      final int _cursorIndexOfBatteryVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryVoltage");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      // An empty table yields an empty list.
      final List<Vehicle> _result = new ArrayList<Vehicle>(_cursor.getCount());
      // The row-to-Vehicle mapping is the same as in getVehicles and findAllVehicles.
      while(_cursor.moveToNext()) {
        final Vehicle _item;
        final long _tmpOtaId;
        _tmpOtaId = _cursor.getLong(_cursorIndexOfOtaId);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpPlate;
        _tmpPlate = _cursor.getString(_cursorIndexOfPlate);
        final String _tmpBrand;
        _tmpBrand = _cursor.getString(_cursorIndexOfBrand);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final String _tmpVin;
        _tmpVin = _cursor.getString(_cursorIndexOfVin);
        final String _tmpEngine;
        _tmpEngine = _cursor.getString(_cursorIndexOfEngine);
        final Boolean _tmpKeylessStart;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfKeylessStart)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfKeylessStart);
        }
        if (_tmp == null) {
          _tmpKeylessStart = null;
        } else {
          _tmpKeylessStart = _tmp != 0;
        }
        final String _tmpModel;
        _tmpModel = _cursor.getString(_cursorIndexOfModel);
        final String _tmpYear;
        _tmpYear = _cursor.getString(_cursorIndexOfYear);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpCompany;
        _tmpCompany = _cursor.getString(_cursorIndexOfCompany);
        final String _tmpOwnership;
        _tmpOwnership = _cursor.getString(_cursorIndexOfOwnership);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfSchedules);
        final ArrayList<KeySchedule> _tmpSchedules;
        // The stored schedules text is turned back into a list by the shared converter.
        _tmpSchedules = __converters.toKeySchedules(_tmp_1);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        final boolean _tmpEngineRunning;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfEngineRunning);
        _tmpEngineRunning = _tmp_2 != 0;
        final boolean _tmpIsDoorsClosed;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfDoorsLocked);
        _tmpIsDoorsClosed = _tmp_3 != 0;
        final String _tmpFuelLevel;
        _tmpFuelLevel = _cursor.getString(_cursorIndexOfFuelLevel);
        final String _tmpFuelUnit;
        _tmpFuelUnit = _cursor.getString(_cursorIndexOfFuelUnit);
        final double _tmpBatteryVoltage;
        _tmpBatteryVoltage = _cursor.getDouble(_cursorIndexOfBatteryVoltage);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item = new Vehicle(_tmpOtaId,_tmpId,_tmpName,_tmpPlate,_tmpBrand,_tmpImage,_tmpVin,_tmpEngine,_tmpKeylessStart,_tmpModel,_tmpYear,_tmpStatus,_tmpCompany,null,_tmpEngineRunning,_tmpIsDoorsClosed,_tmpAddress,_tmpFuelLevel,_tmpFuelUnit,_tmpBatteryVoltage,_tmpLatitude,_tmpLongitude,_tmpOwnership,_tmpSchedules);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike the Rx variants, the query runs only once here, so it can go back to the pool
      // straight away.
      _statement.release();
    }
  }

  /**
   * Looks up one vehicle by id and joins its status. Returns null when there is no match.
   */
  @Override
  public Vehicle getVehicleById(final String id) {
    // Has no ORDER BY, so when several rows match, the one returned depends on SQLite's row order.
    final String _sql = "SELECT * FROM Vehicle LEFT JOIN (SELECT vehicleId AS vsVehicleId, address, engineRunning, doorsLocked, fuelLevel, fuelUnit, batteryVoltage, mileage, latitude, longitude FROM VehicleStatus) ON Vehicle.id = vsVehicleId WHERE Vehicle.id=?";
    // One bind argument is reserved for the id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, which "Vehicle.id=?" never matches. For example, getVehicleById(null)
    // returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfOtaId = CursorUtil.getColumnIndexOrThrow(_cursor, "otaId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPlate = CursorUtil.getColumnIndexOrThrow(_cursor, "plate");
      final int _cursorIndexOfBrand = CursorUtil.getColumnIndexOrThrow(_cursor, "brand");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfVin = CursorUtil.getColumnIndexOrThrow(_cursor, "vin");
      final int _cursorIndexOfEngine = CursorUtil.getColumnIndexOrThrow(_cursor, "engine");
      final int _cursorIndexOfKeylessStart = CursorUtil.getColumnIndexOrThrow(_cursor, "keylessStart");
      final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
      final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "company");
      final int _cursorIndexOfOwnership = CursorUtil.getColumnIndexOrThrow(_cursor, "ownership");
      final int _cursorIndexOfSchedules = CursorUtil.getColumnIndexOrThrow(_cursor, "schedules");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfEngineRunning = CursorUtil.getColumnIndexOrThrow(_cursor, "engineRunning");
      final int _cursorIndexOfDoorsLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "doorsLocked");
      final int _cursorIndexOfFuelLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelLevel");
      final int _cursorIndexOfFuelUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelUnit");
      final int _cursorIndexOfBatteryVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryVoltage");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final Vehicle _result;
      // moveToFirst returns false on an empty cursor, which leads to the null result. Only the
      // first row is mapped, even when more rows follow.
      if (_cursor.moveToFirst()) {
        final long _tmpOtaId;
        _tmpOtaId = _cursor.getLong(_cursorIndexOfOtaId);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpPlate;
        _tmpPlate = _cursor.getString(_cursorIndexOfPlate);
        final String _tmpBrand;
        _tmpBrand = _cursor.getString(_cursorIndexOfBrand);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final String _tmpVin;
        _tmpVin = _cursor.getString(_cursorIndexOfVin);
        final String _tmpEngine;
        _tmpEngine = _cursor.getString(_cursorIndexOfEngine);
        // The same three-state read of keylessStart as in the list readers.
        final Boolean _tmpKeylessStart;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfKeylessStart)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfKeylessStart);
        }
        if (_tmp == null) {
          _tmpKeylessStart = null;
        } else {
          _tmpKeylessStart = _tmp != 0;
        }
        final String _tmpModel;
        _tmpModel = _cursor.getString(_cursorIndexOfModel);
        final String _tmpYear;
        _tmpYear = _cursor.getString(_cursorIndexOfYear);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpCompany;
        _tmpCompany = _cursor.getString(_cursorIndexOfCompany);
        final String _tmpOwnership;
        _tmpOwnership = _cursor.getString(_cursorIndexOfOwnership);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfSchedules);
        final ArrayList<KeySchedule> _tmpSchedules;
        _tmpSchedules = __converters.toKeySchedules(_tmp_1);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        // Engine and door flags are primitives here too. A vehicle with no status row therefore
        // still gets non-null values for them.
        final boolean _tmpEngineRunning;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfEngineRunning);
        _tmpEngineRunning = _tmp_2 != 0;
        final boolean _tmpIsDoorsClosed;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfDoorsLocked);
        _tmpIsDoorsClosed = _tmp_3 != 0;
        final String _tmpFuelLevel;
        _tmpFuelLevel = _cursor.getString(_cursorIndexOfFuelLevel);
        final String _tmpFuelUnit;
        _tmpFuelUnit = _cursor.getString(_cursorIndexOfFuelUnit);
        final double _tmpBatteryVoltage;
        _tmpBatteryVoltage = _cursor.getDouble(_cursorIndexOfBatteryVoltage);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result = new Vehicle(_tmpOtaId,_tmpId,_tmpName,_tmpPlate,_tmpBrand,_tmpImage,_tmpVin,_tmpEngine,_tmpKeylessStart,_tmpModel,_tmpYear,_tmpStatus,_tmpCompany,null,_tmpEngineRunning,_tmpIsDoorsClosed,_tmpAddress,_tmpFuelLevel,_tmpFuelUnit,_tmpBatteryVoltage,_tmpLatitude,_tmpLongitude,_tmpOwnership,_tmpSchedules);
      } else {
        // Callers must handle null when no vehicle has this id.
        _result = null;
      }
      return _result;
    } finally {
      // Both the cursor and the pooled query are freed whether or not mapping succeeds.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads the raw status row for one vehicle without joining Vehicle. Returns null when there is
   * no row.
   */
  @Override
  public VehicleState getVehicleState(final String vehicleId) {
    // Selects every VehicleStatus column, including mileage and lastConnectionTime, which the
    // joined readers leave out.
    final String _sql = "SELECT * FROM VehicleStatus WHERE vehicleId = ?";
    // One bind argument, the vehicle id. A null id binds NULL and matches no row.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (vehicleId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, vehicleId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleId");
      final int _cursorIndexOfEngineRunning = CursorUtil.getColumnIndexOrThrow(_cursor, "engineRunning");
      final int _cursorIndexOfDoorsLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "doorsLocked");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "mileage");
      final int _cursorIndexOfFuelLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelLevel");
      final int _cursorIndexOfFuelUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelUnit");
      final int _cursorIndexOfBatteryVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryVoltage");
      final int _cursorIndexOfLastConnectionTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastConnectionTime");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final VehicleState _result;
      // An empty result gives null. Only the first matching row is read.
      if (_cursor.moveToFirst()) {
        final String _tmpVehicleId;
        _tmpVehicleId = _cursor.getString(_cursorIndexOfVehicleId);
        // Reverses the adapter's three-state mapping: NULL becomes null, 0 becomes FALSE, and any
        // other value becomes TRUE. For example, a stored 1 comes back as TRUE.
        final Boolean _tmpEngineRunning;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfEngineRunning)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfEngineRunning);
        }
        if (_tmp == null) {
          _tmpEngineRunning = null;
        } else {
          _tmpEngineRunning = _tmp != 0;
        }
        // doorsLocked is decoded the same way, so a null written by the adapter comes back as
        // null.
        final Boolean _tmpDoorsLocked;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDoorsLocked)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfDoorsLocked);
        }
        if (_tmp_1 == null) {
          _tmpDoorsLocked = null;
        } else {
          _tmpDoorsLocked = _tmp_1 != 0;
        }
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        final double _tmpMileage;
        // Mileage, fuel level and battery voltage are primitive doubles with no NULL check,
        // matching the adapter, which always binds them as numbers.
        _tmpMileage = _cursor.getDouble(_cursorIndexOfMileage);
        final double _tmpFuelLevel;
        // Fuel level is read as a double here, while the joined readers read the same column as
        // text.
        _tmpFuelLevel = _cursor.getDouble(_cursorIndexOfFuelLevel);
        final String _tmpFuelUnit;
        _tmpFuelUnit = _cursor.getString(_cursorIndexOfFuelUnit);
        final double _tmpBatteryVoltage;
        _tmpBatteryVoltage = _cursor.getDouble(_cursorIndexOfBatteryVoltage);
        final String _tmpLastConnectionTime;
        _tmpLastConnectionTime = _cursor.getString(_cursorIndexOfLastConnectionTime);
        // Latitude and longitude keep NULL as null, matching the adapter's optional binding.
        final Double _tmpLatitude;
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmpLatitude = null;
        } else {
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        }
        final Double _tmpLongitude;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLongitude = null;
        } else {
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        }
        // The arguments follow the same column order as the status INSERT, which lets a written
        // state round-trip through insertVehicleStatus and getVehicleState.
        _result = new VehicleState(_tmpVehicleId,_tmpEngineRunning,_tmpDoorsLocked,_tmpAddress,_tmpMileage,_tmpFuelLevel,_tmpFuelUnit,_tmpBatteryVoltage,_tmpLastConnectionTime,_tmpLatitude,_tmpLongitude);
      } else {
        // No status row for this id gives null.
        _result = null;
      }
      return _result;
    } finally {
      // Both the cursor and the pooled query are freed before returning, including when the lookup
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
