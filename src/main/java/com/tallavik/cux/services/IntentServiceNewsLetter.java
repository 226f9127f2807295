/*
 * Runs the marketing-item fetch on the IntentService worker thread and publishes the result
 * through static fields that receivers read after the broadcast.
 */
package com.tallavik.cux.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.tallavik.cux.model.MarketingItem;

import java.util.ArrayList;

/**
 * Fetches the e-mail subscriptions a user may consent to into items (null when the fetch fails),
 * then broadcasts KEY_FILTER_COMPLETE.
 */
public class IntentServiceNewsLetter extends IntentService {
    public static boolean isRunning = false;
    public final static String KEY_FILTER_COMPLETE = "com.tallavik.cux.services.IntentServiceNewsLetter.KEY_FILTER_COMPLETE";
    volatile public static ArrayList<MarketingItem> items;

    public IntentServiceNewsLetter() {
        super("IntentServiceNewsLetter");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // isRunning is true only while the fetch runs.
        isRunning = true;
        try {
            items = MarketingItem.getMarketingItems(this);
        } catch (Exception e) {
            e.printStackTrace();
            items = null;
        }
        isRunning = false;
        // Sent on success and failure alike; receivers tell them apart by items being null.
        sendBroadcast(new Intent(KEY_FILTER_COMPLETE));
    }
}
