/*
 * Logs an API failure under the shared tag and reacts by result code. 401 and 403 delete the
 * stored credential. ERROR_RAZER_TOKEN relaunches Splash as a new task and closes the current
 * activity stack. Any other code is only logged.
 */
package com.velvatec.portal.lionic.util;

import android.app.Activity;
import android.content.Intent;

import com.velvatec.portal.Splash;
import com.velvatec.portal.lionic.api.APIResult;

import timber.log.Timber;

public class ErrorHandle {

    public static final int ERROR_RAZER_TOKEN = 21001;

    public static void handle(Activity activity, APIResult apiResult, String errString, String className) {
        Timber.tag(Constants.TAG_LIONIC).e("%s : %s", className, apiResult.toString());
        switch (apiResult.getResCode()) {
            case 401:
            case 403:
                Credential.clearCredential(activity);
                break;

            case ERROR_RAZER_TOKEN:
                // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK;
                // finishAffinity then closes the remaining activities of this task.
                Intent intent = new Intent(activity, Splash.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.getApplicationContext().startActivity(intent);
                try {
                    activity.finish();
                    activity.finishAffinity();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    public static void handle(Activity activity, String errMsg, String className) {
        Timber.tag(Constants.TAG_LIONIC).e("%s : %s", className, errMsg);
    }
}
