/*
 * Uploads a profile bitmap through the auth model in the background and delivers the resulting
 * Status. If the upload throws InvalidTokenException, the loader refreshes the access token but
 * does not retry. The result stays null, so nothing is delivered. An invalid refresh token is the
 * only refresh failure that produces a result: the model is logged out and an
 * INVALID_REFRESH_TOKEN status is returned.
 */
package com.tallavik.cux.loaders;

import android.content.Context;
import android.graphics.Bitmap;

import com.tallavik.android.synapsesdk.InvalidRefreshTokenException;
import com.tallavik.android.synapsesdk.InvalidTokenException;
import com.tallavik.android.synapsesdk.NotLoggedInException;
import com.tallavik.android.synapsesdk.ServerErrorException;
import com.tallavik.cux.model.SynapseAuthenticationModel;

import java.io.IOException;

public class SetProfilePictureLoader extends BaseTaskLoader<SynapseAuthenticationModel.Status> {

    private final SynapseAuthenticationModel mAuthModel;
    private Bitmap mPicture;

    public SetProfilePictureLoader(Context context, SynapseAuthenticationModel authModel, Bitmap picture) {
        super(context);
        mAuthModel = authModel;
        mPicture = picture;
    }

    @Override
    public SynapseAuthenticationModel.Status loadInBackground() {
        SynapseAuthenticationModel.Status result = null;

        if (mAuthModel != null) {
            if (mPicture != null) {
                try {
                    result = mAuthModel.setProfilePictureSync(mPicture);
                }
                catch (InvalidTokenException e) {
                    e.printStackTrace();
                    try {
                        // Refreshes the token for a later attempt. NotLoggedIn, IO and server
                        // errors from the refresh are only printed.
                        mAuthModel.refreshAndGetAccessToken();
                    } catch (NotLoggedInException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    } catch (InvalidRefreshTokenException e1) {
                        e1.printStackTrace();
                        // Logs out before returning, so the caller's INVALID_REFRESH_TOKEN status
                        // arrives with the session already cleared.
                        mAuthModel.logOut();
                        return new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.INVALID_REFRESH_TOKEN, e1.getMessage());
                    } catch (ServerErrorException e1) {
                        e1.printStackTrace();
                    }
                }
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
