/*
 * Reads and writes QiOTAKey rows in the OTAKey table: an id string, otaId, vehicleOtaId, and begin
 * and end date strings. The statements are built once in the constructor against the given
 * database and reused. Each write first asserts it is not inside a suspending transaction, then
 * runs its statement in its own transaction. The transaction is marked successful only after the
 * statement finishes and is always ended in finally, so an exception leaves it unmarked and rolled
 * back. The single read acquires a pooled query, maps at most the first matching row, and releases
 * the cursor and query in finally.
 */
package unnamed;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import sg.melsalia.sdk.model.QiOTAKey;

public final class OtaKeyDaoImpl implements OtaKeyDao {
   public final RoomDatabase db;

   /**
    * Inserts use INSERT OR REPLACE, so a row whose key already exists is replaced instead of
    * raising a conflict.
    */
   public final EntityInsertionAdapter<QiOTAKey> insertionAdapter;

   /**
    * Shared statements are acquired for each call and released afterwards, so one compiled
    * statement can be reused.
    */
   public final SharedSQLiteStatement deleteAllStatement;

   public final SharedSQLiteStatement deleteByVehicleOtaIdStatement;

   public OtaKeyDaoImpl(RoomDatabase __db) {
      this.db = __db;
      this.insertionAdapter = new EntityInsertionAdapter<QiOTAKey>(__db) {
         @Override
         public String createQuery() {
            // bind fills the five placeholders in this column order: 1 id, 2 otaId, 3
            // vehicleOtaId, 4 beginDate, 5 endDate.
            return "INSERT OR REPLACE INTO `OTAKey` (`id`,`otaId`,`vehicleOtaId`,`beginDate`,`endDate`) VALUES (?,?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, QiOTAKey value) {
            // The three String fields may be null and are then bound as SQL NULL; the two numeric
            // fields have no null branch.
            if (value.getId() == null) {
               stmt.bindNull(1);
            } else {
               stmt.bindString(1, value.getId());
            }

            stmt.bindLong(2, value.getOtaId());
            stmt.bindLong(3, value.getVehicleOtaId());
            if (value.getBeginDate() == null) {
               stmt.bindNull(4);
            } else {
               stmt.bindString(4, value.getBeginDate());
            }

            if (value.getEndDate() == null) {
               stmt.bindNull(5);
            } else {
               stmt.bindString(5, value.getEndDate());
            }
         }
      };
      this.deleteAllStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM OTAKey";
         }
      };
      new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM OTAKey WHERE id = ?";
         }
      };
      this.deleteByVehicleOtaIdStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            // deleteByVehicleOtaId binds parameter 1 to the vehicle id before each execution.
            return "DELETE FROM OTAKey WHERE vehicleOtaId = ?";
         }
      };
   }

   @Override
   public long insertOrUpdateKey(QiOTAKey value) {
      this.db.assertNotSuspendingTransaction();
      this.db.beginTransaction();

      try {
         // Returns the row id that insertAndReturnId reports; it is returned only after the
         // transaction is marked successful, and the finally block still commits it.
         long _result = this.insertionAdapter.insertAndReturnId(value);
         this.db.setTransactionSuccessful();
         return _result;
      } finally {
         this.db.endTransaction();
      }
   }

   @Override
   public void deleteAll() {
      this.db.assertNotSuspendingTransaction();
      // Acquired before the transaction begins and released in finally after it ends, so the
      // statement goes back for reuse even when the delete throws.
      SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
      this.db.beginTransaction();

      try {
         // The count of deleted rows is discarded; deleting from an empty table is not an error.
         _stmt.executeUpdateDelete();
         this.db.setTransactionSuccessful();
      } finally {
         this.db.endTransaction();
         this.deleteAllStatement.release(_stmt);
      }

   }

   @Override
   public void deleteByVehicleOtaId(long vehicleOtaId) {
      this.db.assertNotSuspendingTransaction();
      SupportSQLiteStatement _stmt = this.deleteByVehicleOtaIdStatement.acquire();
      // The shared statement is reused, so the vehicle id is bound again on every call before
      // execution.
      _stmt.bindLong(1, vehicleOtaId);
      this.db.beginTransaction();

      try {
         _stmt.executeUpdateDelete();
         this.db.setTransactionSuccessful();
      } finally {
         this.db.endTransaction();
         this.deleteByVehicleOtaIdStatement.release(_stmt);
      }

   }

   @Override
   public QiOTAKey getByVehicleOtaId(long vehicleOtaId) {
      // Acquired with one argument slot, matching the single vehicleOtaId placeholder.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM OTAKey WHERE vehicleOtaId = ?", 1);
      _statement.bindLong(1, vehicleOtaId);
      this.db.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.db, _statement, false, null);

      QiOTAKey _result;
      readRow: {
         try {
            // Each column index is resolved up front, and a column missing from the SELECT *
            // result throws before any row is read.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfOtaId = CursorUtil.getColumnIndexOrThrow(_cursor, "otaId");
            int _cursorIndexOfVehicleOtaId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleOtaId");
            int _cursorIndexOfBeginDate = CursorUtil.getColumnIndexOrThrow(_cursor, "beginDate");
            int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
            // Only the first row is read. Further rows with the same vehicleOtaId are ignored, and
            // with no rows the method returns null.
            if (_cursor.moveToFirst()) {
               String _tmpId = _cursor.getString(_cursorIndexOfId);
               long _tmpOtaId = _cursor.getLong(_cursorIndexOfOtaId);
               long _tmpVehicleOtaId = _cursor.getLong(_cursorIndexOfVehicleOtaId);
               String _tmpBeginDate = _cursor.getString(_cursorIndexOfBeginDate);
               String _tmpEndDate = _cursor.getString(_cursorIndexOfEndDate);
               _result = new QiOTAKey(_tmpId, _tmpOtaId, _tmpVehicleOtaId, _tmpBeginDate, _tmpEndDate);
               break readRow;
            }

            _result = null;
         } finally {
            // The cursor is closed and the pooled query released even when a column lookup or a
            // read throws.
            _cursor.close();
            _statement.release();
         }

         return _result;
      }

      return _result;
   }
}
