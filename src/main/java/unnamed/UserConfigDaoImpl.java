/*
 * UserConfigDao's SQL runs through Room here. Each write ends its transaction in a finally block,
 * so an exception rolls the write back instead of leaving the transaction open. Statements are
 * prepared once in the constructor and acquired on each call, and both reads share bindConfigQuery
 * and readConfig.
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

import java.util.concurrent.Callable;

/**
 * Data access for the UserConfigs table, in the form of the other generated DAOs.
 */
public final class UserConfigDaoImpl implements UserConfigDao {
  public final RoomDatabase __db;

  /**
   * Uses INSERT OR REPLACE, so inserting a setting whose key already exists overwrites that row
   * instead of failing.
   */
  public final EntityInsertionAdapter<UserSetting> __insertionAdapterOfUserSetting;

  public final SharedSQLiteStatement __preparedStmtOfDeleteConfig;

  public final SharedSQLiteStatement __preparedStmtOfClearAll;

  public UserConfigDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserSetting = new EntityInsertionAdapter<UserSetting>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `UserConfigs` (`userId`,`name`,`value`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserSetting value) {
        stmt.bindString(1, value.getUserId());
        stmt.bindString(2, value.getName());
        // A null value is stored as SQL NULL and comes back from readConfig as null. userId and
        // name are bound with bindString and must not be null.
        if (value.getValue() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getValue());
        }
      }
    };
    // Matches on both columns, so only that user's named setting is removed. Deleting a setting
    // that does not exist changes no rows and raises nothing.
    this.__preparedStmtOfDeleteConfig = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM UserConfigs WHERE userId = ? AND name = ?";
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM UserConfigs";
      }
    };
  }

  @Override
  public void insertConfig(final UserSetting config) {
    // Room's check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserSetting.insert(config);
      // Marks the work for commit; without this call, endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteConfig(final String userId, final String name) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired and bound before the transaction starts. Releasing it in
    // finally hands it back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteConfig.acquire();
    _stmt.bindString(1, userId);
    _stmt.bindString(2, name);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteConfig.release(_stmt);
    }
  }

  @Override
  public void clearAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAll.release(_stmt);
    }
  }

  @Override
  public UserSetting getConfig(final String userId, final String name) {
    // The bound query comes from Room's pool, and releasing it in finally returns it even if
    // reading throws.
    final RoomSQLiteQuery _statement = bindConfigQuery(userId, name);
    __db.assertNotSuspendingTransaction();
    try {
      return readConfig(_statement);
    } finally {
      _statement.release();
    }
  }

  @Override
  public Flowable<UserSetting> observeConfig(final String userId, final String name) {
    final RoomSQLiteQuery _statement = bindConfigQuery(userId, name);
    // Room re-runs the callable whenever UserConfigs changes; false means the query is not wrapped
    // in a transaction.
    return RxRoom.createFlowable(__db, false, new String[]{"UserConfigs"}, new Callable<UserSetting>() {
      @Override
      public UserSetting call() throws Exception {
        return readConfig(_statement);
      }

      @Override
      protected void finalize() {
        // One bound query serves every re-run, so it is released only when the callable itself is
        // finalized, not after each read.
        _statement.release();
      }
    });
  }

  private RoomSQLiteQuery bindConfigQuery(final String userId, final String name) {
    // 2 is the number of bind arguments; e.g. ("u1", "theme") binds userId = u1 and name = theme.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM UserConfigs WHERE userId = ? AND name = ?", 2);
    _statement.bindString(1, userId);
    _statement.bindString(2, name);
    return _statement;
  }

  private UserSetting readConfig(final RoomSQLiteQuery _statement) {
    // false means the cursor is not copied into memory; null means there is no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name and throw if a column is missing.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      // Only the first row is read; with no rows, the method returns null.
      if (_cursor.moveToFirst()) {
        return new UserSetting(_cursor.getString(_cursorIndexOfUserId), _cursor.getString(_cursorIndexOfName), _cursor.getString(_cursorIndexOfValue));
      }
      return null;
    } finally {
      _cursor.close();
    }
  }
}
