/*
 * Stores and queries command rows in cmd_info, each holding a cmdId, cmd, params and info text, a
 * priority and a sectionId, through one RoomDatabase. Writes go through an insert adapter that
 * replaces conflicting rows and a delete adapter keyed on cmdId plus sectionId. Every write runs
 * blocking in a write transaction, and every read runs blocking as read-only. Section -2 is kept
 * apart: find and the general substring search skip it, findBySubstrInHistory reads only it, and
 * clearCmds leaves it in place. Every read maps rows the same way, turning NULL text into null and
 * narrowing integers to int.
 */
package com.calledor.core.keyboard;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CmdInfoDao_Impl implements CmdInfoDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<CmdInfo> __insertAdapterOfCmdInfo;

  private final EntityDeleteOrUpdateAdapter<CmdInfo> __deleteAdapterOfCmdInfo;

  public CmdInfoDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // Positions in bind must match the column list in createQuery: cmdId 1, cmd 2, params 3, info
    // 4, priority 5, sectionId 6.
    this.__insertAdapterOfCmdInfo = new EntityInsertAdapter<CmdInfo>() {
      @Override
      protected String createQuery() {
        // OR REPLACE makes an insert that conflicts on a primary or unique key overwrite the
        // stored row rather than fail.
        return "INSERT OR REPLACE INTO `cmd_info` (`cmdId`,`cmd`,`params`,`info`,`priority`,`sectionId`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SQLiteStatement statement,
          final CmdInfo entity) {
        statement.bindLong(1, entity.cmdId);
        if (entity.cmd == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.cmd);
        }
        if (entity.params == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.params);
        }
        if (entity.info == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.info);
        }
        // priority and sectionId are primitives, so they are always bound as numbers and never
        // stored as NULL.
        statement.bindLong(5, entity.priority);
        statement.bindLong(6, entity.sectionId);
      }
    };
    // Only cmdId and sectionId pick the row to delete, and the other fields of the passed object
    // are ignored. A row with the same cmdId in another section is kept.
    this.__deleteAdapterOfCmdInfo = new EntityDeleteOrUpdateAdapter<CmdInfo>() {
      @Override
      protected String createQuery() {
        return "DELETE FROM `cmd_info` WHERE `cmdId` = ? AND `sectionId` = ?";
      }

      @Override
      protected void bind(final SQLiteStatement statement,
          final CmdInfo entity) {
        statement.bindLong(1, entity.cmdId);
        statement.bindLong(2, entity.sectionId);
      }
    };
  }

  @Override
  public void insertCmd(final CmdInfo info) {
    // The flags are read-only false and in-transaction true, so the insert runs blocking on the
    // calling thread inside a write transaction.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfCmdInfo.insert(_connection, info);
      return null;
    });
  }

  @Override
  public void insertCmdList(final List<CmdInfo> infoList) {
    // The list is written in one transaction, so an exception partway through stores none of it.
    // An empty list writes nothing.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfCmdInfo.insert(_connection, infoList);
      return null;
    });
  }

  @Override
  public void deleteCmd(final CmdInfo cmdInfo) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // Deletes the row matching both key values. If no row matches, nothing changes and no error
      // is raised.
      __deleteAdapterOfCmdInfo.handle(_connection, cmdInfo);
      return null;
    });
  }

  @Override
  public List<CmdInfo> getCmds(final int sectionId) {
    // The query has no ORDER BY, so rows come back in whatever order SQLite yields and callers
    // must not rely on it. getCmdsSorted is the ordered form.
    final String _sql = "Select * from cmd_info where sectionId = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, sectionId);
        // Indexes are looked up by column name, so select-star column order does not matter. A
        // missing column throws before any row is read.
        final int _columnIndexOfCmdId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cmdId");
        final int _columnIndexOfCmd = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cmd");
        final int _columnIndexOfParams = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "params");
        final int _columnIndexOfInfo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "info");
        final int _columnIndexOfPriority = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priority");
        final int _columnIndexOfSectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sectionId");
        final List<CmdInfo> _result = new ArrayList<CmdInfo>();
        while (_stmt.step()) {
          final CmdInfo _item;
          _item = new CmdInfo();
          // Stored integers are narrowed to int, so values outside int range would wrap.
          _item.cmdId = (int) (_stmt.getLong(_columnIndexOfCmdId));
          if (_stmt.isNull(_columnIndexOfCmd)) {
            _item.cmd = null;
          } else {
            _item.cmd = _stmt.getText(_columnIndexOfCmd);
          }
          if (_stmt.isNull(_columnIndexOfParams)) {
            _item.params = null;
          } else {
            _item.params = _stmt.getText(_columnIndexOfParams);
          }
          if (_stmt.isNull(_columnIndexOfInfo)) {
            _item.info = null;
          } else {
            _item.info = _stmt.getText(_columnIndexOfInfo);
          }
          _item.priority = (int) (_stmt.getLong(_columnIndexOfPriority));
          _item.sectionId = (int) (_stmt.getLong(_columnIndexOfSectionId));
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when a step or a column lookup throws.
        _stmt.close();
      }
    });
  }

  @Override
  public List<CmdInfo> getCmdsSorted(final int sectionId) {
    // Rows with the highest priority come first, and rows with equal priority come in no defined
    // order.
    final String _sql = "Select * from cmd_info where sectionId = ? ORDER BY priority desc";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, sectionId);
        final int _columnIndexOfCmdId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cmdId");
        final int _columnIndexOfCmd = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cmd");
        final int _columnIndexOfParams = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "params");
        final int _columnIndexOfInfo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "info");
        final int _columnIndexOfPriority = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priority");
        final int _columnIndexOfSectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sectionId");
        final List<CmdInfo> _result = new ArrayList<CmdInfo>();
        while (_stmt.step()) {
          final CmdInfo _item;
          _item = new CmdInfo();
          _item.cmdId = (int) (_stmt.getLong(_columnIndexOfCmdId));
          if (_stmt.isNull(_columnIndexOfCmd)) {
            _item.cmd = null;
          } else {
            _item.cmd = _stmt.getText(_columnIndexOfCmd);
          }
          if (_stmt.isNull(_columnIndexOfParams)) {
            _item.params = null;
          } else {
            _item.params = _stmt.getText(_columnIndexOfParams);
          }
          if (_stmt.isNull(_columnIndexOfInfo)) {
            _item.info = null;
          } else {
            _item.info = _stmt.getText(_columnIndexOfInfo);
          }
          _item.priority = (int) (_stmt.getLong(_columnIndexOfPriority));
          _item.sectionId = (int) (_stmt.getLong(_columnIndexOfSectionId));
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Searches commands outside section -2 whose text contains str. It leaves out every command that
  // findBySubstrInHistory returns for the same str, because the NOT IN subquery repeats that
  // method's query. A caller can therefore show both lists without repeats.
  @Override
  public List<CmdInfo> findBySubstr(final String str, final int limit) {
    // Among rows sharing one cmd text, only the row with the smallest cmdId across all sections
    // qualifies, and that row must itself lie outside section -2, so each text appears at most
    // once. For example, 'ls' stored as cmdId 4 in section 1 and cmdId 9 in section 0 yields only
    // the cmdId 4 row. Results sort by sectionId ascending, then priority descending, and the
    // bound limit caps how many are returned.
    final String _sql = "SELECT * FROM cmd_info WHERE sectionId != -2 and cmdId IN (SELECT MIN(cmdId) FROM cmd_info GROUP BY cmd) and cmd not IN (SELECT cmd FROM cmd_info WHERE sectionId = -2 and cmdId IN (SELECT MIN(cmdId) FROM cmd_info where sectionId = -2 GROUP BY cmd) AND cmd LIKE '%' || ? || '%'  ORDER BY cmdId desc limit 20) AND cmd LIKE '%' || ? || '%' ORDER BY sectionId asc, priority desc limit ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // The first placeholder sits in the history subquery and the second in the outer filter,
        // and both take the same str. A null str makes '%' || NULL NULL, so LIKE matches nothing
        // and the result is empty. The characters % and _ inside str act as wildcards.
        int _argIndex = 1;
        if (str == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, str);
        }
        _argIndex = 2;
        if (str == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, str);
        }
        // In SQLite a negative LIMIT means no cap, so -1 returns every match, while 0 returns
        // none.
        _argIndex = 3;
        _stmt.bindLong(_argIndex, limit);
        final int _columnIndexOfCmdId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cmdId");
        final int _columnIndexOfCmd = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cmd");
        final int _columnIndexOfParams = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "params");
        final int _columnIndexOfInfo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "info");
        final int _columnIndexOfPriority = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priority");
        final int _columnIndexOfSectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sectionId");
        final List<CmdInfo> _result = new ArrayList<CmdInfo>();
        while (_stmt.step()) {
          final CmdInfo _item;
          _item = new CmdInfo();
          _item.cmdId = (int) (_stmt.getLong(_columnIndexOfCmdId));
          if (_stmt.isNull(_columnIndexOfCmd)) {
            _item.cmd = null;
          } else {
            _item.cmd = _stmt.getText(_columnIndexOfCmd);
          }
          if (_stmt.isNull(_columnIndexOfParams)) {
            _item.params = null;
          } else {
            _item.params = _stmt.getText(_columnIndexOfParams);
          }
          if (_stmt.isNull(_columnIndexOfInfo)) {
            _item.info = null;
          } else {
            _item.info = _stmt.getText(_columnIndexOfInfo);
          }
          _item.priority = (int) (_stmt.getLong(_columnIndexOfPriority));
          _item.sectionId = (int) (_stmt.getLong(_columnIndexOfSectionId));
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<CmdInfo> findBySubstrInHistory(final String str) {
    // For each distinct cmd in section -2, only its row with the smallest cmdId is a candidate.
    // Candidates whose text contains str are then ordered by cmdId descending and cut to 20. A
    // null str matches nothing.
    final String _sql = "SELECT * FROM cmd_info WHERE sectionId = -2 and cmdId IN (SELECT MIN(cmdId) FROM cmd_info where sectionId = -2 GROUP BY cmd) AND cmd LIKE '%' || ? || '%'  ORDER BY cmdId desc limit 20";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (str == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, str);
        }
        final int _columnIndexOfCmdId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cmdId");
        final int _columnIndexOfCmd = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cmd");
        final int _columnIndexOfParams = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "params");
        final int _columnIndexOfInfo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "info");
        final int _columnIndexOfPriority = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priority");
        final int _columnIndexOfSectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sectionId");
        final List<CmdInfo> _result = new ArrayList<CmdInfo>();
        while (_stmt.step()) {
          final CmdInfo _item;
          _item = new CmdInfo();
          _item.cmdId = (int) (_stmt.getLong(_columnIndexOfCmdId));
          if (_stmt.isNull(_columnIndexOfCmd)) {
            _item.cmd = null;
          } else {
            _item.cmd = _stmt.getText(_columnIndexOfCmd);
          }
          if (_stmt.isNull(_columnIndexOfParams)) {
            _item.params = null;
          } else {
            _item.params = _stmt.getText(_columnIndexOfParams);
          }
          if (_stmt.isNull(_columnIndexOfInfo)) {
            _item.info = null;
          } else {
            _item.info = _stmt.getText(_columnIndexOfInfo);
          }
          _item.priority = (int) (_stmt.getLong(_columnIndexOfPriority));
          _item.sectionId = (int) (_stmt.getLong(_columnIndexOfSectionId));
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<CmdInfo> find(final String name) {
    // The pattern is name itself, not wrapped in %, so it matches the whole cmd text unless name
    // holds % or _. Under SQLite's default LIKE that match ignores ASCII case. With LIMIT 1 and no
    // ordering, the list is empty or holds one arbitrary match.
    final String _sql = "select * from cmd_info where sectionId != -2 and cmd like ? limit 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (name == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, name);
        }
        final int _columnIndexOfCmdId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cmdId");
        final int _columnIndexOfCmd = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cmd");
        final int _columnIndexOfParams = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "params");
        final int _columnIndexOfInfo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "info");
        final int _columnIndexOfPriority = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priority");
        final int _columnIndexOfSectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sectionId");
        final List<CmdInfo> _result = new ArrayList<CmdInfo>();
        while (_stmt.step()) {
          final CmdInfo _item;
          _item = new CmdInfo();
          _item.cmdId = (int) (_stmt.getLong(_columnIndexOfCmdId));
          if (_stmt.isNull(_columnIndexOfCmd)) {
            _item.cmd = null;
          } else {
            _item.cmd = _stmt.getText(_columnIndexOfCmd);
          }
          if (_stmt.isNull(_columnIndexOfParams)) {
            _item.params = null;
          } else {
            _item.params = _stmt.getText(_columnIndexOfParams);
          }
          if (_stmt.isNull(_columnIndexOfInfo)) {
            _item.info = null;
          } else {
            _item.info = _stmt.getText(_columnIndexOfInfo);
          }
          _item.priority = (int) (_stmt.getLong(_columnIndexOfPriority));
          _item.sectionId = (int) (_stmt.getLong(_columnIndexOfSectionId));
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void deleteCmdsBySection(final int section) {
    // Unlike clearCmds, passing -2 here does remove the history section.
    final String _sql = "delete from cmd_info where sectionId = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, section);
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  @Override
  public void clearCmds() {
    // Rows in section -2 survive, so a full clear keeps what findBySubstrInHistory reads.
    final String _sql = "delete from cmd_info where sectionId != -2";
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

  // The list is empty because every column maps straight to an int or a String, so no type
  // converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
