package unnamed;

import android.database.Cursor;

/**
 * Data access for the OTAKey table. Each delete runs inside its own database transaction.
 */
public final class OtaKeyDaoImpl2 implements OtaKeyDao2 {
   public final RoomDatabase db;

   public final SharedSQLiteStatement deleteAllStatement;

   public final SharedSQLiteStatement deleteByVehicleOtaIdStatement;

   public OtaKeyDaoImpl2(RoomDatabase __db) {
      this.db = __db;
      new EntityInsertionAdapter<OtaKey2>(__db) {
         @Override
         public String d() {
            return "INSERT OR REPLACE INTO `OTAKey` (`id`,`otaId`,`vehicleOtaId`,`beginDate`,`endDate`) VALUES (?,?,?,?,?)";
         }

         @Override
         public void a(SupportSQLiteStatement stmt, OtaKey2 value) {
            // id, beginDate and endDate may be null and are then bound as SQL NULL; otaId and
            // vehicleOtaId get no null check.
            if (value.getId() == null) {
               stmt.a(1);
            } else {
               stmt.a(1, value.getId());
            }

            stmt.a(2, value.getOtaId());
            stmt.a(3, value.getVehicleOtaId());
            if (value.getBeginDate() == null) {
               stmt.a(4);
            } else {
               stmt.a(4, value.getBeginDate());
            }

            if (value.getEndDate() == null) {
               stmt.a(5);
            } else {
               stmt.a(5, value.getEndDate());
            }
         }
      };
      this.deleteAllStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String d() {
            return "DELETE FROM OTAKey";
         }
      };
      new SharedSQLiteStatement(__db) {
         @Override
         public String d() {
            return "DELETE FROM OTAKey WHERE id = ?";
         }
      };
      this.deleteByVehicleOtaIdStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String d() {
            return "DELETE FROM OTAKey WHERE vehicleOtaId = ?";
         }
      };
   }

   @Override
   public void deleteAll() {
      this.db.assertNotSuspendingTransaction();
      // The shared statement is handed back in the finally block after endTransaction, so it is
      // released even when the delete throws.
      SupportSQLiteStatement _stmt = this.deleteAllStatement.a();
      this.db.beginTransaction();

      try {
         _stmt.a();
         // Without this mark, endTransaction rolls the delete back.
         this.db.setTransactionSuccessful();
      } finally {
         this.db.endTransaction();
         this.deleteAllStatement.a(_stmt);
      }

   }

   @Override
   public void deleteByVehicleOtaId(long vehicleOtaId) {
      this.db.assertNotSuspendingTransaction();
      SupportSQLiteStatement _stmt = this.deleteByVehicleOtaIdStatement.a();
      // Bound before the transaction starts. Deletes every row with this vehicleOtaId, or nothing
      // if none match.
      _stmt.a(1, vehicleOtaId);
      this.db.beginTransaction();

      try {
         _stmt.a();
         this.db.setTransactionSuccessful();
      } finally {
         this.db.endTransaction();
         this.deleteByVehicleOtaIdStatement.a(_stmt);
      }

   }

   @Override
   public OtaKey2 getByVehicleOtaId(long vehicleOtaId) {
      RoomSQLiteQuery _statement = RoomSQLiteQuery.b("SELECT * FROM OTAKey WHERE vehicleOtaId = ?", 1);
      _statement.a(1, vehicleOtaId);
      this.db.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.a(this.db, _statement, false, null);

      OtaKey2 _result;
      readRow: {
         try {
            int _cursorIndexOfId = CursorUtil.a(_cursor, "id");
            int _cursorIndexOfOtaId = CursorUtil.a(_cursor, "otaId");
            int _cursorIndexOfVehicleOtaId = CursorUtil.a(_cursor, "vehicleOtaId");
            int _cursorIndexOfBeginDate = CursorUtil.a(_cursor, "beginDate");
            int _cursorIndexOfEndDate = CursorUtil.a(_cursor, "endDate");
            // Only the first matching row is read. Any further rows are ignored, and no match
            // returns null.
            if (_cursor.moveToFirst()) {
               String _tmpId = _cursor.getString(_cursorIndexOfId);
               long _tmpOtaId = _cursor.getLong(_cursorIndexOfOtaId);
               long _tmpVehicleOtaId = _cursor.getLong(_cursorIndexOfVehicleOtaId);
               String _tmpBeginDate = _cursor.getString(_cursorIndexOfBeginDate);
               String _tmpEndDate = _cursor.getString(_cursorIndexOfEndDate);
               _result = new OtaKey2(_tmpId, _tmpOtaId, _tmpVehicleOtaId, _tmpBeginDate, _tmpEndDate);
               break readRow;
            }

            _result = null;
         } finally {
            // The cursor is closed on every path, including a failed read.
            _cursor.close();
            _statement.e();
         }

         return _result;
      }

      return _result;
   }
}
