/*
 * Refreshes the access token through the cached authentication model on a worker thread. Failures
 * are only printed, and nothing is broadcast or stored here, so a caller learns of the result only
 * through whatever the authentication model itself keeps.
 */
package com.tallavik.cux.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.tallavik.android.synapsesdk.InvalidRefreshTokenException;
import com.tallavik.android.synapsesdk.NotLoggedInException;
import com.tallavik.android.synapsesdk.ServerErrorException;
import com.tallavik.cux.model.ModelCache;

import java.io.IOException;

public class IntentServiceTokenRefresh extends IntentService {

    public IntentServiceTokenRefresh() {
        super("IntentServiceTokenRefresh");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        try {
            // The returned token is discarded; the call is made only for its side effect inside
            // the model.
            ModelCache.getInstance(this).getAuthenticationModel().refreshAndGetAccessToken();
        } catch (NotLoggedInException  e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch (InvalidRefreshTokenException e) {
            e.printStackTrace();
        }catch (ServerErrorException e) {
            e.printStackTrace();
        }
    }
}
