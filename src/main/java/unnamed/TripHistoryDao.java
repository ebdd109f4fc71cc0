/*
 * Moves trip-history records between entity objects and SQLite through Room. Two insertion
 * adapters turn entities into bound INSERT OR REPLACE statements, two shared DELETE statements
 * empty the trip table and the config table, and the query methods turn cursor rows back into
 * entities. Every method works on the one RoomDatabase passed to the constructor, and each write
 * runs in its own transaction, which rolls back if the insert or delete throws. Reads come in
 * three forms: blocking calls that return a value, Flowables that rerun their query whenever
 * TripHistories is invalidated, and paging factories that load TripHistories rows in pages ordered
 * by endTime descending.
 */
package unnamed;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Columns are bound by position when writing and looked up by name when reading, so the SQL
 * strings here must stay in step with the entity constructors and the table schema.
 */
public final class TripHistoryDao implements MessageDao {
    /**
     * The database that runs every statement and query here, and that owns the transactions begun
     * by the write methods.
     */
    public final RoomDatabase __db;
    
    /**
     * Writes TripHistoryEntity rows by flattening the nested driver and vehicle objects into the
     * 19 positional parameters of one INSERT.
     */
    public final EntityInsertionAdapter<TripHistoryEntity> __insertAdapterOfTripHistoryEntity;
    
    /**
     * Writes TripHistoryConfigEntity rows as id and value pairs.
     */
    public final EntityInsertionAdapter<TripHistoryConfigEntity> __insertAdapterOfTripHistoryConfigEntity;
    
