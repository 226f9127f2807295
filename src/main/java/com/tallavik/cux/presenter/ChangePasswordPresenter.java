/*
 * Changes the account password on a background thread and reports the outcome to the
 * ChangePasswordView. save() reads both passwords and passes them to an AsyncTask. The task
 * returns the new password on success, or an exception, and onPostExecute maps that to a view
 * call. On an invalid access token it refreshes the session, or logs out and reports an
 * unauthorized error. SDK error codes and message text decide between the no-network screen, an
 * invalid-current-password state and an error message.
 */
package com.tallavik.cux.presenter;

import android.content.Context;
import android.os.AsyncTask;

import com.tallavik.android.synapsesdk.CopException;
import com.tallavik.android.synapsesdk.InvalidRefreshTokenException;
import com.tallavik.android.synapsesdk.InvalidTokenException;
import com.tallavik.android.synapsesdk.NotLoggedInException;
import com.tallavik.android.synapsesdk.ServerErrorException;
import com.tallavik.android.synapsesdk.UnauthorizedException;
import com.tallavik.android.synapsesdk.UsageException;
import com.tallavik.android.synapsesdk.WSException;
import com.tallavik.cux.R;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.view.ChangePasswordView;

import java.io.IOException;

public class ChangePasswordPresenter extends Presenter<ChangePasswordView>{

    public ChangePasswordPresenter(Context context, ChangePasswordView view) {
        super(context, view);
    }

    public void save(){
        // Both values are read on the UI thread and passed as (old, new), so strings[0] is the
        // existing password and strings[1] is the new one.
        String newPassword = mView.newPasswordValue();
        String oldPassword = mView.existingPasswordValue();
        new AsyncTask<String, String, Object>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mView.showProgress();
            }
            @Override
            protected Object doInBackground(String... strings) {

                try {
                    ModelCache.getInstance(mContext).getAuthenticationModel().setNewPassword(strings[0], strings[1]);
                } catch (InvalidTokenException e) {
                    e.printStackTrace();
                    try {
                        ModelCache.getInstance(mContext).getAuthenticationModel().refreshAndGetAccessToken();
                    } catch (NotLoggedInException | IOException e1) {
                        e1.printStackTrace();
                    } catch (InvalidRefreshTokenException e1) {
                        e1.printStackTrace();
                        ModelCache.getInstance(mContext).getAuthenticationModel().logOut();
                        return new UnauthorizedException("invalid refresh");
                    } catch (ServerErrorException e1) {
                        e1.printStackTrace();
                    }
                    // Not saved: the error is shown, and the next save goes with the refreshed session.
                    return e;


                } catch (NotLoggedInException | IOException | CopException e) {
                    e.printStackTrace();
                    return e;
                }
                // Returning the new password string is the success signal that onPostExecute
                // checks with instanceof String.
                return strings[1];
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (o instanceof String) {
                    mView.saved((String) o);
                } else if (o instanceof Exception){
                    String errorMessage;
                    if (o instanceof IOException) {
                        errorMessage = mContext.getString(R.string.cux_toast_text_error_network_disconnected);
                        mView.noNetwork();
                        return;
                    } else if (o instanceof UsageException) {
                        errorMessage = mContext.getString(R.string.cux_login_unknown_error_msg);
                    } else if (o instanceof UnauthorizedException) {
                        errorMessage = mContext.getString(R.string.cux_loginsso_invalid_token);

                        mView.unauthorized();
                        return;
                    } else if (o instanceof WSException) {
                        errorMessage = ((WSException) o).getMessage();
                        if (errorMessage != null) {
                            if (errorMessage.contains("value already exists")) {
                                errorMessage = mContext.getString(R.string.cux_v5_email_already_taken);
                            } else if (errorMessage.contains("Invalid Email")) {
                                errorMessage = mContext.getString(R.string.cux_v4_invalid_email);
                            } else {
                                errorMessage = mContext.getString(R.string.cux_v5_unable_to_update_profile);
                            }
                        } else {
                            errorMessage = mContext.getString(R.string.cux_v5_unable_to_update_profile);
                        }
                    } else if (o instanceof CopException) {
                        // The first error's code picks the outcome. 4004 marks the current
                        // password invalid and still shows an error message. 3801 shows the
                        // no-network screen. Any other code falls back to the exception message.
                        int errorCode = ((CopException) o).GetFirstError().GetErrorCode();
                        if (errorCode == 4004) {
                            errorMessage = mContext.getString(R.string.cux_v5_invalid_password);

                            mView.invalidCurrentPassword();

                        } else if (errorCode == 3801){
                            mView.noNetwork();
                            return;
                        } else {

                            String message = ((CopException) o).getMessage();
                            // A message containing "Could not connect to server" is treated as a
                            // network failure. Any other message is shown to the user verbatim.
                            if (message.contains("Could not connect to server")) {

                                mView.noNetwork();
                                return;
                            }
                            errorMessage = message;
                        }
                    } else {
                        errorMessage = mContext.getString(R.string.cux_v5_unable_to_update_profile);
                    }
                    mView.onError(errorMessage);

                } else {
                    mView.onError(mContext.getString(R.string.cux_v5_unable_to_update_profile));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, oldPassword,newPassword);
    }
}
