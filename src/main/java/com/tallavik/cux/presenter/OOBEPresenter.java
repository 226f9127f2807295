package com.tallavik.cux.presenter;

import android.content.Context;
import android.content.Intent;

import com.tallavik.cux.view.OOBEView;

/**
 * Presenter of the first-run screens. The hosting StatefulBaseActivity forwards its life-cycle
 * states and activity results to it; a terms result goes to the presenter that signed in last.
 */
public class OOBEPresenter extends Presenter<OOBEView> {
    /**
     * When this presenter last started a sign-in, in milliseconds; 0 if never.
     */
    public long lastSigninExecute;

    public OOBEPresenter(Context context, OOBEView view) {
        super(context, view);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