    /**
     * A reusable, parameterless DELETE that empties TripHistories; clear() uses it.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteTripHistories;
    
    /**
     * A reusable, parameterless DELETE that empties TripHistoryConfigs; deleteAll() uses it.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteTripConfigs;

    /**
     * Only the SQL of the four statement helpers is fixed here. Room compiles each statement when
     * it is first acquired, so building the DAO does not touch the database.
     */
    public TripHistoryDao(RoomDatabase __db) {
        this.__db = __db;
        this.__insertAdapterOfTripHistoryEntity = new EntityInsertionAdapter<TripHistoryEntity>(__db) {
          @Override
          public String createQuery() {
            // With OR REPLACE, a row that conflicts with an existing row on a unique or primary
            // key replaces that row instead of failing. Saving a trip that is already stored
            // therefore overwrites it.
            return "INSERT OR REPLACE INTO `TripHistories` (`id`,`startTime`,`endTime`,`startLocation`,`endLocation`,`mileage`,`image`,`keyId`,`driverId`,`driverName`,`driverImage`,`email`,`vehicleId`,`vehicleName`,`vin`,`plateNumber`,`brand`,`model`,`vehicleImage`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
          }

          // Parameter positions follow the column list in createQuery: 1 to 8 hold trip fields, 9
          // to 12 the driver and 13 to 19 the vehicle. Every position is bound on every call,
          // because the compiled statement is reused row after row and an index left unbound would
          // keep the previous row's value.
          @Override
          public void bind(SupportSQLiteStatement stmt, TripHistoryEntity value) {
            if (value.getId() == null) {
              stmt.bindNull(1);
            } else {
              stmt.bindString(1, value.getId());
            }
            if (value.getStartTime() == null) {
              stmt.bindNull(2);
            } else {
              stmt.bindString(2, value.getStartTime());
            }
            if (value.getEndTime() == null) {
              stmt.bindNull(3);
            } else {
              stmt.bindString(3, value.getEndTime());
            }
            if (value.getStartLocation() == null) {
              stmt.bindNull(4);
            } else {
              stmt.bindString(4, value.getStartLocation());
            }
            if (value.getEndLocation() == null) {
              stmt.bindNull(5);
            } else {
              stmt.bindString(5, value.getEndLocation());
            }
            // Mileage has no null case. It is bound as a double here and read back with getFloat
            // in the converters below, so loaded values have float precision.
            stmt.bindDouble(6, value.getMileage());
            if (value.getImage() == null) {
              stmt.bindNull(7);
            } else {
              stmt.bindString(7, value.getImage());
            }
            if (value.getKeyId() == null) {
              stmt.bindNull(8);
            } else {
              stmt.bindString(8, value.getKeyId());
            }
            // The driver is optional. When it is absent, its four columns must still be bound,
            // which happens in the else branch below.
            final TripHistoryDriverEntity _tmpDriver = value.getDriver();
            if (_tmpDriver != null) {
              if (_tmpDriver.getId() == null) {
                stmt.bindNull(9);
              } else {
                stmt.bindString(9, _tmpDriver.getId());
              }
              if (_tmpDriver.getName() == null) {
                stmt.bindNull(10);
              } else {
                stmt.bindString(10, _tmpDriver.getName());
              }
              if (_tmpDriver.getImage() == null) {
                stmt.bindNull(11);
              } else {
                stmt.bindString(11, _tmpDriver.getImage());
              }
              if (_tmpDriver.getEmail() == null) {
                stmt.bindNull(12);
              } else {
                stmt.bindString(12, _tmpDriver.getEmail());
              }
            } else {
              // The converters read all four driver columns being NULL as no driver. A driver
              // whose four fields are all null is stored the same way, so it comes back as null
              // rather than as an empty driver.
              stmt.bindNull(9);
              stmt.bindNull(10);
              stmt.bindNull(11);
              stmt.bindNull(12);
            }
            // The vehicle follows the same scheme over columns 13 to 19.
            final TripHistoryVehicleEntity _tmpVehicle = value.getVehicle();
            if (_tmpVehicle != null) {
              if (_tmpVehicle.getId() == null) {
                stmt.bindNull(13);
              } else {
                stmt.bindString(13, _tmpVehicle.getId());
              }
              if (_tmpVehicle.getName() == null) {
                stmt.bindNull(14);
              } else {
                stmt.bindString(14, _tmpVehicle.getName());
              }
              if (_tmpVehicle.getVin() == null) {
                stmt.bindNull(15);
              } else {
                stmt.bindString(15, _tmpVehicle.getVin());
              }
              if (_tmpVehicle.getPlateNumber() == null) {
                stmt.bindNull(16);
              } else {
                stmt.bindString(16, _tmpVehicle.getPlateNumber());
              }
              if (_tmpVehicle.getBrand() == null) {
                stmt.bindNull(17);
              } else {
                stmt.bindString(17, _tmpVehicle.getBrand());
              }
              if (_tmpVehicle.getModel() == null) {
                stmt.bindNull(18);
              } else {
                stmt.bindString(18, _tmpVehicle.getModel());
              }
              if (_tmpVehicle.getImage() == null) {
                stmt.bindNull(19);
              } else {
                stmt.bindString(19, _tmpVehicle.getImage());
              }
            } else {
              // All seven vehicle columns being NULL means no vehicle when the row is read back.
              stmt.bindNull(13);
              stmt.bindNull(14);
              stmt.bindNull(15);
              stmt.bindNull(16);
              stmt.bindNull(17);
              stmt.bindNull(18);
              stmt.bindNull(19);
            }
          }
        };
        this.__insertAdapterOfTripHistoryConfigEntity = new EntityInsertionAdapter<TripHistoryConfigEntity>(__db) {
          @Override
          public String createQuery() {
            // OR REPLACE makes this an upsert. Inserting a config whose id is already stored
            // replaces the old value.
            return "INSERT OR REPLACE INTO `TripHistoryConfigs` (`id`,`value`) VALUES (?,?)";
          }

          @Override
          public void bind(SupportSQLiteStatement stmt, TripHistoryConfigEntity value) {
            if (value.getId() == null) {
              stmt.bindNull(1);
            } else {
              stmt.bindString(1, value.getId());
            }
            if (value.getValue() == null) {
              stmt.bindNull(2);
            } else {
              stmt.bindString(2, value.getValue());
            }
          }
        };
        // Neither DELETE takes parameters, so the shared compiled statement can be reused by
        // successive calls without rebinding.
        this.__preparedStmtOfDeleteTripHistories = new SharedSQLiteStatement(__db) {
          @Override
          public String createQuery() {
            final String _query = "DELETE FROM TripHistories";
            return _query;
          }
        };
        this.__preparedStmtOfDeleteTripConfigs = new SharedSQLiteStatement(__db) {
          @Override
          public String createQuery() {
            final String _query = "DELETE FROM TripHistoryConfigs";
            return _query;
          }
        };
    }

