/*
 * Saves a Razer ID and/or nickname through the model and condenses the outcome into one Status.
 * The ID is set first. Known ID error messages map to specific codes with localized text and end
 * the load before the nickname is tried.
 */
package com.tallavik.cux.loaders;

import android.content.Context;

import com.tallavik.cux.R;
import com.tallavik.cux.model.SynapseAuthenticationModel;

public class RazerIDNicknameLoader extends BaseTaskLoader<SynapseAuthenticationModel.Status> {

    /**
     * Non-final because deliverResult clears them once a result has been sent.
     */
    private String mID;
    private String mNickname;

    private final SynapseAuthenticationModel mAuthModel;

    public RazerIDNicknameLoader(Context context, SynapseAuthenticationModel authModel, String ID, String Nickname) {
        super(context);

        this.mAuthModel = authModel;
        this.mID = ID;
        this.mNickname = Nickname;
    }

    @Override
    public SynapseAuthenticationModel.Status loadInBackground() {
        SynapseAuthenticationModel.Status statusSetRazerID = null;
        SynapseAuthenticationModel.Status statusSetNickname = null;
        SynapseAuthenticationModel.Status result = null;

        // When neither value is supplied, result stays null and nothing is delivered.
        if (mID != null || mNickname != null) {
            if (mID != null) {
                statusSetRazerID = mAuthModel.SetRazerId(mID);


                // The server message is matched by substring, so it must be non-null; a match
                // returns at once and the nickname is never sent.
                if (statusSetRazerID.message.contains("ID is not available")) // ID is not available
                {
                    return new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.RAZER_ID_NOT_AVAILABLE, getContext().getString(R.string.cux_v4_razerid_notavailable));
                } else if (statusSetRazerID.message.contains("between 5"))        // Razer ID length out of range
                {
                    return new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.RAZER_ID_LENGTH_ERROR, getContext().getString(R.string.cux_v4_razer_id_must_be_between));
                } else if (statusSetRazerID.message.contains("Razer ID can only contain letters")) // Razer ID can only contain letters
                {
                    return new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.INVALID_RAZERID_CHARS, getContext().getString(R.string.cux_razer_id_can_only_contain));
                }
            }

            if (mNickname != null) {
                statusSetNickname = mAuthModel.SetNickname(mNickname);
            }

            // An ID failure takes precedence over a nickname failure. For example, an ID status
            // that is not OK plus a nickname status that is not OK yields the ID status. A new OK
            // status is built only when every call that was made returned OK.
            if (statusSetRazerID != null && !statusSetRazerID.code.equals(SynapseAuthenticationModel.Code.OK)) {
                result = statusSetRazerID;
            } else if (statusSetNickname != null && !statusSetNickname.code.equals(SynapseAuthenticationModel.Code.OK)) {
                result = statusSetNickname;
            } else {
                result = new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.OK, "Saved Razer ID and/or nickname correctly");
            }
        }

        return result;
    }

    @Override
    public void deliverResult(SynapseAuthenticationModel.Status result) {
        // Delivered only when a result was produced.
        // Clearing both fields makes a later reload return null.
        if (result != null) {
            super.deliverResult(result);

            // we don't need to send these anymore
            mID = null;
            mNickname = null;
        }
    }
}
