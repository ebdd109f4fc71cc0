/*
 * Room data access for Driver rows: insert or replace, delete by vin, by vin and email or all
 * rows, and read by vin as an RxJava Single or by id synchronously. The delete statements are
 * compiled once per DAO, acquired for each call and released in a finally block. Every write runs
 * in a transaction that commits only if setTransactionSuccessful is reached before endTransaction.
 * The schedules column is stored as a string: Converters turns the list into text when binding an
 * insert and back into a list when either read builds a Driver.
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

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class DriverDaoImpl implements DriverDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<Driver> __insertionAdapterOfDriver;

  /**
   * One converter instance serves the insert binding and both read methods.
   */
  public final Converters typeConverter = new Converters();

  public final SharedSQLiteStatement __preparedStmtOfDeleteByVinAndEmail;

  public final SharedSQLiteStatement __preparedStmtOfDeleteByVin;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public DriverDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDriver = new EntityInsertionAdapter<Driver>(__db) {
      @Override
      public String createQuery() {
        // On a key conflict the existing row is replaced rather than the insert failing; the seven
        // placeholders map to bind indexes 1 to 7 below.
        return "INSERT OR REPLACE INTO `Driver` (`id`,`vin`,`email`,`phone`,`ownership`,`name`,`schedules`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Driver value) {
        // Null fields go through bindNull instead of bindString, so they are stored as SQL NULL.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getVin() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getVin());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEmail());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPhone());
        }
        if (value.getOwnership() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getOwnership());
        }
        if (value.getName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getName());
        }
        // The schedule list is serialized to a string; a null result is stored as NULL.
        final String _tmp = getTypeConverter().fromScheduleList(value.getSchedules());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteByVinAndEmail = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Driver WHERE vin = ? AND email = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByVin = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Driver where vin = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Driver";
        return _query;
      }
    };
  }

  private Converters getTypeConverter() {
    return typeConverter;
  }

  @Override
  public long insert(final Driver driver) {
    // Room check that this blocking call is not made from a coroutine context inherited from a
    // suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the inserted or replacing row.
      final long _result = __insertionAdapterOfDriver.insertAndReturnId(driver);
      // Without this call, endTransaction in the finally block rolls back, so a thrown exception
      // discards the insert.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<Driver> driver) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list shares one transaction: if any row throws, none of them are committed.
      __insertionAdapterOfDriver.insert(driver);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteByVinAndEmail(final String vin, final String email) {
    __db.assertNotSuspendingTransaction();
    // Reuses the shared compiled statement; it is released in the finally block even when the
    // delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByVinAndEmail.acquire();
    int _argIndex = 1;
    // A null vin binds NULL, and "vin = NULL" is never true in SQL, so that call deletes nothing
    // and returns 0.
    if (vin == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, vin);
    }
    _argIndex = 2;
    if (email == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, email);
    }
    __db.beginTransaction();
    try {
      // Number of rows deleted; 0 when nothing matches.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByVinAndEmail.release(_stmt);
    }
  }

  @Override
  public void deleteByVin(final String vin) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByVin.acquire();
    int _argIndex = 1;
    if (vin == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, vin);
    }
    __db.beginTransaction();
    try {
      // The affected row count is discarded here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByVin.release(_stmt);
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // No WHERE clause: every Driver row is removed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Single<List<Driver>> getByVin(final String vin) {
    final String _sql = "SELECT * FROM Driver where vin = ?";
    // Pooled query object sized for one argument; it is released only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (vin == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, vin);
    }
    // The callable runs on each subscription, not when getByVin is called, so the vin is bound now
    // and the query runs later on the subscriber's thread.
    return RxRoom.createSingle(new Callable<List<Driver>>() {
      @Override
      public List<Driver> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once before the row loop; a missing column
          // throws here.
          final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfVin = CursorUtil.getColumnIndexOrThrow(_cursor, "vin");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfOwnership = CursorUtil.getColumnIndexOrThrow(_cursor, "ownership");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSchedules = CursorUtil.getColumnIndexOrThrow(_cursor, "schedules");
          // Presized to the row count; no matching rows gives an empty list, not null.
          final List<Driver> _result = new ArrayList<Driver>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Driver _item;
            final String _tmpDriverId;
            _tmpDriverId = _cursor.getString(_cursorIndexOfDriverId);
            final String _tmpVin;
            _tmpVin = _cursor.getString(_cursorIndexOfVin);
            final String _tmpEmail;
            _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            final String _tmpPhone;
            _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            final String _tmpOwnership;
            _tmpOwnership = _cursor.getString(_cursorIndexOfOwnership);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final ArrayList<KeySchedule> _tmpSchedules;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfSchedules);
            // Turns the stored schedules string back into a list through the same converter used
            // on insert.
            _tmpSchedules = getTypeConverter().toScheduleList(_tmp);
            _item = new Driver(_tmpDriverId,_tmpVin,_tmpEmail,_tmpPhone,_tmpOwnership,_tmpName,_tmpSchedules);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // The statement is released only when the callable is collected, because every
        // subscription reuses the same bound query.
        _statement.release();
      }
    });
  }

  @Override
  public Driver getById(final String id) {
    final String _sql = "SELECT * FROM Driver where id = ?";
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
      final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVin = CursorUtil.getColumnIndexOrThrow(_cursor, "vin");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfOwnership = CursorUtil.getColumnIndexOrThrow(_cursor, "ownership");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSchedules = CursorUtil.getColumnIndexOrThrow(_cursor, "schedules");
      final Driver _result;
      // Only the first matching row is read; with no row the method returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpDriverId;
        _tmpDriverId = _cursor.getString(_cursorIndexOfDriverId);
        final String _tmpVin;
        _tmpVin = _cursor.getString(_cursorIndexOfVin);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        final String _tmpOwnership;
        _tmpOwnership = _cursor.getString(_cursorIndexOfOwnership);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final ArrayList<KeySchedule> _tmpSchedules;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfSchedules);
        _tmpSchedules = getTypeConverter().toScheduleList(_tmp);
        _result = new Driver(_tmpDriverId,_tmpVin,_tmpEmail,_tmpPhone,_tmpOwnership,_tmpName,_tmpSchedules);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released right away because this query runs just once.
      _statement.release();
    }
  }
}
