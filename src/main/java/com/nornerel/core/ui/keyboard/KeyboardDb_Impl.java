/*
 * Concrete keyboard database that tells the base which three tables to track and builds a
 * framework SQLite open helper whose schema handling comes from KeyboardDbSchema. It declares no
 * auto-migrations and no type converters. It hands out one lazily created DAO per kind. The DAO
 * getters use double-checked locking on this, so concurrent callers share a single instance of
 * each.
 */
package com.nornerel.core.ui.keyboard;

import database.DatabaseConfig;
import database.SchemaOpenCallback;
import database.TableTracker;

import io.sentry.android.sqlite.e_2;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import keyboarddata.BindInfoDao;
import keyboarddata.KeyboardDbSchema;
import keyboarddata.SectionDao;
import keyboarddata.CmdInfoDao;

import migrations.MigrationStep;

import sqlite.OpenHelper;

import sqliteframework.FrameworkOpenHelper;

public final class KeyboardDb_Impl extends KeyboardDb {
    public static final int DEFAULT;
    /**
     * Volatile lets the unlocked fast-path read see a DAO that another thread fully published
     * inside the lock.
     */
    private volatile SectionDao sectionDao;
    private volatile CmdInfoDao cmdInfoDao;
    private volatile BindInfoDao bindInfoDao;

    static {
        DEFAULT = 0;
    }

    @Override
    public final TableTracker createTableTracker() {
        // Tracks the three tables by name; both maps are empty, so no extra mappings are supplied.
        return new TableTracker(this,
                new HashMap<>(0),
                new HashMap<>(0),
                "sections", "cmd_info", "bind_info");
    }

    @Override
    public final OpenHelper createOpenHelper(DatabaseConfig config) {
        // Schema work is delegated to KeyboardDbSchema through this callback, which the open
        // helper receives along with the context and file name from config.
        var _openCallback = new SchemaOpenCallback(config,
                new KeyboardDbSchema(this));
        var context = config.context;
        var name = config.name;
        OpenHelper openHelper = new FrameworkOpenHelper(
                context, name, _openCallback, false, false);
        // wrap in the Sentry helper unless it is already wrapped
        return !(openHelper instanceof e_2) ? new e_2(openHelper) : openHelper;
    }

    @Override
    public final List getAutoMigrations(LinkedHashMap autoMigrationSpecs) {
        // An empty array, so the list of auto-migrations is empty.
        return Arrays.asList(new MigrationStep[0]);
    }

    @Override
    public final Set getAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    public final Map<Class<?>, List<Class<?>>> getTypeConverters() {
        var _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Each DAO maps to an empty list because none of them declares a type converter.
        _typeConvertersMap.put(SectionDao.class, Collections.emptyList());
        _typeConvertersMap.put(CmdInfoDao.class, Collections.emptyList());
        _typeConvertersMap.put(BindInfoDao.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final SectionDao getSectionDao() {
        if (sectionDao != null) {
            return sectionDao;
        } else {
            // Only a caller that saw null takes the lock, and the second null check stops two such
            // threads from both building a DAO. All three getters lock on this, so they also wait
            // on each other while initialising.
            synchronized (this) {
                if (sectionDao == null) {
                    sectionDao = new SectionDao(this);
                }
                return sectionDao;
            }
        }
    }

    @Override
    public final CmdInfoDao getCmdInfoDao() {
        if (cmdInfoDao != null) {
            return cmdInfoDao;
        } else {
            synchronized (this) {
                if (cmdInfoDao == null) {
                    cmdInfoDao = new CmdInfoDao(this);
                }
                return cmdInfoDao;
            }
        }
    }

    @Override
    public final BindInfoDao getBindInfoDao() {
        if (bindInfoDao != null) {
            return bindInfoDao;
        } else {
            synchronized (this) {
                if (bindInfoDao == null) {
                    bindInfoDao = new BindInfoDao(this);
                }
                return bindInfoDao;
            }
        }
    }
}
