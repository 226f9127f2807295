package com.tallavik.cux.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

import com.tallavik.cux.R;

/**
 * Shown instead of sign-in when the remote configuration asks for a newer version of the app
 * than this one.
 */
public class ActivityForceUpdate extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText(R.string.cux_force_update_message);
        setContentView(message);
    }
}
