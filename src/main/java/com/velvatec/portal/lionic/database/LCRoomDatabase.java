/*
 * Declares the database at schema version 3 over the ItemApp and ItemDevice tables. Its two
 * abstract accessors hand out one data-access object per entity, each built over this database.
 */
package com.velvatec.portal.lionic.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;

import com.velvatec.portal.lionic.item.ItemApp;
import com.velvatec.portal.lionic.item.ItemDevice;

@Database(entities = {ItemApp.class, ItemDevice.class}, version = 3)
@TypeConverters({LCConverters.class})
public abstract class LCRoomDatabase extends RoomDatabase {

    public abstract ItemAppDao itemAppDao();
    public abstract ItemDeviceDao itemDeviceDao();
}
