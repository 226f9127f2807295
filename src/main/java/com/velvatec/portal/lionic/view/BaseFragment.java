/*
 * Base for pages that reload their data whenever they return to the screen. onAttach stores the
 * context and the host's fragment manager, and onResume calls syncViewData. That method runs a
 * background SyncDataAsyncTask when the saved last-update time is at least a minute old and calls
 * the subclass's updateView only if the sync succeeds; otherwise it calls updateView at once.
 * Helpers set the toolbar title when LionicMainActivity hosts the page, and show or hide a waiting
 * dialog.
 */
package com.velvatec.portal.lionic.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;

import com.velvatec.portal.lionic.api.APIResult;
import com.velvatec.portal.lionic.service.SyncDataAsyncTask;
import com.velvatec.portal.lionic.service.SyncDataAsyncTaskCallback;
import com.velvatec.portal.lionic.util.SharedPrefMgr;
import com.velvatec.portal.util.DialogUtils;
import com.velvatec.portal.view.PageBase;
import com.razer.wifi.R;

import timber.log.Timber;

public abstract class BaseFragment extends PageBase{

    protected Context context;
    protected FragmentManager fragmentManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        fragmentManager = getActivity().getSupportFragmentManager();
    }

    @Override
    public void onResume() {
        super.onResume();
        syncViewData();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    protected void syncViewData() {
        // The saved time defaults to 0 when absent, so the first run always syncs. For example,
        // saved 100000 and now 159999 gives 59999 ms, under 60000, so updateView runs without a
        // sync.
        if ((System.currentTimeMillis() - SharedPrefMgr.loadSharedPref(context, "SpfsLastUpdateTime", 0L, "SpfsCategory")) >= 1000 * 60) {
            new SyncDataAsyncTask(mActivity, new SyncDataAsyncTaskCallback() {
                @Override
                public void callBack(APIResult apiResult) {
                    // A failed sync redraws nothing, so the page keeps whatever it showed before.
                    if (apiResult.isSuccess())
                        updateView();
                }
            }, true, false).execute();
        } else {
            updateView();
        }
    }

    protected abstract void updateView();

    @Override
    public boolean onBackPressed() {
        return false;
    }

    protected void setToolbarTitle(String title) {
        Activity activity = getActivity();
        // Only LionicMainActivity exposes setToolbarTitle; any other host, or no host at all, just
        // logs an error.
        if (activity == null || !(activity instanceof LionicMainActivity)) {
            Timber.tag("LIONIC_SILA").e("Not support: Toolbar feature");
            return;
        }
        ActionBar actionBar = ((LionicMainActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
            ((LionicMainActivity) activity).setToolbarTitle(title);
        } else {
            Timber.tag("LIONIC_SILA").e("Not support: Toolbar feature");
        }
    }

    protected void showProgressDialog(boolean isUpdateMode) {
        // Update mode shows the "saving" text; the other overload is called without a message
        // string.
        if (isUpdateMode)
            DialogUtils.showWaiting(getActivity(), getString(R.string.gen_saving), false);
        else
            DialogUtils.showWaiting(getActivity(), false);
    }

    protected void hideProgressDialog() {
        DialogUtils.dismiss();
    }
}
