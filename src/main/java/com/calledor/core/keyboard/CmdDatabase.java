/*
 * Opens one Room database per server, in a file named after the server id: server 3 uses cmd_3.db.
 * GetBindList and ClearBinds each open the file, make one DAO call and close it in finally, so the
 * file is closed even when the call throws.
 */
package com.calledor.core.keyboard;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.util.List;

/**
 * The old game's keyboard database: its commands and binds. Each server has its own file, since the
 * DAOs take no server id.
 */
@Database(entities = {CmdInfo.class, BindInfo.class}, version = 1, exportSchema = false)
public abstract class CmdDatabase extends RoomDatabase {
    public abstract CmdInfoDao cmdInfoDao();

    public abstract BindInfoDao bindInfoDao();

    /** Opens the database of one server; callers close it. Channel calls run on the main thread. */
    public static CmdDatabase open(Context context, int serverId) {
        // allowMainThreadQueries lets DAO calls run on whatever thread calls them, where Room
        // would otherwise refuse the main thread.
        return Room.databaseBuilder(context, CmdDatabase.class, "cmd_" + serverId + ".db")
                .allowMainThreadQueries()
                .build();
    }

    public static List<BindInfo> GetBindList(Context context, int serverId) {
        CmdDatabase db = open(context, serverId);
        try {
            return db.bindInfoDao().getBinds();
        } finally {
            db.close();
        }
    }

    public static void ClearBinds(Context context, int serverId) {
        CmdDatabase db = open(context, serverId);
        try {
            db.bindInfoDao().clearBinds();
        } finally {
            db.close();
        }
    }
}
