/*
 * Asks the model to resend a verification email on a loader thread.
 */
package com.tallavik.cux.loaders;

import android.content.Context;

import com.tallavik.cux.model.SynapseAuthenticationModel;

public class ResendEmailLoader extends BaseTaskLoader<SynapseAuthenticationModel.Status> {
    private static final String TAG = "SSOLoginLoader";

    private final SynapseAuthenticationModel mAuthModel;
    private final String mRegistrationKey;
    private final Context mContext;
    private String mEmail;

    public ResendEmailLoader(Context context, SynapseAuthenticationModel authModel, String registrationKey, String email) {
        super(context);
        this.mContext = context;
        this.mAuthModel = authModel;
        this.mEmail = email;
        this.mRegistrationKey = registrationKey;
    }

    @Override
    public SynapseAuthenticationModel.Status loadInBackground() {
        // A registration key takes precedence, and the email is used only when the key is null;
        // for example, with both set, the resend goes by key.
        return (mRegistrationKey != null) ? mAuthModel.ResendVerificationEmailWithRegistrationKey(mRegistrationKey) : mAuthModel.ResendVerificationEmail(mEmail);
    }

    @Override
    public void deliverResult(SynapseAuthenticationModel.Status data) {
        // Null statuses are dropped, so the caller hears nothing when the model returns null.
        if (data != null) {
            super.deliverResult(data);
        }
    }
}
