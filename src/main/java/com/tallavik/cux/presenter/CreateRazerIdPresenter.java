/*
 * Saves a Razer ID and/or nickname through two loaders on the activity's support LoaderManager,
 * and leaves the screen once that is done or an ID already exists. The constructor registers both
 * loaders, and onResume restarts the existence check. onSaveId copies the view's values into
 * fields, then restarts the save loader, which onCreateLoader builds from those fields.
 * onLoadFinished advances on an OK save status or a true existence result. Advancing means
 * starting the landing-page intent, if the activity's intent carries one, and then finishing.
 */
package com.tallavik.cux.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.tallavik.cux.R;
import com.tallavik.cux.activity.CuxV2ActivityCreateRazerId;
import com.tallavik.cux.activity.base.BaseActivity;
import com.tallavik.cux.base.IntentFactory;
import com.tallavik.cux.loaders.BaseTaskLoader;
import com.tallavik.cux.loaders.CheckRazerIdExistsLoader;
import com.tallavik.cux.loaders.RazerIDNicknameLoader;
import com.tallavik.cux.model.AndroidConnectivityModel;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.view.CreateRazerIdView;

public class CreateRazerIdPresenter extends Presenter<CreateRazerIdView> implements LoaderManager.LoaderCallbacks<Object> {

    private static final String TAG = CreateRazerIdPresenter.class.getSimpleName();

    /**
     * These IDs tell onCreateLoader and onLoadFinished which of the two loaders a callback
     * concerns.
     */
    private static final int SET_ID_NICKNAME_LOADER = 7734;
    private static final int CHECK_RAZER_ID_EXISTS_LOADER = 7735;
    private BaseActivity mActivity;
    private LoaderManager mLoaderManager;
    private String mNickname;
    private String mID;
    private SynapseAuthenticationModel mCheckRazerIdExistsAuthModel;
    /**
     * Field initializers run after super(activity, view) returns, so mContext set by the
     * superclass is already available here and for mConnectivityModel below.
     */
    private SynapseAuthenticationModel mAuthModel = ModelCache.getInstance(mContext).getAuthenticationModel();

    public CreateRazerIdPresenter(BaseActivity activity, CreateRazerIdView view) {
        super(activity, view);
        mActivity = activity;
        mLoaderManager = activity.getSupportLoaderManager();
        // initLoader only registers these loaders. Later restartLoader calls discard the old
        // instance and ask onCreateLoader for a new one that sees the current field values.
        mLoaderManager.initLoader(SET_ID_NICKNAME_LOADER,null,this);
        mLoaderManager.initLoader(CHECK_RAZER_ID_EXISTS_LOADER,null,this);
    }

    private AndroidConnectivityModel mConnectivityModel = new AndroidConnectivityModel(mContext);

    @Override
    public void onResume() {
        super.onResume();
        // The auth model is copied into this field before the restart, because onCreateLoader
        // passes this field, not mAuthModel, to the existence-check loader.
        mCheckRazerIdExistsAuthModel = mAuthModel;
        mLoaderManager.restartLoader(CHECK_RAZER_ID_EXISTS_LOADER, null, this);
    }

    public void onSaveId() {
        InputMethodManager inputManager = (InputMethodManager)
                mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // If no view has focus, a null token is passed.
        inputManager.hideSoftInputFromWindow((null == mActivity.getCurrentFocus()) ? null :
                mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if (!mConnectivityModel.isNetworkConnected()) {
            mView.saveFailed(new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.NO_NETWORK,""));
        } else {
            int titleResourceId = R.string.cux_generic_label_please_wait;
            int messageResourceId;
            CuxV2ActivityCreateRazerId act = (CuxV2ActivityCreateRazerId) mActivity;
            // The progress message depends on which inputs the activity enabled: both gives the
            // ID-and-nickname text, only ID gives the ID text, and anything else gives the
            // nickname text.
            if (act.mNicknameEnabled && act.mRazerIdEnabled) {
                messageResourceId = R.string.cux_label_saving_razer_idnickname;
            } else if (act.mRazerIdEnabled) {
                messageResourceId = R.string.cux_label_saving_razer_id;
            } else {
                messageResourceId = R.string.cux_label_saving_razer_nickname;
            }
            mActivity.showProgress(titleResourceId, messageResourceId, false);
            // Only enabled inputs are re-read. A disabled one keeps its previous field value,
            // which is null if never set.
            if (act.mRazerIdEnabled) {
                mID = mView.getRazerId();
            }
            if (act.mNicknameEnabled) {
                mNickname = mView.getRazerNickname();
            }
            mLoaderManager.restartLoader(SET_ID_NICKNAME_LOADER, null, this);
        }
    }

    public void onSkipClick() {
        Log.v(TAG, "onSkipClick");
        goToNextStep();
    }

    private void goToNextStep() {
        // With no landing-page intent, the activity just finishes.
        if (IntentFactory.getLandingPageIntent(((Activity) mContext).getIntent()) != null) {
            Intent intent = IntentFactory.getLandingPageIntent(((Activity) mContext).getIntent());
            mContext.startActivity(intent);
        }
        finishActivity();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        BaseTaskLoader loader = null;
        switch (id) {
            case SET_ID_NICKNAME_LOADER:
                loader = new RazerIDNicknameLoader(mContext, mAuthModel, mID, mNickname);
                break;
            case CHECK_RAZER_ID_EXISTS_LOADER:
                loader = new CheckRazerIdExistsLoader(mContext, mCheckRazerIdExistsAuthModel);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        //Encapsulate data to check whether it is success or error.
        switch (loader.getId()) {
            case SET_ID_NICKNAME_LOADER:
                SynapseAuthenticationModel.Status saveResult = (SynapseAuthenticationModel.Status) data;
                // A non-OK status goes to the view unchanged, so it can tell its failure codes
                // apart.
                if (saveResult.code == SynapseAuthenticationModel.Code.OK) {
                    goToNextStep();
                } else {
                    mView.saveFailed(saveResult);
                }
                break;

            case CHECK_RAZER_ID_EXISTS_LOADER:
                Boolean exists = (Boolean) data;
                // The null check guards the unboxing, so a null result leaves the screen as it is.
                if (null != exists && exists) {
                    goToNextStep();
                }
                break;
        }
    }
    @Override
    public void onLoaderReset(Loader loader) {

    }
    public SynapseAuthenticationModel.Status logout() {
        return mAuthModel.logOut();
    }
}
