/*
 * Fetches terms of service for an optional scope on a worker thread and stores the result in the
 * static lastResult. Each request makes a new randomToken, a UUID with its dashes removed (32 hex
 * characters), and passes it to TosModel.getTOS. KEY_FILTER_COMPLETED is broadcast when the fetch
 * ends.
 */
package com.tallavik.cux.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tallavik.cux.model.TosModel;

import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

public class TOSGetIntentService extends IntentService {


    public TOSGetIntentService() {
        super("TOSGetIntentService");
    }

    public static volatile boolean isRunning = false;
    public final static String KEY_FILTER_COMPLETED = "com.tallavik.cux.services.TOSGetIntentService.KEY_FILTER_COMPLETED";
    volatile public static JSONObject lastResult;
   public static String lastScope;
    public static String randomToken;


    public static Intent create(Context context, String scope) {
        Intent intent = new Intent(context, TOSGetIntentService.class);
        // An empty or null scope is left off the intent, so onHandleIntent passes null.
        if (!TextUtils.isEmpty(scope)) {
            intent.putExtra("scope", scope);
        }
        return intent;
    }

    private static Random random = new Random();

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        isRunning = true;

        randomToken = UUID.randomUUID().toString();
        randomToken = randomToken.replaceAll("-", "");

        String scopeTosGetFor=null;
        if (intent.hasExtra("scope")) {
            scopeTosGetFor = intent.getStringExtra("scope");
        }


        try {
            // Cleared first, so a failed fetch leaves null rather than the previous result.
            lastResult=null;
            lastResult = TosModel.getTOS(this, randomToken, scopeTosGetFor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The broadcast goes out before isRunning is cleared, so a receiver may still see true.
        sendBroadcast(new Intent(KEY_FILTER_COMPLETED));
        isRunning = false;
    }


}