    /**
     * Inserts the whole list in a single transaction. If any row's insert throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back every row of the batch. An
     * empty list just commits an empty transaction.
     */
    @Override
    public void saveAll(List<TripHistoryEntity> entries) {
        // This is Room's guard against calling a blocking DAO method from inside a suspending Room
        // transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertAdapterOfTripHistoryEntity.insert(entries);
            // This must be the last step in the try block. Anything thrown before it leaves the
            // transaction unmarked, so the endTransaction in finally rolls it back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Emits the number of rows in TripHistories when subscribed, and again after every committed
     * write that invalidates that table.
     */
    @Override
    public Flowable<Integer> observeCount() {
        final String _sql = "SELECT COUNT(*) FROM TripHistories";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // false means the query is not wrapped in a transaction. The table array lists the tables
        // whose changes make Room rerun the Callable.
        return RxRoom.createFlowable(__db, false, new String[]{"TripHistories"}, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final Integer _result;
                    // The null branches cover an empty result or a NULL cell. COUNT(*) always
                    // yields exactly one non-null row, so the value is the count, and an empty
                    // table gives 0.
                    if(_cursor.moveToFirst()) {
                        final Integer _tmp;
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(0);
                        }
                        _result = _tmp;
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The query object is acquired once and reused on every rerun. It is therefore
            // released only when this Callable is garbage-collected, not after each query.
            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Blocking read of every row of the Vehicle table, keeping only name and vin. The query has no
     * ORDER BY, so the order is whatever SQLite returns. An empty table gives an empty list, not
     * null.
     */
    @Override
    public List<TripHistoryVehicleFilterEntity> getAllEntries() {
        final String _sql = "SELECT name, vin FROM Vehicle";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indices are resolved once before the loop, and each row is then read by
            // index. A result that lacks either column makes this throw.
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfVin = CursorUtil.getColumnIndexOrThrow(_cursor, "vin");
            // getCount sizes the list to the exact number of result rows.
            final List<TripHistoryVehicleFilterEntity> _result = new ArrayList<TripHistoryVehicleFilterEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final TripHistoryVehicleFilterEntity _item;
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpVin;
                _tmpVin = _cursor.getString(_cursorIndexOfVin);
                _item = new TripHistoryVehicleFilterEntity(_tmpName,_tmpVin);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled RoomSQLiteQuery is returned to Room even if
            // mapping a row throws. The query object must not be used after this.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns a factory rather than a list. Each create() yields a LimitOffsetDataSource that
     * loads TripHistories in LIMIT/OFFSET pages over this ordered query and is invalidated when
     * that table changes, after which the pager asks the factory for a fresh source.
     */
    @Override
    public DataSource.Factory<Integer, TripHistoryEntity> pagedAll() {
        final String _sql = "SELECT * FROM TripHistories ORDER BY endTime DESC";
        // One parameterless query object is acquired here and shared by every DataSource the
        // factory creates. This method does not release it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new DataSource.Factory<Integer, TripHistoryEntity>() {
            @Override
            public LimitOffsetDataSource<TripHistoryEntity> create() {
                // false means pages are not loaded inside a transaction. "TripHistories" is the
                // table whose changes invalidate the source.
                return new LimitOffsetDataSource<TripHistoryEntity>(__db, _statement, false, "TripHistories") {
                    @Override
                    public List<TripHistoryEntity> convertRows(Cursor cursor) {
                        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(cursor, "startTime");
                        final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(cursor, "endTime");
                        final int _cursorIndexOfStartLocation = CursorUtil.getColumnIndexOrThrow(cursor, "startLocation");
                        final int _cursorIndexOfEndLocation = CursorUtil.getColumnIndexOrThrow(cursor, "endLocation");
                        final int _cursorIndexOfMileage = CursorUtil.getColumnIndexOrThrow(cursor, "mileage");
                        final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(cursor, "image");
                        final int _cursorIndexOfKeyId = CursorUtil.getColumnIndexOrThrow(cursor, "keyId");
                        final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(cursor, "driverId");
                        final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(cursor, "driverName");
                        final int _cursorIndexOfDriverImage = CursorUtil.getColumnIndexOrThrow(cursor, "driverImage");
                        final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(cursor, "email");
                        final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndexOrThrow(cursor, "vehicleId");
                        // _cursorIndexOfName and _cursorIndexOfImage1 hold the vehicleName and
                        // vehicleImage columns. "image" is the trip's own image and "driverImage"
                        // the driver's, so these three must not be mixed up.
                        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "vehicleName");
                        final int _cursorIndexOfVin = CursorUtil.getColumnIndexOrThrow(cursor, "vin");
                        final int _cursorIndexOfPlateNumber = CursorUtil.getColumnIndexOrThrow(cursor, "plateNumber");
                        final int _cursorIndexOfBrand = CursorUtil.getColumnIndexOrThrow(cursor, "brand");
                        final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(cursor, "model");
                        final int _cursorIndexOfImage1 = CursorUtil.getColumnIndexOrThrow(cursor, "vehicleImage");
                        final List<TripHistoryEntity> _result = new ArrayList<TripHistoryEntity>(cursor.getCount());
                        while(cursor.moveToNext()) {
                            final TripHistoryEntity _item;
                            final String _tmpId;
                            _tmpId = cursor.getString(_cursorIndexOfId);
                            final String _tmpStartTime;
                            _tmpStartTime = cursor.getString(_cursorIndexOfStartTime);
                            final String _tmpEndTime;
                            _tmpEndTime = cursor.getString(_cursorIndexOfEndTime);
                            final String _tmpStartLocation;
                            _tmpStartLocation = cursor.getString(_cursorIndexOfStartLocation);
                            final String _tmpEndLocation;
                            _tmpEndLocation = cursor.getString(_cursorIndexOfEndLocation);
                            final float _tmpMileage;
                            // getFloat narrows the stored mileage to float for the
                            // TripHistoryEntity constructor.
                            _tmpMileage = cursor.getFloat(_cursorIndexOfMileage);
                            final String _tmpImage;
                            _tmpImage = cursor.getString(_cursorIndexOfImage);
                            final String _tmpKeyId;
                            _tmpKeyId = cursor.getString(_cursorIndexOfKeyId);
                            final TripHistoryDriverEntity _tmpDriver;
                            // The driver is null only when all four driver columns are NULL. If
                            // any one holds a value, a driver is built: for example, driverName
                            // set and the other three NULL gives a driver whose id, image and
                            // email are null.
                            if (!(cursor.isNull(_cursorIndexOfDriverId) && cursor.isNull(_cursorIndexOfDriverName) && cursor.isNull(_cursorIndexOfDriverImage) && cursor.isNull(_cursorIndexOfEmail))) {
                                final String _tmpId_1;
                                _tmpId_1 = cursor.getString(_cursorIndexOfDriverId);
                                final String _tmpName_1;
                                _tmpName_1 = cursor.getString(_cursorIndexOfDriverName);
                                final String _tmpImage_1;
                                _tmpImage_1 = cursor.getString(_cursorIndexOfDriverImage);
                                final String _tmpEmail;
                                _tmpEmail = cursor.getString(_cursorIndexOfEmail);
                                _tmpDriver = new TripHistoryDriverEntity(_tmpId_1,_tmpName_1,_tmpImage_1,_tmpEmail);
                            } else {
                                _tmpDriver = null;
                            }
                            final TripHistoryVehicleEntity _tmpVehicle;
                            // The vehicle follows the same rule over its seven columns. A row
                            // where only vin is set still yields a vehicle object with the other
                            // six fields null.
                            if (!(cursor.isNull(_cursorIndexOfVehicleId) && cursor.isNull(_cursorIndexOfName) && cursor.isNull(_cursorIndexOfVin) && cursor.isNull(_cursorIndexOfPlateNumber) && cursor.isNull(_cursorIndexOfBrand) && cursor.isNull(_cursorIndexOfModel) && cursor.isNull(_cursorIndexOfImage1))) {
                                final String _tmpVehicleId;
                                _tmpVehicleId = cursor.getString(_cursorIndexOfVehicleId);
                                final String _tmpName_2;
                                _tmpName_2 = cursor.getString(_cursorIndexOfName);
                                final String _tmpVin_1;
                                _tmpVin_1 = cursor.getString(_cursorIndexOfVin);
                                final String _tmpPlateNumber;
                                _tmpPlateNumber = cursor.getString(_cursorIndexOfPlateNumber);
                                final String _tmpBrand;
                                _tmpBrand = cursor.getString(_cursorIndexOfBrand);
                                final String _tmpModel;
                                _tmpModel = cursor.getString(_cursorIndexOfModel);
                                final String _tmpImage_2;
                                _tmpImage_2 = cursor.getString(_cursorIndexOfImage1);
                                _tmpVehicle = new TripHistoryVehicleEntity(_tmpVehicleId,_tmpName_2,_tmpVin_1,_tmpPlateNumber,_tmpBrand,_tmpModel,_tmpImage_2);
                            } else {
                                _tmpVehicle = null;
                            }
                            // The arguments must follow the TripHistoryEntity constructor's
                            // parameter order, with the nested driver and vehicle last.
                            _item = new TripHistoryEntity(_tmpId,_tmpStartTime,_tmpEndTime,_tmpStartLocation,_tmpEndLocation,_tmpMileage,_tmpImage,_tmpKeyId,_tmpDriver,_tmpVehicle);
                            _result.add(_item);
                        }
                        return _result;
                    }
                };
            }
        };
    }

    /**
     * Inserts or replaces one config row in its own transaction. A throw during the insert rolls
     * it back.
     */
    @Override
    public void insert(TripHistoryConfigEntity entry) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertAdapterOfTripHistoryConfigEntity.insert(entry);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Deletes every row of TripHistoryConfigs, not of TripHistories (clear() empties that table).
     * The delete runs in a transaction that rolls back if it throws.
     */
    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // acquire hands out the shared compiled statement, or a new one if the shared one is in
        // use. The release in finally hands it back, and without that release the shared statement
        // would stay marked as taken.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTripConfigs.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteTripConfigs.release(_stmt);
        }
    }

