package com.velvatec.portal.lionic.view;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Host of the traffic-management fragments with its own action bar. In this app the fragments are
 * hosted by MainActivity, so BaseFragment only sets the title when its host is this class.
 */
public class LionicMainActivity extends AppCompatActivity {

    public void setToolbarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }
}
