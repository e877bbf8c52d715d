/*
 * Stores and reads bind rows in the bind_info table, each an int id with nullable name and
 * textsJsonArray text, through one RoomDatabase held for the object's lifetime. All writes share a
 * single insert adapter, whose statement maps entity fields to the three columns by position. Each
 * insert or delete runs blocking inside a write transaction, while each read runs blocking as
 * read-only. findFreeId lets a caller pick an id before inserting, and clearBinds empties the
 * whole table.
 */
package com.calledor.core.keyboard;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BindInfoDao_Impl implements BindInfoDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<BindInfo> __insertAdapterOfBindInfo;

  public BindInfoDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // The bind order here must match the column list in createQuery: id to 1, name to 2,
    // textsJsonArray to 3. Reordering either side stores values in the wrong columns without any
    // error.
    this.__insertAdapterOfBindInfo = new EntityInsertAdapter<BindInfo>() {
      @Override
      protected String createQuery() {
        // With OR REPLACE, a row that conflicts on a primary or unique key overwrites the stored
        // row instead of failing, so inserting a bind whose key is already present updates that
        // row.
        return "INSERT OR REPLACE INTO `bind_info` (`id`,`name`,`textsJsonArray`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(final SQLiteStatement statement,
          final BindInfo entity) {
        statement.bindLong(1, entity.id);
        // Null strings are bound as SQL NULL, and getBinds maps NULL back to null, so a null field
        // survives a round trip.
        if (entity.name == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.name);
        }
        if (entity.textsJsonArray == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.textsJsonArray);
        }
      }
    };
  }

  @Override
  public void insertBind(final BindInfo bindInfo) {
    // The flags are read-only false and in-transaction true, so the insert runs blocking on the
    // calling thread inside a write transaction.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfBindInfo.insert(_connection, bindInfo);
      return null;
    });
  }

  @Override
  public void insertBindList(final List<BindInfo> infoList) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // The whole list is written in one transaction, so an exception partway through leaves none
      // of it stored. An empty list writes nothing.
      __insertAdapterOfBindInfo.insert(_connection, infoList);
      return null;
    });
  }

  @Override
  public List<BindInfo> getBinds() {
    final String _sql = "Select * from bind_info order by id asc";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Column indexes are looked up by name, so the column order of the select-star does not
        // matter. A missing column throws before any row is read.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfTextsJsonArray = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "textsJsonArray");
        final List<BindInfo> _result = new ArrayList<BindInfo>();
        while (_stmt.step()) {
          final BindInfo _item;
          _item = new BindInfo();
          // The stored integer is narrowed to int, so a value outside int range would wrap.
          _item.id = (int) (_stmt.getLong(_columnIndexOfId));
          if (_stmt.isNull(_columnIndexOfName)) {
            _item.name = null;
          } else {
            _item.name = _stmt.getText(_columnIndexOfName);
          }
          if (_stmt.isNull(_columnIndexOfTextsJsonArray)) {
            _item.textsJsonArray = null;
          } else {
            _item.textsJsonArray = _stmt.getText(_columnIndexOfTextsJsonArray);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Yields one past the largest id, which no stored bind holds; an empty table gives 0.
  @Override
  public int findFreeId() {
    // IFNULL covers the empty table, where MAX is NULL and NULL + 1 stays NULL. With ids 0, 3 and
    // 7 the query returns 8, so gaps below the maximum are never handed out.
    final String _sql = "SELECT IFNULL(MAX(id) + 1, 0) FROM bind_info";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _result;
        if (_stmt.step()) {
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void deleteBind(final int id) {
    final String _sql = "delete from bind_info where id = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        // An id with no matching row deletes nothing and raises no error.
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  @Override
  public void clearBinds() {
    final String _sql = "delete from bind_info";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
