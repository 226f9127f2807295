/*
 * Declares the Room queries for the cached app table: a bulk insert that keeps existing rows,
 * clearing the table, a full read, a lookup by id, and a QoS query that excludes a set of category
 * ids.
 */
package com.velvatec.portal.lionic.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.velvatec.portal.lionic.item.ItemApp;

import java.util.List;

@Dao
public interface ItemAppDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public void insert(List<ItemApp> items);

    @Query("DELETE FROM ItemApp")
    public void deleteAll();

    @Query("SELECT * FROM ItemApp")
    public List<ItemApp> getAll();

    @Query("SELECT * FROM ItemApp WHERE app_id = :appId")
    public ItemApp getById(int appId);

    /**
     * An empty filter yields "NOT IN ()", which SQLite treats as true, so every app with that QoS
     * is returned.
     */
    @Query("SELECT * FROM ItemApp WHERE qos = :qos AND category_id NOT IN (:filter)")
    public List<ItemApp> getByQos(int qos, int[] filter);
}
