/*
 * Defines a Room database with two tables, ItemApp and ItemDevice, and hands out one shared DAO
 * for each. createOpenHelper builds a RoomOpenHelper delegate at schema version 3. The delegate
 * creates, drops and checks both tables, and it passes create and open events on to any registered
 * callbacks. onOpen keeps the opened database and starts invalidation tracking on the same two
 * tables that createInvalidationTracker names. clearAllTables empties both tables in one
 * transaction and then checkpoints and vacuums the file. The DAO accessors build their instances
 * lazily and cache them in volatile fields.
 */
package com.velvatec.portal.lionic.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class LCRoomDatabase_Impl extends LCRoomDatabase {
  /**
   * Assigned at most once, under the lock in itemAppDao. It is volatile so that a thread reading
   * it outside the lock sees a fully built instance.
   */
  private volatile ItemAppDao _itemAppDao;

  private volatile ItemDeviceDao _itemDeviceDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The first string after the delegate is the same value that createAllTables writes into
    // room_master_table. RoomOpenHelper is handed both strings when the database opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ItemApp` (`app_id` INTEGER NOT NULL, `category_id` INTEGER NOT NULL, `g2_id` INTEGER NOT NULL, `name` TEXT, `popularity` INTEGER NOT NULL, `qos` INTEGER NOT NULL, PRIMARY KEY(`app_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ItemDevice` (`mac` TEXT NOT NULL, `host_name` TEXT, `nick_name` TEXT, `os` TEXT, `type` TEXT, `customized_type` TEXT, `customized_priority` INTEGER, `vendor` TEXT, `model` TEXT, `ipv4` TEXT, `iface` TEXT, `last_active` INTEGER, `deleted_at` INTEGER, `profile_id` TEXT, PRIMARY KEY(`mac`))");
        // room_master_table holds a single row with id 42. INSERT OR REPLACE overwrites that row
        // instead of adding a second one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"910b6ba746afcc2ff76b875aed4f9f1e\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped, so room_master_table survives.
        _db.execSQL("DROP TABLE IF EXISTS `ItemApp`");
        _db.execSQL("DROP TABLE IF EXISTS `ItemDevice`");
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
        // Stored before the tracker and the callbacks run, so both of them work on this database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected ItemApp schema. Each Column gives the name, the type affinity, the
        // not-null flag and the primary key position, which is 1 for app_id and 0 for every other
        // column. Any difference from what TableInfo.read finds on disk throws, including a
        // missing or extra column, so the app never runs on a mismatched table.
        final HashMap<String, TableInfo.Column> _columnsItemApp = new HashMap<String, TableInfo.Column>(6);
        _columnsItemApp.put("app_id", new TableInfo.Column("app_id", "INTEGER", true, 1));
        _columnsItemApp.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 0));
        _columnsItemApp.put("g2_id", new TableInfo.Column("g2_id", "INTEGER", true, 0));
        _columnsItemApp.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsItemApp.put("popularity", new TableInfo.Column("popularity", "INTEGER", true, 0));
        _columnsItemApp.put("qos", new TableInfo.Column("qos", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysItemApp = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesItemApp = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoItemApp = new TableInfo("ItemApp", _columnsItemApp, _foreignKeysItemApp, _indicesItemApp);
        final TableInfo _existingItemApp = TableInfo.read(_db, "ItemApp");
        if (! _infoItemApp.equals(_existingItemApp)) {
          throw new IllegalStateException("Migration didn't properly handle ItemApp(com.velvatec.portal.lionic.item.ItemApp).\n"
                  + " Expected:\n" + _infoItemApp + "\n"
                  + " Found:\n" + _existingItemApp);
        }
        // Runs the same check for ItemDevice with 14 columns. mac is the primary key and the only
        // not-null column, and customized_priority, last_active and deleted_at are nullable
        // INTEGER columns.
        final HashMap<String, TableInfo.Column> _columnsItemDevice = new HashMap<String, TableInfo.Column>(14);
        _columnsItemDevice.put("mac", new TableInfo.Column("mac", "TEXT", true, 1));
        _columnsItemDevice.put("host_name", new TableInfo.Column("host_name", "TEXT", false, 0));
        _columnsItemDevice.put("nick_name", new TableInfo.Column("nick_name", "TEXT", false, 0));
        _columnsItemDevice.put("os", new TableInfo.Column("os", "TEXT", false, 0));
        _columnsItemDevice.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsItemDevice.put("customized_type", new TableInfo.Column("customized_type", "TEXT", false, 0));
        _columnsItemDevice.put("customized_priority", new TableInfo.Column("customized_priority", "INTEGER", false, 0));
        _columnsItemDevice.put("vendor", new TableInfo.Column("vendor", "TEXT", false, 0));
        _columnsItemDevice.put("model", new TableInfo.Column("model", "TEXT", false, 0));
        _columnsItemDevice.put("ipv4", new TableInfo.Column("ipv4", "TEXT", false, 0));
        _columnsItemDevice.put("iface", new TableInfo.Column("iface", "TEXT", false, 0));
        _columnsItemDevice.put("last_active", new TableInfo.Column("last_active", "INTEGER", false, 0));
        _columnsItemDevice.put("deleted_at", new TableInfo.Column("deleted_at", "INTEGER", false, 0));
        _columnsItemDevice.put("profile_id", new TableInfo.Column("profile_id", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysItemDevice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesItemDevice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoItemDevice = new TableInfo("ItemDevice", _columnsItemDevice, _foreignKeysItemDevice, _indicesItemDevice);
        final TableInfo _existingItemDevice = TableInfo.read(_db, "ItemDevice");
        if (! _infoItemDevice.equals(_existingItemDevice)) {
          throw new IllegalStateException("Migration didn't properly handle ItemDevice(com.velvatec.portal.lionic.item.ItemDevice).\n"
                  + " Expected:\n" + _infoItemDevice + "\n"
                  + " Found:\n" + _existingItemDevice);
        }
      }
    }, "910b6ba746afcc2ff76b875aed4f9f1e", "cbaae5dd6312e1d6006f9af37279d1d0");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The configuration's factory chooses the concrete helper, which gets the context, the file
    // name and the callback built above.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These table names must match the CREATE TABLE statements, or observers of a table would
    // never be told about its changes.
    return new InvalidationTracker(this, "ItemApp","ItemDevice");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the deletes, the checkpoint and VACUUM all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction. If either throws, setTransactionSuccessful is skipped
      // and both are rolled back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ItemApp`");
      _db.execSQL("DELETE FROM `ItemDevice`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even when the deletes failed, and copies every WAL page back into the main file.
      // SQLite refuses VACUUM inside a transaction, so it runs only when no outer transaction is
      // still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ItemAppDao itemAppDao() {
    // Uses double-checked locking. The unlocked read serves the usual case, and the re-check
    // inside the lock stops two racing threads from each building a DAO.
    if (_itemAppDao != null) {
      return _itemAppDao;
    } else {
      synchronized(this) {
        if(_itemAppDao == null) {
          _itemAppDao = new ItemAppDao_Impl(this);
        }
        return _itemAppDao;
      }
    }
  }

  @Override
  public ItemDeviceDao itemDeviceDao() {
    if (_itemDeviceDao != null) {
      return _itemDeviceDao;
    } else {
      synchronized(this) {
        if(_itemDeviceDao == null) {
          _itemDeviceDao = new ItemDeviceDao_Impl(this);
        }
        return _itemDeviceDao;
      }
    }
  }
}
