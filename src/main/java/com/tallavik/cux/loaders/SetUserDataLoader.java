/*
 * Sends an updated UserDataV7 to the auth model in the background and delivers the Status from
 * setUserDataSync. A null model or null user data yields null. deliverResult drops null results,
 * so the caller then receives nothing and must not wait on a callback for that case.
 */
package com.tallavik.cux.loaders;

import android.content.Context;

import com.tallavik.android.synapsesdk.UserDataV7;
import com.tallavik.cux.model.SynapseAuthenticationModel;

public class SetUserDataLoader extends BaseTaskLoader<SynapseAuthenticationModel.Status> {

    private final SynapseAuthenticationModel mAuthModel;
    private UserDataV7 mNewUserData;

    public SetUserDataLoader(Context context, SynapseAuthenticationModel authModel, UserDataV7 newUserData) {
        super(context);
        mAuthModel = authModel;
        mNewUserData = newUserData;
    }

    @Override
    public SynapseAuthenticationModel.Status loadInBackground() {
        SynapseAuthenticationModel.Status result = null;

        if (mAuthModel != null) {
            if (mNewUserData != null) {
                result = mAuthModel.setUserDataSync(mNewUserData);
            }
        }

        return result;
    }

    @Override
    public void deliverResult(SynapseAuthenticationModel.Status data) {
        if (data != null) {
            super.deliverResult(data);
        }
    }
}
