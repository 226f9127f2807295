/*
 * Base activity that forwards its lifecycle events and activity results to the presenters returned
 * by getPresenters. Each lifecycle override calls sendState with a private state code, which loops
 * over the array, skips null entries and calls the matching presenter method. Create is sent
 * before super.onCreate and destroy before super.onDestroy, while start, resume, pause and stop
 * are sent after the superclass call. getPresenters is called again on every event, so subclasses
 * need their presenters ready by onCreate.
 */
package com.tallavik.cux.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.tallavik.cux.presenter.OOBELoginPresenter;
import com.tallavik.cux.presenter.OOBEPresenter;

public abstract class StatefulBaseActivity extends AppCompatActivity {

    public abstract OOBEPresenter[] getPresenters();

    @Override protected void onDestroy() {
        // Presenters hear destroy while the activity is not yet torn down by the superclass.
        sendState(STATE_ON_DESTROY);
        super.onDestroy();
    }

    /**
     * Private codes used only inside sendState to pick the presenter method.
     */
    private static final int STATE_ON_CREATE = 0;
    private static final int STATE_ON_START = 1;
    private static final int STATE_ON_RESUME = 2;
    private static final int STATE_ON_PAUSE = 3;
    private static final int STATE_ON_STOP = 4;
    private static final int STATE_ON_DESTROY = 5;


    private void sendState(int state) {
        OOBEPresenter[] presenters = getPresenters();
        // A null or empty array means there is nothing to notify.
        if (presenters == null || presenters.length == 0) {
            return;
        }

        for (OOBEPresenter thisPresenter : presenters) {
            if (thisPresenter == null) {
                continue;
            }

            switch (state) {
                case STATE_ON_CREATE: {
                    thisPresenter.onCreate();
                    break;
                }

                case STATE_ON_START: {
                    thisPresenter.onStart();
                    break;
                }

                case STATE_ON_RESUME: {
                    thisPresenter.onResume();
                    break;
                }

                case STATE_ON_PAUSE: {
                    thisPresenter.onPause();
                    break;
                }

                case STATE_ON_STOP: {
                    thisPresenter.onStop();
                    break;
                }

                case STATE_ON_DESTROY: {
                    thisPresenter.onDestroy();
                    break;
                }

                default: {
                    break;
                }
            }
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sendOnActivityResult(requestCode, resultCode, data);
    }

    private void sendOnActivityResult(int requestCode, int resultCode, Intent data) {
        OOBEPresenter[] presenters = getPresenters();
        if (presenters == null) {
            return;
        }

        OOBEPresenter lastOOBEPresetner = null;
        long maxLastUsage = 0;
        for (OOBEPresenter thisPresenter : presenters) {
            if (thisPresenter == null) {
                continue;
            }

            // For the terms-of-service request code with an array length other than 1 (null slots
            // count), the result goes only to the presenter with the largest lastSigninExecute.
            // Because >= is used, a tie goes to the later one; for example, values 5, 9 and 9 pick
            // the third. A value below 0 is never chosen, since the maximum starts at 0. Every
            // other request code goes to each non-null presenter.
            if (requestCode == OOBELoginPresenter.TOS_REQUEST_CODE  &&
                presenters.length != 1) {
                if (thisPresenter.lastSigninExecute >= maxLastUsage) {
                    maxLastUsage = thisPresenter.lastSigninExecute;
                    lastOOBEPresetner = thisPresenter;
                }
            } else {
                thisPresenter.onActivityResult(requestCode, resultCode, data);
            }
        }

        if (lastOOBEPresetner != null) {
            lastOOBEPresetner.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override protected void onPause() {
        super.onPause();
        sendState(STATE_ON_PAUSE);
    }

    @Override protected void onStart() {
        super.onStart();
        sendState(STATE_ON_START);
    }

    @Override protected void onResume() {
        super.onResume();
        sendState(STATE_ON_RESUME);
    }

    @Override protected void onStop() {
        super.onStop();
        sendState(STATE_ON_STOP);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Presenters get onCreate before the superclass creation runs, so getPresenters must
        // already work at this point.
        sendState(STATE_ON_CREATE);
        super.onCreate(savedInstanceState);
    }

}
