/*
 * Activity that finishes itself in onCreate, so starting it, as closeAndRemoveFromRecent does,
 * shows nothing.
 */
package com.tallavik.cux.content_provider;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class DoNothingActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
