/*
 * Implements ItemDeviceDao over a RoomDatabase, moving ItemDevice objects to and from the
 * fourteen-column ItemDevice table. The write paths identify rows by the mac column. The
 * constructor builds one adapter or shared statement per write path. Each write method wraps its
 * single adapter or statement call in beginTransaction, setTransactionSuccessful and
 * endTransaction, so an exception rolls back everything that call wrote. Reads resolve column
 * positions by name once per cursor and copy each row into an ItemDevice, setting deleted_at after
 * construction because the constructor does not take it.
 */
package com.velvatec.portal.lionic.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.velvatec.portal.lionic.item.ItemDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter fields below use raw types, so passing ItemDevice values and lists into them would
 * otherwise raise unchecked warnings.
 */
@SuppressWarnings("unchecked")
public class ItemDeviceDao_Impl implements ItemDeviceDao {
  /**
   * Shared by every adapter and statement below, and the object whose transactions and queries
   * each DAO method runs through.
   */
  private final RoomDatabase __db;

  /**
   * Bulk insert path; see the conflict rule in its query text.
   */
  private final EntityInsertionAdapter __insertionAdapterOfItemDevice;

  /**
   * Deletes the row whose mac matches the given object; the object's other fields play no part.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfItemDevice;

  /**
   * Rewrites every column of the row whose mac matches the given object.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfItemDevice;

  /**
   * Compiled once and borrowed per call through acquire and release, so repeated calls can reuse
   * one statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByMac;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Only builds the adapters and shared statements; the SQL each returns from createQuery is run
   * by the DAO methods below.
   */
  public ItemDeviceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfItemDevice = new EntityInsertionAdapter<ItemDevice>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE means a row that conflicts with an existing key is skipped without an error,
        // and the rest of the batch still goes in. Inserting a device whose mac is already stored
        // leaves the old row unchanged; update is the path that changes it.
        return "INSERT OR IGNORE INTO `ItemDevice`(`mac`,`host_name`,`nick_name`,`os`,`type`,`customized_type`,`customized_priority`,`vendor`,`model`,`ipv4`,`iface`,`last_active`,`deleted_at`,`profile_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemDevice value) {
        if (value.getMac() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMac());
        }
        if (value.getHostName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getHostName());
        }
        if (value.getNickName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNickName());
        }
        if (value.getOs() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getOs());
        }
        if (value.getType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getType());
        }
        if (value.getCustomizedType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCustomizedType());
        }
        if (value.getCustomizedPriority() == null) {
          stmt.bindNull(7);
        } else {
          // The Integer is widened to long for binding; getAll and getByMac read it back with
          // getInt, so it round-trips unchanged.
          stmt.bindLong(7, value.getCustomizedPriority());
        }
        if (value.getVendor() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getVendor());
        }
        if (value.getModel() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getModel());
        }
        if (value.getIpv4() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getIpv4());
        }
        if (value.getIface() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getIface());
        }
        if (value.getLastActive() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getLastActive());
        }
        if (value.getDeletedAt() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getDeletedAt());
        }
        if (value.getProfileId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getProfileId());
        }
      }
    };
    this.__deletionAdapterOfItemDevice = new EntityDeletionOrUpdateAdapter<ItemDevice>(__db) {
      @Override
      public String createQuery() {
        // The mac column is the key Room uses for entity deletes and updates, so this matches at
        // most the one row stored under that mac.
        return "DELETE FROM `ItemDevice` WHERE `mac` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemDevice value) {
        if (value.getMac() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMac());
        }
      }
    };
    this.__updateAdapterOfItemDevice = new EntityDeletionOrUpdateAdapter<ItemDevice>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw. Because update runs inside a transaction,
        // one failing device rolls back the whole list. A device whose mac has no stored row
        // updates zero rows without error.
        return "UPDATE OR ABORT `ItemDevice` SET `mac` = ?,`host_name` = ?,`nick_name` = ?,`os` = ?,`type` = ?,`customized_type` = ?,`customized_priority` = ?,`vendor` = ?,`model` = ?,`ipv4` = ?,`iface` = ?,`last_active` = ?,`deleted_at` = ?,`profile_id` = ? WHERE `mac` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemDevice value) {
        if (value.getMac() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMac());
        }
        if (value.getHostName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getHostName());
        }
        if (value.getNickName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNickName());
        }
        if (value.getOs() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getOs());
        }
        if (value.getType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getType());
        }
        if (value.getCustomizedType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCustomizedType());
        }
        if (value.getCustomizedPriority() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getCustomizedPriority());
        }
        if (value.getVendor() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getVendor());
        }
        if (value.getModel() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getModel());
        }
        if (value.getIpv4() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getIpv4());
        }
        if (value.getIface() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getIface());
        }
        if (value.getLastActive() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getLastActive());
        }
        if (value.getDeletedAt() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getDeletedAt());
        }
        if (value.getProfileId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getProfileId());
        }
        // The same mac is bound again as the WHERE argument. For a device with mac X, the row
        // where mac = X is rewritten and its mac is set to X again, so a device's mac cannot be
        // changed through this path.
        if (value.getMac() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getMac());
        }
      }
    };
    this.__preparedStmtOfDeleteByMac = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same effect as the deletion adapter, but it needs only the key string rather than a
        // whole ItemDevice.
        final String _query = "DELETE FROM ItemDevice WHERE mac = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clears only this table; rows of the other entity in the database are not touched.
        final String _query = "DELETE FROM ItemDevice";
        return _query;
      }
    };
  }

  /**
   * The whole list goes in under one transaction. Ignored conflicts do not stop it, but any other
   * exception skips setTransactionSuccessful, so endTransaction rolls back every row this call had
   * inserted.
   */
  @Override
  public void insert(List<ItemDevice> itemDeviceList) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfItemDevice.insert(itemDeviceList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * A device with no stored row deletes nothing and raises no error.
   */
  @Override
  public void delete(ItemDevice itemDevice) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfItemDevice.handle(itemDevice);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handleMultiple runs the UPDATE once per element inside the same transaction, so the list
   * commits or rolls back as a unit.
   */
  @Override
  public void update(List<ItemDevice> itemDeviceList) {
    __db.beginTransaction();
    try {
      __updateAdapterOfItemDevice.handleMultiple(itemDeviceList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * A null mac binds NULL, and since mac = NULL is never true in SQL, nothing is deleted in that
   * case.
   */
  @Override
  public void deleteByMac(String mac) {
    // Acquired before the transaction and released after endTransaction, so the shared statement
    // goes back for reuse whether or not the delete succeeded.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByMac.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (mac == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, mac);
      }
      // The returned count of deleted rows is discarded, so callers cannot tell whether a row
      // existed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByMac.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Runs inside a transaction like the other writes, so a failure partway leaves the table as
      // it was.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Rows with a non-null deleted_at are returned too, because the query has no filter on that
   * column; callers see them and can filter by getDeletedAt. An empty table gives an empty list,
   * not null.
   */
  @Override
  public List<ItemDevice> getAll() {
    final String _sql = "SELECT * FROM ItemDevice";
    // The 0 is the number of bind arguments, since this query has none.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop. If a column is absent, for
      // example in a table from an older schema, getColumnIndexOrThrow throws
      // IllegalArgumentException before any row is read.
      final int _cursorIndexOfMac = _cursor.getColumnIndexOrThrow("mac");
      final int _cursorIndexOfHostName = _cursor.getColumnIndexOrThrow("host_name");
      final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nick_name");
      final int _cursorIndexOfOs = _cursor.getColumnIndexOrThrow("os");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfCustomizedType = _cursor.getColumnIndexOrThrow("customized_type");
      final int _cursorIndexOfCustomizedPriority = _cursor.getColumnIndexOrThrow("customized_priority");
      final int _cursorIndexOfVendor = _cursor.getColumnIndexOrThrow("vendor");
      final int _cursorIndexOfModel = _cursor.getColumnIndexOrThrow("model");
      final int _cursorIndexOfIpv4 = _cursor.getColumnIndexOrThrow("ipv4");
      final int _cursorIndexOfIface = _cursor.getColumnIndexOrThrow("iface");
      final int _cursorIndexOfLastActive = _cursor.getColumnIndexOrThrow("last_active");
      final int _cursorIndexOfDeletedAt = _cursor.getColumnIndexOrThrow("deleted_at");
      final int _cursorIndexOfProfileId = _cursor.getColumnIndexOrThrow("profile_id");
      // Presized to the cursor's row count so the list does not grow while rows are added.
      final List<ItemDevice> _result = new ArrayList<ItemDevice>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ItemDevice _item;
        final String _tmpMac;
        _tmpMac = _cursor.getString(_cursorIndexOfMac);
        final String _tmpHostName;
        _tmpHostName = _cursor.getString(_cursorIndexOfHostName);
        final String _tmpNickName;
        _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
        final String _tmpOs;
        _tmpOs = _cursor.getString(_cursorIndexOfOs);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpCustomizedType;
        _tmpCustomizedType = _cursor.getString(_cursorIndexOfCustomizedType);
        final Integer _tmpCustomizedPriority;
        // The isNull check keeps a NULL priority as a null Integer instead of reading it as a
        // number.
        if (_cursor.isNull(_cursorIndexOfCustomizedPriority)) {
          _tmpCustomizedPriority = null;
        } else {
          _tmpCustomizedPriority = _cursor.getInt(_cursorIndexOfCustomizedPriority);
        }
        final String _tmpVendor;
        _tmpVendor = _cursor.getString(_cursorIndexOfVendor);
        final String _tmpModel;
        _tmpModel = _cursor.getString(_cursorIndexOfModel);
        final String _tmpIpv4;
        _tmpIpv4 = _cursor.getString(_cursorIndexOfIpv4);
        final String _tmpIface;
        _tmpIface = _cursor.getString(_cursorIndexOfIface);
        final Long _tmpLastActive;
        if (_cursor.isNull(_cursorIndexOfLastActive)) {
          _tmpLastActive = null;
        } else {
          _tmpLastActive = _cursor.getLong(_cursorIndexOfLastActive);
        }
        final String _tmpProfileId;
        _tmpProfileId = _cursor.getString(_cursorIndexOfProfileId);
        // The thirteen arguments follow the constructor's parameter order; deleted_at is not one
        // of them and is filled in just below.
        _item = new ItemDevice(_tmpMac,_tmpHostName,_tmpNickName,_tmpOs,_tmpType,_tmpCustomizedType,_tmpCustomizedPriority,_tmpVendor,_tmpModel,_tmpIpv4,_tmpIface,_tmpLastActive,_tmpProfileId);
        final Long _tmpDeletedAt;
        if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
          _tmpDeletedAt = null;
        } else {
          _tmpDeletedAt = _cursor.getLong(_cursorIndexOfDeletedAt);
        }
        // Set after construction because the constructor has no parameter for it; skipping this
        // step would leave deleted_at unset on every loaded device.
        _item.setDeletedAt(_tmpDeletedAt);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, on both the normal and the
      // exception path.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the stored device with this mac, or null when there is none. A null mac binds NULL,
   * which matches no row, so it also returns null.
   */
  @Override
  public ItemDevice getByMac(String mac) {
    final String _sql = "SELECT * FROM ItemDevice WHERE mac = ?";
    // The 1 reserves the single bind slot for the mac argument.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (mac == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mac);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfMac = _cursor.getColumnIndexOrThrow("mac");
      final int _cursorIndexOfHostName = _cursor.getColumnIndexOrThrow("host_name");
      final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nick_name");
      final int _cursorIndexOfOs = _cursor.getColumnIndexOrThrow("os");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfCustomizedType = _cursor.getColumnIndexOrThrow("customized_type");
      final int _cursorIndexOfCustomizedPriority = _cursor.getColumnIndexOrThrow("customized_priority");
      final int _cursorIndexOfVendor = _cursor.getColumnIndexOrThrow("vendor");
      final int _cursorIndexOfModel = _cursor.getColumnIndexOrThrow("model");
      final int _cursorIndexOfIpv4 = _cursor.getColumnIndexOrThrow("ipv4");
      final int _cursorIndexOfIface = _cursor.getColumnIndexOrThrow("iface");
      final int _cursorIndexOfLastActive = _cursor.getColumnIndexOrThrow("last_active");
      final int _cursorIndexOfDeletedAt = _cursor.getColumnIndexOrThrow("deleted_at");
      final int _cursorIndexOfProfileId = _cursor.getColumnIndexOrThrow("profile_id");
      final ItemDevice _result;
      // Only the first row is read; mac being the delete and update key leaves at most one match.
      if(_cursor.moveToFirst()) {
        final String _tmpMac;
        _tmpMac = _cursor.getString(_cursorIndexOfMac);
        final String _tmpHostName;
        _tmpHostName = _cursor.getString(_cursorIndexOfHostName);
        final String _tmpNickName;
        _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
        final String _tmpOs;
        _tmpOs = _cursor.getString(_cursorIndexOfOs);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpCustomizedType;
        _tmpCustomizedType = _cursor.getString(_cursorIndexOfCustomizedType);
        final Integer _tmpCustomizedPriority;
        if (_cursor.isNull(_cursorIndexOfCustomizedPriority)) {
          _tmpCustomizedPriority = null;
        } else {
          _tmpCustomizedPriority = _cursor.getInt(_cursorIndexOfCustomizedPriority);
        }
        final String _tmpVendor;
        _tmpVendor = _cursor.getString(_cursorIndexOfVendor);
        final String _tmpModel;
        _tmpModel = _cursor.getString(_cursorIndexOfModel);
        final String _tmpIpv4;
        _tmpIpv4 = _cursor.getString(_cursorIndexOfIpv4);
        final String _tmpIface;
        _tmpIface = _cursor.getString(_cursorIndexOfIface);
        final Long _tmpLastActive;
        if (_cursor.isNull(_cursorIndexOfLastActive)) {
          _tmpLastActive = null;
        } else {
          _tmpLastActive = _cursor.getLong(_cursorIndexOfLastActive);
        }
        final String _tmpProfileId;
        _tmpProfileId = _cursor.getString(_cursorIndexOfProfileId);
        _result = new ItemDevice(_tmpMac,_tmpHostName,_tmpNickName,_tmpOs,_tmpType,_tmpCustomizedType,_tmpCustomizedPriority,_tmpVendor,_tmpModel,_tmpIpv4,_tmpIface,_tmpLastActive,_tmpProfileId);
        final Long _tmpDeletedAt;
        if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
          _tmpDeletedAt = null;
        } else {
          _tmpDeletedAt = _cursor.getLong(_cursorIndexOfDeletedAt);
        }
        // The same post-construction step as in getAll, since the constructor has no parameter for
        // deleted_at.
        _result.setDeletedAt(_tmpDeletedAt);
      } else {
        // No matching row yields null rather than an exception, so callers must check for it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
