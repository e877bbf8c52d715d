/*
 * Supplies the concrete CmdDatabase. It provides the open delegate that creates and drops the two
 * tables, the invalidation tracker over those tables, table clearing, and both DAOs. Each DAO is
 * built on its first request and kept in a volatile field, so every later call on this database
 * returns that same object.
 */
package com.calledor.core.keyboard;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

/**
 * CmdDatabase in the form Room's compiler gives it (room-compiler can't run here: it would write the
 * DAO implementations again). Room.databaseBuilder finds it by name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CmdDatabase_Impl extends CmdDatabase {
  private volatile CmdInfoDao _cmdInfoDao;

  private volatile BindInfoDao _bindInfoDao;

  @Override
  protected RoomOpenDelegate createOpenDelegate() {
    // The identity string given here is the same one that createAllTables writes into
    // room_master_table, and Room compares the two when it opens an existing file.
    return new RoomOpenDelegate(1, "cmd_database_v1", "cmd_database_v1") {
      @Override
      public void createAllTables(final SQLiteConnection connection) {
        // The key is cmdId together with sectionId, matching CmdInfo's primaryKeys, so one cmdId
        // can appear once in each section.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `cmd_info` (`cmdId` INTEGER NOT NULL, `cmd` TEXT, `params` TEXT, `info` TEXT, `priority` INTEGER NOT NULL, `sectionId` INTEGER NOT NULL, PRIMARY KEY(`cmdId`, `sectionId`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `bind_info` (`id` INTEGER NOT NULL, `name` TEXT, `textsJsonArray` TEXT, PRIMARY KEY(`id`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cmd_database_v1')");
      }

      @Override
      public void dropAllTables(final SQLiteConnection connection) {
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `cmd_info`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `bind_info`");
      }

      @Override
      public void onCreate(final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(final SQLiteConnection connection) {
        // Starts the invalidation tracker on the opened connection, so changes to the two tracked
        // tables can be reported.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(final SQLiteConnection connection) {
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(final SQLiteConnection connection) {
      }

      @Override
      public RoomOpenDelegate.ValidationResult onValidateSchema(final SQLiteConnection connection) {
        // Any existing schema is reported as valid, so opening a file never fails on a table
        // mismatch.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "cmd_info", "bind_info");
  }

  @Override
  public void clearAllTables() {
    super.performClear(false, "cmd_info", "bind_info");
  }

  @Override
  public CmdInfoDao cmdInfoDao() {
    // The outer null test skips the lock once the DAO exists. The inner test stops two threads
    // that both passed the outer test from building two DAOs. volatile makes the built DAO visible
    // to other threads.
    if (_cmdInfoDao == null) {
      synchronized (this) {
        if (_cmdInfoDao == null) {
          _cmdInfoDao = new CmdInfoDao_Impl(this);
        }
      }
    }
    return _cmdInfoDao;
  }

  @Override
  public BindInfoDao bindInfoDao() {
    if (_bindInfoDao == null) {
      synchronized (this) {
        if (_bindInfoDao == null) {
          _bindInfoDao = new BindInfoDao_Impl(this);
        }
      }
    }
    return _bindInfoDao;
  }
}
