/*
 * Maps each bind to one bind_info row keyed by id alone, so no two binds share an id. The texts
 * are stored as a single text column.
 */
package com.calledor.core.keyboard;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A keyboard bind of the old game: its id, name and the texts it sends as a JSON array.
 */
@Entity(tableName = "bind_info")
public class BindInfo {
    @PrimaryKey
    public int id;
    public String name;
    public String textsJsonArray;
}
