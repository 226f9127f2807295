/*
 * Starts crash reporting, makes sure a copy of the raw splash video exists in the cache directory,
 * and then launches the authentication flow with a MainActivity intent as its follow-up. The video
 * is copied only when the cached file is missing, and any exception inside the try block falls
 * back to the same authentication intent without the video URI.
 */
package com.velvatec.portal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.razer.wifi.R;
import com.tallavik.cux.base.IntentFactory;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import timber.log.Timber;

public class Splash extends AppCompatActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is set up first so that failures later in onCreate are captured.
        Fabric.with(this, new Crashlytics());

        Timber.i("[Splash] onCreate.");

        File f = new File(getCacheDir(),"splashVideo");
        try {
            // copy the splash video out of the raw resources once
            if (!f.exists()) {
                // The copy is written to a temporary file and renamed afterwards, so an
                // interrupted copy never leaves a partial file at the path that exists() checks.
                File tmp = new File(getCacheDir(), "splashVideo.tmp");
                BufferedOutputStream videoOut = new BufferedOutputStream(
                        new FileOutputStream(tmp));
                try {
                    BufferedInputStream videoIn = new BufferedInputStream(
                            getResources().openRawResource(R.raw.titan));
                    try {
                        byte[] buff = new byte[32768];
                        int l;
                        // read returns -1 at end of stream, which ends the loop; each pass writes
                        // only the l bytes actually read into the 32768-byte buffer.
                        while ((l = videoIn.read(buff)) > 0)
                            videoOut.write(buff, 0, l);
                    } finally {
                        videoIn.close();
                    }
                    videoOut.flush();
                } finally {
                    videoOut.close();
                }
                // A failed rename raises IOException, which leads to the fallback launch below.
                if (!tmp.renameTo(f)) {
                    throw new IOException("Could not move splash video into place");
                }
            }

            String fromLocal = Uri.fromFile(f).toString();

            // The only difference from the fallback call is the seventh argument: the file URI
            // string here, and null there.
            Intent intent = IntentFactory.CreateAuthIntent(this,
                    new Intent(this, MainActivity.class),
                    true,
                    1,
                    true,
                    false,
                    fromLocal,true, false);
            startActivity(intent);
        } catch (Exception e) {
            // A video that can't be copied only leaves the account screens without it.
            e.printStackTrace();
            startActivity(IntentFactory.CreateAuthIntent(this,
                    new Intent(this, MainActivity.class),
                    true,
                    1,
                    true,
                    false,
                    null,true, false));
        }
    }
}
