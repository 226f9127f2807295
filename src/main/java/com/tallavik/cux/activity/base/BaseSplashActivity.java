/*
 * Splash base that builds a SplashPresenter in onCreate, marks the screen as logging in, and on
 * each resume asks the presenter to start the next activity unless a logout was handled during
 * that resume.
 */
package com.tallavik.cux.activity.base;

import android.os.Bundle;

import com.tallavik.cux.presenter.Presenter;
import com.tallavik.cux.presenter.SplashPresenter;
import com.tallavik.cux.view.SplashView;

public abstract class BaseSplashActivity extends BaseActivity implements SplashView {
    private SplashPresenter mPresenter;

    @Override
    protected Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new SplashPresenter(this, this);
        setLoggingIn(true);
    }

    /**
     * Cleared at the start of onResume. If onLoggedOut runs during super.onResume, this is set and
     * startNextActivity is skipped, so the two paths do not both navigate.
     */
    private boolean mDidLaunchLoginAlready;

    @Override
    protected void onLoggedOut() {
        mPresenter.onLoggedOut();
        mDidLaunchLoginAlready = true;
    }

    @Override protected void onResume() {
        mDidLaunchLoginAlready = false;
        super.onResume();

        if (!mDidLaunchLoginAlready) {
            mPresenter.startNextActivity();
        }
    }

}
