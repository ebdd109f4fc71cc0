/*
 * The Room implementation of SlickSdkDatabase. createOpenHelper wires a RoomOpenHelper delegate
 * that creates, validates and drops the single OTAKey table. createInvalidationTracker observes
 * that table, and otaKeyDao lazily builds one shared DAO. The identity hash written into
 * room_master_table is checked against the hashes given to RoomOpenHelper when the file is opened,
 * so a schema that does not match is caught before queries run.
 */
package sg.melsalia.sdk.repository.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import unnamed.OtaKeyDao;
import unnamed.OtaKeyDaoImpl;

/**
 * What Room 2.2's compiler makes of SlickSdkDatabase (no annotation processor runs in this build).
 */
public final class SlickSdkDatabase_Impl extends SlickSdkDatabase {
  /**
   * Volatile, so the double-checked creation in otaKeyDao publishes a fully built DAO to other
   * threads.
   */
  private volatile OtaKeyDao _otaKeyDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 1 matches the version declared on SlickSdkDatabase.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These columns match the checks in onValidateSchema: id is the non-null text primary key,
        // the two ids are non-null integers, and both dates may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OTAKey` (`id` TEXT NOT NULL, `otaId` INTEGER NOT NULL, `vehicleOtaId` INTEGER NOT NULL, `beginDate` TEXT, `endDate` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash that RoomOpenHelper compares with the two hashes passed
        // to it below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e755a192538bd5de1b260e2636e38ca5')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used on destructive migration: only OTAKey is dropped, and the registered callbacks are
        // told afterwards.
        _db.execSQL("DROP TABLE IF EXISTS `OTAKey`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open database for RoomDatabase and starts change tracking on it before any
        // user callback runs.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops any full-text-search sync triggers before the migration steps run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column gives the name, type, notNull flag, primary-key position, default and
        // origin; position 1 marks id as the key, and 0 means the column is not part of it.
        final HashMap<String, TableInfo.Column> _columnsOTAKey = new HashMap<String, TableInfo.Column>(5);
        _columnsOTAKey.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOTAKey.put("otaId", new TableInfo.Column("otaId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOTAKey.put("vehicleOtaId", new TableInfo.Column("vehicleOtaId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOTAKey.put("beginDate", new TableInfo.Column("beginDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOTAKey.put("endDate", new TableInfo.Column("endDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoOTAKey = new TableInfo("OTAKey", _columnsOTAKey, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingOTAKey = TableInfo.read(_db, "OTAKey");
        // Any difference, for example endDate declared NOT NULL on disk, fails validation with
        // both schemas printed in the message.
        if (!_infoOTAKey.equals(_existingOTAKey)) {
          return new RoomOpenHelper.ValidationResult(false, "OTAKey(sg.melsalia.sdk.model.QiOTAKey).\n"
                  + " Expected:\n" + _infoOTAKey + "\n"
                  + " Found:\n" + _existingOTAKey);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e755a192538bd5de1b260e2636e38ca5", "e755a192538bd5de1b260e2636e38ca5");
    // The file name and the open-helper factory both come from the Room builder's configuration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only OTAKey is observed; there are no shadow tables or views to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "OTAKey");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // Rows are deleted in a transaction; the finally block then checkpoints and vacuums, and the
    // VACUUM is skipped while an outer transaction is still open, because SQLite cannot vacuum
    // inside one.
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `OTAKey`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A FULL checkpoint writes the write-ahead log back into the main file before it is
      // compacted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public OtaKeyDao otaKeyDao() {
    // The unlocked read serves the common case; the locked re-check keeps two threads from
    // building two DAOs.
    if (_otaKeyDao != null) {
      return _otaKeyDao;
    } else {
      synchronized(this) {
        if (_otaKeyDao == null) {
          _otaKeyDao = new OtaKeyDaoImpl(this);
        }
        return _otaKeyDao;
      }
    }
  }
}
