/*
 * Maps a command to a cmd_info row keyed by cmdId and sectionId together, so one cmdId can appear
 * once in each section.
 */
package com.calledor.core.keyboard;

import androidx.room.Entity;

/**
 * A chat command of the old game's keyboard, kept per section; section -2 is the history.
 */
@Entity(tableName = "cmd_info", primaryKeys = {"cmdId", "sectionId"})
public class CmdInfo {
    public int cmdId;
    public String cmd;
    public String params;
    public String info;
    public int priority;
    public int sectionId;
}
