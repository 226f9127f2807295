/*
 * Counts the devices in the Room device table that are online, meaning their last active time in
 * seconds is within 90 seconds of now. The count is computed on a background thread and handed to
 * the callback on the main thread.
 */
package com.velvatec.portal.lionic.service;

import android.os.AsyncTask;

import com.velvatec.portal.App;
import com.velvatec.portal.lionic.database.LCRoomDatabase;
import com.velvatec.portal.lionic.item.ItemDevice;

import java.util.List;

import timber.log.Timber;

public class SyncDeviceCountAsyncTask extends AsyncTask<Void, Void, Integer> {

    // Objects
    private SyncDeviceCountAsyncTaskCallback syncDeviceCountAsyncTaskCallback;
    
    public SyncDeviceCountAsyncTask(SyncDeviceCountAsyncTaskCallback syncDeviceCountAsyncTaskCallback) {
        this.syncDeviceCountAsyncTaskCallback = syncDeviceCountAsyncTaskCallback;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        LCRoomDatabase db = App.get().getDB();
        List<ItemDevice> itemDeviceList = db.itemDeviceDao().getAll();
        long cur = System.currentTimeMillis() / 1000;
        int devNum = 0;
        for (ItemDevice itemDevice : itemDeviceList) {
            // A 90-second window: with cur = 1000, a device last active at 910 counts and one at
            // 905 does not. A last-active time later than now also counts.
            if (cur - itemDevice.getLastActive() <= 60 + 30) {
                ++devNum;
            }
        }
        Timber.tag("LIONIC_SILA").d("Result: Device online = %d", devNum);
        return devNum;
    }

    @Override
    protected void onPostExecute(Integer devNum) {
        super.onPostExecute(devNum);
        if (syncDeviceCountAsyncTaskCallback != null) {
            syncDeviceCountAsyncTaskCallback.callBack(devNum);
        }
    }
}
