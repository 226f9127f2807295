/*
 * Receives the Tencent SDK's UI callbacks for a StartActivityV4 and, on completion, reads an
 * access token from the JSON response.
 */
package com.tallavik.cux.activity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * {@link IUiListener} when the QQ result is available
 */
class TencentUiListener implements IUiListener {
    final StartActivityV4 activity;

    TencentUiListener(StartActivityV4 activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Object response) {

        try
        {
            // A response that is not a JSONObject throws ClassCastException, and a missing
            // "access_token" key throws JSONException; both are caught by the empty catch below.
            JSONObject jsonObject = (JSONObject)response;
            String accessToken = jsonObject.getString("access_token");

        }
        catch (Exception ex)
        {

        }
    }

    @Override
    public void onError(UiError uiError) {

    }

    @Override
    public void onCancel() {
    }
}
