package com.tallavik.cux.loaders;

import android.content.Context;

import com.tallavik.cux.base.IntentFactory;
import com.tallavik.cux.model.SynapseAuthenticationModel;

/**
 * The result is true only when the user is logged in and both Razer ID and nickname count as
 * present. It is null only when there is no model.
 */
public class CheckRazerIdExistsLoader extends BaseTaskLoader<Boolean> {
    private final SynapseAuthenticationModel mAuthModel;

    public CheckRazerIdExistsLoader(Context context, SynapseAuthenticationModel authModel) {
        super(context);

        this.mAuthModel = authModel;
    }

    @Override
    public Boolean loadInBackground() {
        Boolean result = null;

        if (mAuthModel != null) {
            boolean existsRazerId = false,
                    existsRazerNickname = false;

            boolean isLoggedIn = mAuthModel.isLoggedIn();
            if (isLoggedIn) // only relevant if we are logged in (with or without razer id)
            {
                String razerIdResult = mAuthModel.getRazerId();
                String nicknameResult = mAuthModel.getNickName();

                // Razer ID counts as present when its field flag is set or a non-empty ID exists
                if ((IntentFactory.getRequestedFieldFlags() & 4) == 4
                        || (razerIdResult != null && !razerIdResult.isEmpty())) {
                    existsRazerId = true;
                }

                // nickname counts as present when its field flag is set or a non-empty nickname exists
                if ((IntentFactory.getRequestedFieldFlags() & 8) == 8
                        || (nicknameResult != null && !nicknameResult.isEmpty())) {
                    existsRazerNickname = true;
                }
            }

            // A logged-out user always yields false.
            result = (existsRazerId && existsRazerNickname);
        }

        return result;
    }

    @Override
    public void deliverResult(Boolean exists) {
        // A null result (no model) is never delivered.
        if (exists != null) {
            super.deliverResult(exists);
        }
    }
}
