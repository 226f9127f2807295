/*
 * Declares Room access to the cached device table: a bulk insert that skips conflicting rows,
 * delete and update by entity, clearing the table, removal and lookup by MAC, and a full read.
 */
package com.velvatec.portal.lionic.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.velvatec.portal.lionic.item.ItemDevice;

import java.util.List;

@Dao
public interface ItemDeviceDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public void insert(List<ItemDevice> items);

    /**
     * Delete and update match rows by the entity's primary key, not by every field, and affect
     * nothing when no row has that key.
     */
    @Delete
    public void delete(ItemDevice item);

    @Update
    public void update(List<ItemDevice> items);

    @Query("DELETE FROM ItemDevice")
    public void deleteAll();

    @Query("DELETE FROM ItemDevice WHERE mac = :mac")
    public void deleteByMac(String mac);

    @Query("SELECT * FROM ItemDevice")
    public List<ItemDevice> getAll();

    /**
     * Returns null when no device has that MAC.
     */
    @Query("SELECT * FROM ItemDevice WHERE mac = :mac")
    public ItemDevice getByMac(String mac);
}
