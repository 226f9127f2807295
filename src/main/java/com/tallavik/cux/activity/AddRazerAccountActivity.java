/*
 * Refuses to add an account: launching it shows a short toast with the disabled message and
 * finishes immediately, so no screen stays open.
 */
package com.tallavik.cux.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.tallavik.cux.R;
import com.tallavik.cux.custom.RazerToast;

public class AddRazerAccountActivity extends Activity {
    private static final String TAG = AddRazerAccountActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new RazerToast(this, getString(R.string.cux_sso_add_account_disabled), Toast.LENGTH_SHORT).show();
        finish();
    }
}
