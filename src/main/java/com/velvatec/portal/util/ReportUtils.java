/*
 * Opens a mail composer prefilled with a fixed recipient, a subject, the app version and two log
 * files served by a content provider, so the user can send logs.
 */
package com.velvatec.portal.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.velvatec.libcore.log.LogManager;

import java.util.ArrayList;

public class ReportUtils {


    public static void launchFeelSomethingWrong(Context context) {

        try {
        Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
            // Targets one specific mail app's compose activity first. If starting it throws, for
            // example because that app is absent, the catch builds a fresh intent with no target
            // class and lets the system pick a handler.
            i.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
            setIntentData(context, i);
            context.startActivity(i);
        } catch (Exception e) {
            Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
            setIntentData(context, i);
            context.startActivity(i);
        }
    }

    private static void setIntentData(Context context, Intent i) {
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{ "mobile_logs@vendor.example" });
        i.putExtra(Intent.EXTRA_SUBJECT, "I feel something wrong with my networks!");
        try {
            // Puts this package's versionName in the body. If the lookup fails, the body holds the
            // exception's stack text instead.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            i.putExtra(Intent.EXTRA_TEXT, String.format("AppVersion: %s", pInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            i.putExtra(Intent.EXTRA_TEXT, LogManager.getStackString(e));
            e.printStackTrace();
        }
        ArrayList<Uri> uriList = new ArrayList<>();
        // Attaches the two logs by content URI, so the receiving app reads them through the
        // provider rather than by file path.
        uriList.add(Uri.parse(String.format("content://%s/%s", "com.razer.wifi.provider.log", "portal-prod.log")));
        uriList.add(Uri.parse(String.format("content://%s/%s", "com.razer.wifi.provider.log", "portal-prod.1.log")));
        i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
    }
}
