/*
 * Implements the app DAO against Room's runtime classes. A prepared insertion adapter and a shared
 * delete statement are built once in the constructor and reused. Each read acquires a pooled
 * query, binds its arguments, and maps every cursor row into a new ItemApp through its setters.
 * Writes run inside a transaction that is ended in finally, so a failing insert rolls back instead
 * of committing part of the list. Every read closes its cursor and releases its statement in
 * finally, even when mapping throws.
 */
package com.velvatec.portal.lionic.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import com.velvatec.portal.lionic.item.ItemApp;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class ItemAppDao_Impl implements ItemAppDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfItemApp;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ItemAppDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfItemApp = new EntityInsertionAdapter<ItemApp>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips a row that conflicts with an existing one and keeps the stored row. The
        // six placeholders are filled by bind in the listed column order.
        return "INSERT OR IGNORE INTO `ItemApp`(`app_id`,`category_id`,`g2_id`,`name`,`popularity`,`qos`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemApp value) {
        stmt.bindLong(1, value.getAppId());
        stmt.bindLong(2, value.getCategoryId());
        stmt.bindLong(3, value.getG2Id());
        // Name is the only nullable column here, so a null name is bound explicitly as SQL NULL
        // through bindNull.
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        stmt.bindLong(5, value.getPopularity());
        stmt.bindLong(6, value.getQos());
      }
    };
    // The delete statement is compiled once and shared; deleteAll acquires it and releases it so
    // it can be reused.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ItemApp";
        return _query;
      }
    };
  }

  @Override
  public void insert(List<ItemApp> items) {
    // The whole list goes in one transaction. If any row throws, setTransactionSuccessful is never
    // reached, and endTransaction rolls back every row inserted so far.
    __db.beginTransaction();
    try {
      __insertionAdapterOfItemApp.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction and released only after endTransaction, so
    // it goes back to the shared holder whether or not the delete succeeded.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<ItemApp> getAll() {
    final String _sql = "SELECT * FROM ItemApp";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indices are resolved once per query, not once per row, and getColumnIndexOrThrow
      // fails fast if the result lacks a column.
      final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("app_id");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("category_id");
      final int _cursorIndexOfG2Id = _cursor.getColumnIndexOrThrow("g2_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfPopularity = _cursor.getColumnIndexOrThrow("popularity");
      final int _cursorIndexOfQos = _cursor.getColumnIndexOrThrow("qos");
      // The list is sized to the row count, so an empty table gives an empty list and never null.
      final List<ItemApp> _result = new ArrayList<ItemApp>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ItemApp _item;
        _item = new ItemApp();
        final int _tmpAppId;
        _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
        _item.setAppId(_tmpAppId);
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _item.setCategoryId(_tmpCategoryId);
        final int _tmpG2Id;
        _tmpG2Id = _cursor.getInt(_cursorIndexOfG2Id);
        _item.setG2Id(_tmpG2Id);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final int _tmpPopularity;
        _tmpPopularity = _cursor.getInt(_cursorIndexOfPopularity);
        _item.setPopularity(_tmpPopularity);
        final int _tmpQos;
        _tmpQos = _cursor.getInt(_cursorIndexOfQos);
        _item.setQos(_tmpQos);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ItemApp getById(int appId) {
    final String _sql = "SELECT * FROM ItemApp WHERE app_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, appId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("app_id");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("category_id");
      final int _cursorIndexOfG2Id = _cursor.getColumnIndexOrThrow("g2_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfPopularity = _cursor.getColumnIndexOrThrow("popularity");
      final int _cursorIndexOfQos = _cursor.getColumnIndexOrThrow("qos");
      final ItemApp _result;
      // Only the first row is read. If no row matches, the method returns null, so callers must
      // check the result before using it.
      if(_cursor.moveToFirst()) {
        _result = new ItemApp();
        final int _tmpAppId;
        _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
        _result.setAppId(_tmpAppId);
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _result.setCategoryId(_tmpCategoryId);
        final int _tmpG2Id;
        _tmpG2Id = _cursor.getInt(_cursorIndexOfG2Id);
        _result.setG2Id(_tmpG2Id);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final int _tmpPopularity;
        _tmpPopularity = _cursor.getInt(_cursorIndexOfPopularity);
        _result.setPopularity(_tmpPopularity);
        final int _tmpQos;
        _tmpQos = _cursor.getInt(_cursorIndexOfQos);
        _result.setQos(_tmpQos);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ItemApp> getByQos(int qos, int[] filter) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM ItemApp WHERE qos = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND category_id NOT IN (");
    final int _inputSize = filter.length;
    // One "?" is appended per filter entry. With filter {3, 5} the SQL ends in "NOT IN (?,?)" and
    // argCount is 3.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, qos);
    // Arguments are 1-based: qos takes index 1 and the filter values follow from index 2, so {3,
    // 5} binds 3 at 2 and 5 at 3.
    _argIndex = 2;
    for (int _item : filter) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("app_id");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("category_id");
      final int _cursorIndexOfG2Id = _cursor.getColumnIndexOrThrow("g2_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfPopularity = _cursor.getColumnIndexOrThrow("popularity");
      final int _cursorIndexOfQos = _cursor.getColumnIndexOrThrow("qos");
      final List<ItemApp> _result = new ArrayList<ItemApp>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ItemApp _item_1;
        _item_1 = new ItemApp();
        final int _tmpAppId;
        _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
        _item_1.setAppId(_tmpAppId);
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _item_1.setCategoryId(_tmpCategoryId);
        final int _tmpG2Id;
        _tmpG2Id = _cursor.getInt(_cursorIndexOfG2Id);
        _item_1.setG2Id(_tmpG2Id);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item_1.setName(_tmpName);
        final int _tmpPopularity;
        _tmpPopularity = _cursor.getInt(_cursorIndexOfPopularity);
        _item_1.setPopularity(_tmpPopularity);
        final int _tmpQos;
        _tmpQos = _cursor.getInt(_cursorIndexOfQos);
        _item_1.setQos(_tmpQos);
        _result.add(_item_1);
      }
      // Rows come back in whatever order SQLite returns them, because the query has no ORDER BY.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
