/*
 * Sends a new birth date to the auth model off the main thread and delivers the Status it returns.
 * A null model or a null date makes loadInBackground return null. deliverResult drops null, so in
 * those cases the caller receives no result at all.
 */
package com.tallavik.cux.loaders;

import android.content.Context;

import com.tallavik.cux.model.SynapseAuthenticationModel;

import java.util.Date;

public class SetBirthDateLoader extends BaseTaskLoader<SynapseAuthenticationModel.Status> {

    private final SynapseAuthenticationModel mAuthModel;
    private Date mNewDate;

    public SetBirthDateLoader(Context context, SynapseAuthenticationModel authModel, Date newDate) {
        super(context);
        mAuthModel = authModel;
        mNewDate = newDate;
    }

    @Override
    public SynapseAuthenticationModel.Status loadInBackground() {
        SynapseAuthenticationModel.Status result = null;

        if (mAuthModel != null) {
            if (mNewDate != null) {
                // The model's Status is passed through unchanged; a null from SetBirthDate is
                // likewise never delivered.
                result = mAuthModel.SetBirthDate(mNewDate);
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
