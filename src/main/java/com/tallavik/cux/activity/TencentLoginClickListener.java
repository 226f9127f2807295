/*
 * Click handler that starts a QQ login through the activity's Tencent client, with scope
 * snsapi_login, reporting to the activity's uiListener.
 */
package com.tallavik.cux.activity;

import android.view.View;

/**
 * Starts QQ Login
 */
class TencentLoginClickListener implements View.OnClickListener {
    final StartActivityV4 activity;

    TencentLoginClickListener(StartActivityV4 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.mTencent.login(activity, "snsapi_login", activity.uiListener);
    }
}