    /**
     * Empties TripHistories with the same acquire, transaction and release steps as deleteAll.
     * Once the delete commits, the Flowables and paged sources that watch TripHistories are
     * invalidated and query again.
     */
    @Override
    public void clear() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTripHistories.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteTripHistories.release(_stmt);
        }
    }

    /**
     * Blocking lookup of one config by id. It returns the first matching row, or null when none
     * matches. A null id binds NULL, and id = NULL is never true in SQL, so findById(null) always
     * returns null.
     */
    @Override
    public TripHistoryConfigEntity findById(String id) {
        final String _sql = "SELECT * FROM TripHistoryConfigs WHERE id = ?";
        // The 1 is the number of ? placeholders. Room hands out a pooled query object with room
        // for at least that many arguments, which the finally block returns.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            final TripHistoryConfigEntity _result;
            // Only the first row is read, so if the table held several rows with this id, the rest
            // would be ignored.
            if(_cursor.moveToFirst()) {
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final String _tmpValue;
                _tmpValue = _cursor.getString(_cursorIndexOfValue);
                _result = new TripHistoryConfigEntity(_tmpId,_tmpValue);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Pages the TripHistories rows whose vin column appears in ids, ordered by endTime descending.
     * The entries are compared with vin, not with id. The SQL is built for the list's size: three
     * entries give "SELECT * FROM TripHistories WHERE vin IN (?,?,?) ORDER BY endTime DESC", and
     * the loop below binds them to positions 1, 2 and 3 in iteration order.
     */
    @Override
    public DataSource.Factory<Integer, TripHistoryEntity> queryPagedByIds(List<String> ids) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT ");
        _stringBuilder.append("*");
        _stringBuilder.append(" FROM TripHistories WHERE vin IN (");
        // ids must not be null. Its size fixes both the placeholder count and the argument count,
        // so the list must not change size before the bind loop has finished.
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") ORDER BY endTime DESC");
        final String _sql = _stringBuilder.toString();
        // No fixed parameters come before the list, so the argument count is just the list size.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : ids) {
            // A null entry binds NULL. NULL never equals any vin under IN, so that entry matches
            // no rows.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex ++;
        }
        // The factory captures the statement with these bindings, and every DataSource it creates
        // reuses it. Later pages and recreated sources therefore filter by the same ids even if
        // the caller's list changes afterwards.
        return new DataSource.Factory<Integer, TripHistoryEntity>() {
            @Override
            public LimitOffsetDataSource<TripHistoryEntity> create() {
                return new LimitOffsetDataSource<TripHistoryEntity>(__db, _statement, false, "TripHistories") {
                    @Override
                    public List<TripHistoryEntity> convertRows(Cursor cursor) {
                        // The row mapping is the same as in pagedAll: indices are resolved once
                        // per page, and a driver or vehicle is built unless all of its columns are
                        // NULL.
                        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(cursor, "startTime");
                        final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(cursor, "endTime");
                        final int _cursorIndexOfStartLocation = CursorUtil.getColumnIndexOrThrow(cursor, "startLocation");
                        final int _cursorIndexOfEndLocation = CursorUtil.getColumnIndexOrThrow(cursor, "endLocation");
                        final int _cursorIndexOfMileage = CursorUtil.getColumnIndexOrThrow(cursor, "mileage");
                        final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(cursor, "image");
                        final int _cursorIndexOfKeyId = CursorUtil.getColumnIndexOrThrow(cursor, "keyId");
                        final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(cursor, "driverId");
                        final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(cursor, "driverName");
                        final int _cursorIndexOfDriverImage = CursorUtil.getColumnIndexOrThrow(cursor, "driverImage");
                        final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(cursor, "email");
                        final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndexOrThrow(cursor, "vehicleId");
                        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "vehicleName");
                        final int _cursorIndexOfVin = CursorUtil.getColumnIndexOrThrow(cursor, "vin");
                        final int _cursorIndexOfPlateNumber = CursorUtil.getColumnIndexOrThrow(cursor, "plateNumber");
                        final int _cursorIndexOfBrand = CursorUtil.getColumnIndexOrThrow(cursor, "brand");
                        final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(cursor, "model");
                        final int _cursorIndexOfImage1 = CursorUtil.getColumnIndexOrThrow(cursor, "vehicleImage");
                        final List<TripHistoryEntity> _result = new ArrayList<TripHistoryEntity>(cursor.getCount());
                        while(cursor.moveToNext()) {
                            final TripHistoryEntity _item_1;
                            final String _tmpId;
                            _tmpId = cursor.getString(_cursorIndexOfId);
                            final String _tmpStartTime;
                            _tmpStartTime = cursor.getString(_cursorIndexOfStartTime);
                            final String _tmpEndTime;
                            _tmpEndTime = cursor.getString(_cursorIndexOfEndTime);
                            final String _tmpStartLocation;
                            _tmpStartLocation = cursor.getString(_cursorIndexOfStartLocation);
                            final String _tmpEndLocation;
                            _tmpEndLocation = cursor.getString(_cursorIndexOfEndLocation);
                            final float _tmpMileage;
                            _tmpMileage = cursor.getFloat(_cursorIndexOfMileage);
                            final String _tmpImage;
                            _tmpImage = cursor.getString(_cursorIndexOfImage);
                            final String _tmpKeyId;
                            _tmpKeyId = cursor.getString(_cursorIndexOfKeyId);
                            final TripHistoryDriverEntity _tmpDriver;
                            if (!(cursor.isNull(_cursorIndexOfDriverId) && cursor.isNull(_cursorIndexOfDriverName) && cursor.isNull(_cursorIndexOfDriverImage) && cursor.isNull(_cursorIndexOfEmail))) {
                                final String _tmpId_1;
                                _tmpId_1 = cursor.getString(_cursorIndexOfDriverId);
                                final String _tmpName;
                                _tmpName = cursor.getString(_cursorIndexOfDriverName);
                                final String _tmpImage_1;
                                _tmpImage_1 = cursor.getString(_cursorIndexOfDriverImage);
                                final String _tmpEmail;
                                _tmpEmail = cursor.getString(_cursorIndexOfEmail);
                                _tmpDriver = new TripHistoryDriverEntity(_tmpId_1,_tmpName,_tmpImage_1,_tmpEmail);
                            } else {
                                _tmpDriver = null;
                            }
                            final TripHistoryVehicleEntity _tmpVehicle;
                            if (!(cursor.isNull(_cursorIndexOfVehicleId) && cursor.isNull(_cursorIndexOfName) && cursor.isNull(_cursorIndexOfVin) && cursor.isNull(_cursorIndexOfPlateNumber) && cursor.isNull(_cursorIndexOfBrand) && cursor.isNull(_cursorIndexOfModel) && cursor.isNull(_cursorIndexOfImage1))) {
                                final String _tmpVehicleId;
                                _tmpVehicleId = cursor.getString(_cursorIndexOfVehicleId);
                                final String _tmpName_1;
                                _tmpName_1 = cursor.getString(_cursorIndexOfName);
                                final String _tmpVin;
                                _tmpVin = cursor.getString(_cursorIndexOfVin);
                                final String _tmpPlateNumber;
                                _tmpPlateNumber = cursor.getString(_cursorIndexOfPlateNumber);
                                final String _tmpBrand;
                                _tmpBrand = cursor.getString(_cursorIndexOfBrand);
                                final String _tmpModel;
                                _tmpModel = cursor.getString(_cursorIndexOfModel);
                                final String _tmpImage_2;
                                _tmpImage_2 = cursor.getString(_cursorIndexOfImage1);
                                _tmpVehicle = new TripHistoryVehicleEntity(_tmpVehicleId,_tmpName_1,_tmpVin,_tmpPlateNumber,_tmpBrand,_tmpModel,_tmpImage_2);
                            } else {
                                _tmpVehicle = null;
                            }
                            _item_1 = new TripHistoryEntity(_tmpId,_tmpStartTime,_tmpEndTime,_tmpStartLocation,_tmpEndLocation,_tmpMileage,_tmpImage,_tmpKeyId,_tmpDriver,_tmpVehicle);
                            _result.add(_item_1);
                        }
                        return _result;
                    }
                };
            }
        };
    }

    /**
     * Emits the TripHistories row with this id when subscribed, and again after any change to that
     * table. Room invalidates by table, so edits to other rows also trigger a rerun, and a
     * subscriber can receive an unchanged entity again. When no row matches, the Callable returns
     * null and RxRoom emits nothing for that run.
     */
    @Override
    public Flowable<TripHistoryEntity> observeItem(String id) {
        final String _sql = "SELECT * FROM TripHistories WHERE id=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The id is bound once here, and every rerun of the query uses this same binding.
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        return RxRoom.createFlowable(__db, false, new String[]{"TripHistories"}, new Callable<TripHistoryEntity>() {
            @Override
            public TripHistoryEntity call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
                    final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
                    final int _cursorIndexOfStartLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "startLocation");
                    final int _cursorIndexOfEndLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "endLocation");
                    final int _cursorIndexOfMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "mileage");
                    final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
                    final int _cursorIndexOfKeyId = CursorUtil.getColumnIndexOrThrow(_cursor, "keyId");
                    final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driverId");
                    final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(_cursor, "driverName");
                    final int _cursorIndexOfDriverImage = CursorUtil.getColumnIndexOrThrow(_cursor, "driverImage");
                    final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
                    final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleId");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleName");
                    final int _cursorIndexOfVin = CursorUtil.getColumnIndexOrThrow(_cursor, "vin");
                    final int _cursorIndexOfPlateNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "plateNumber");
                    final int _cursorIndexOfBrand = CursorUtil.getColumnIndexOrThrow(_cursor, "brand");
                    final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
                    final int _cursorIndexOfImage1 = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleImage");
                    final TripHistoryEntity _result;
                    // Only the first matching row is mapped. With no match the result is null,
                    // which suppresses the emission as described above.
                    if(_cursor.moveToFirst()) {
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final String _tmpStartTime;
                        _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
                        final String _tmpEndTime;
                        _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
                        final String _tmpStartLocation;
                        _tmpStartLocation = _cursor.getString(_cursorIndexOfStartLocation);
                        final String _tmpEndLocation;
                        _tmpEndLocation = _cursor.getString(_cursorIndexOfEndLocation);
                        final float _tmpMileage;
                        _tmpMileage = _cursor.getFloat(_cursorIndexOfMileage);
                        final String _tmpImage;
                        _tmpImage = _cursor.getString(_cursorIndexOfImage);
                        final String _tmpKeyId;
                        _tmpKeyId = _cursor.getString(_cursorIndexOfKeyId);
                        final TripHistoryDriverEntity _tmpDriver;
                        // A driver or vehicle is built unless all of its columns are NULL, the
                        // same rule the paged converters apply.
                        if (!(_cursor.isNull(_cursorIndexOfDriverId) && _cursor.isNull(_cursorIndexOfDriverName) && _cursor.isNull(_cursorIndexOfDriverImage) && _cursor.isNull(_cursorIndexOfEmail))) {
                            final String _tmpId_1;
                            _tmpId_1 = _cursor.getString(_cursorIndexOfDriverId);
                            final String _tmpName;
                            _tmpName = _cursor.getString(_cursorIndexOfDriverName);
                            final String _tmpImage_1;
                            _tmpImage_1 = _cursor.getString(_cursorIndexOfDriverImage);
                            final String _tmpEmail;
                            _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
                            _tmpDriver = new TripHistoryDriverEntity(_tmpId_1,_tmpName,_tmpImage_1,_tmpEmail);
                        } else {
                            _tmpDriver = null;
                        }
                        final TripHistoryVehicleEntity _tmpVehicle;
                        if (!(_cursor.isNull(_cursorIndexOfVehicleId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfVin) && _cursor.isNull(_cursorIndexOfPlateNumber) && _cursor.isNull(_cursorIndexOfBrand) && _cursor.isNull(_cursorIndexOfModel) && _cursor.isNull(_cursorIndexOfImage1))) {
                            final String _tmpVehicleId;
                            _tmpVehicleId = _cursor.getString(_cursorIndexOfVehicleId);
                            final String _tmpName_1;
                            _tmpName_1 = _cursor.getString(_cursorIndexOfName);
                            final String _tmpVin;
                            _tmpVin = _cursor.getString(_cursorIndexOfVin);
                            final String _tmpPlateNumber;
                            _tmpPlateNumber = _cursor.getString(_cursorIndexOfPlateNumber);
                            final String _tmpBrand;
                            _tmpBrand = _cursor.getString(_cursorIndexOfBrand);
                            final String _tmpModel;
                            _tmpModel = _cursor.getString(_cursorIndexOfModel);
                            final String _tmpImage_2;
                            _tmpImage_2 = _cursor.getString(_cursorIndexOfImage1);
                            _tmpVehicle = new TripHistoryVehicleEntity(_tmpVehicleId,_tmpName_1,_tmpVin,_tmpPlateNumber,_tmpBrand,_tmpModel,_tmpImage_2);
                        } else {
                            _tmpVehicle = null;
                        }
                        _result = new TripHistoryEntity(_tmpId,_tmpStartTime,_tmpEndTime,_tmpStartLocation,_tmpEndLocation,_tmpMileage,_tmpImage,_tmpKeyId,_tmpDriver,_tmpVehicle);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Released only on garbage collection, because the Flowable reruns this bound
            // statement for as long as it has subscribers.
            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }
}
