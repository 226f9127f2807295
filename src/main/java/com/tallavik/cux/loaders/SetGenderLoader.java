/*
 * Sends a new gender to the auth model off the main thread and delivers the Status it returns.
 * When the model or the gender is null, loadInBackground returns null. deliverResult drops null,
 * so the caller then receives no result.
 */
package com.tallavik.cux.loaders;

import android.content.Context;

import com.tallavik.android.synapsesdk.Gender;
import com.tallavik.cux.model.SynapseAuthenticationModel;

public class SetGenderLoader extends BaseTaskLoader<SynapseAuthenticationModel.Status> {

    private final SynapseAuthenticationModel mAuthModel;
    private Gender mNewGender;

    public SetGenderLoader(Context context, SynapseAuthenticationModel authModel, Gender newGender) {
        super(context);
        mAuthModel = authModel;
        mNewGender = newGender;
    }

    @Override
    public SynapseAuthenticationModel.Status loadInBackground() {
        SynapseAuthenticationModel.Status result = null;

        if (mAuthModel != null) {
            if (mNewGender != null) {
                // The model's Status is passed on as is; if SetGender returns null, nothing is
                // delivered.
                result = mAuthModel.SetGender(mNewGender);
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
