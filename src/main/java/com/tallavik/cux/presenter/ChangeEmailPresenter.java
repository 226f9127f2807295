/*
 * Runs email removal and email change off the UI thread and routes each outcome to the
 * ChangeEmailView. Both methods read the email on the UI thread and pass it to an AsyncTask on the
 * thread pool. The background step returns either a success value or the caught exception as a
 * plain Object. onPostExecute then branches on its type. On UnauthorizedException the background
 * step tries a token refresh, or logs out, before returning the error. Successful calls update the
 * shared static Constants.cachedAccountData with fresh user data.
 */
package com.tallavik.cux.presenter;

import android.content.Context;
import android.os.AsyncTask;

import com.tallavik.android.synapsesdk.InvalidRefreshTokenException;
import com.tallavik.android.synapsesdk.NotLoggedInException;
import com.tallavik.android.synapsesdk.ServerErrorException;
import com.tallavik.android.synapsesdk.UnauthorizedException;
import com.tallavik.android.synapsesdk.UsageException;
import com.tallavik.android.synapsesdk.UserDataV7;
import com.tallavik.android.synapsesdk.WSException;
import com.tallavik.cux.R;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.utils.Constants;
import com.tallavik.cux.view.ChangeEmailView;

import java.io.IOException;

public class ChangeEmailPresenter extends Presenter<ChangeEmailView>{


    public ChangeEmailPresenter(Context context, ChangeEmailView view) {
        super(context, view);

    }
    /**
     * The email is read here, before the task starts, and arrives in doInBackground as strings[0].
     * Success is signalled by returning the freshly fetched UserDataV7.
     */
    public void remove(){

        String email = mView.emailValue();

        new AsyncTask<String, String, Object>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
            @Override


            protected Object doInBackground(String... strings) {
                // The result is typed as Object so one value can carry either the success value or
                // the Exception back to the UI thread. A null result reaches the final
                // generic-error branch.
                Object result = null;

                try {
                    ModelCache.getInstance(mContext).getAuthenticationModel().removeEmail(strings[0]);
                    result = ModelCache.getInstance(mContext).getAuthenticationModel().getUserDataV7();
                } catch (Exception e) {
                    // The exception stays the result even after a refresh attempt. The user still
                    // sees an error, and the refreshed token only helps the next call.
                    result = e;

                    if (result instanceof UnauthorizedException) {
                        // Refresh the access token
                        try {
                            ModelCache.getInstance(mContext).getAuthenticationModel().refreshAndGetAccessToken();
                        } catch (NotLoggedInException | IOException e1) {
                            e1.printStackTrace();
                        } catch (InvalidRefreshTokenException e1) {
                            e1.printStackTrace();
                            // An invalid refresh token means the session cannot be recovered, so
                            // the user is logged out. The other refresh failures are only printed.
                            ModelCache.getInstance(mContext).getAuthenticationModel().logOut();
                        } catch (ServerErrorException e1) {
                            e1.printStackTrace();
                        }

                    }

                }
                return result;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // The checks run top to bottom, so an object that matches several types takes the
                // first branch that matches.
                if (o instanceof UserDataV7) {

                    // This static cache is shared beyond this presenter and is written here on the
                    // UI thread.
                    Constants.cachedAccountData = (UserDataV7) o;

                    mView.removed();
                } else if (o instanceof Exception){
                    String errorMessage;
                    if (o instanceof IOException) {
                        mView.hideProgress();
                        // A network failure shows the no-network view and returns early, so
                        // onError is not called.
                        mView.noNetwork();
                        return;
                    } else if (o instanceof UsageException) {
                        errorMessage = mContext.getString(R.string.cux_login_unknown_error_msg);
                    } else if (o instanceof UnauthorizedException) {
                        errorMessage = mContext.getString(R.string.cux_loginsso_invalid_token);
                        // In remove(), an unauthorized error is handed to the view through
                        // unauthorized() and returns before onError. The message set just above is
                        // not shown.
                        mView.unauthorized();
                        return;
                    } else if (o instanceof WSException) {
                        // The server message is matched by case-sensitive substring. For example,
                        // "Account Already exists" maps to the email-taken string, "Invalid Email"
                        // maps to the invalid-email string, and any other text or a null message
                        // maps to the generic update failure.
                        errorMessage = ((WSException) o).getMessage();
                        if (errorMessage != null) {
                            if (errorMessage.contains("value already exists") || errorMessage.contains("Account Already exists")) {
                                errorMessage = mContext.getString(R.string.cux_v5_email_already_taken);
                            } else if (errorMessage.contains("Invalid Email")) {
                                errorMessage = mContext.getString(R.string.cux_v4_invalid_email);
                            } else {
                                errorMessage = mContext.getString(R.string.cux_v5_unable_to_update_profile);
                            }
                        } else {
                            errorMessage = mContext.getString(R.string.cux_v5_unable_to_update_profile);
                        }
                    } else {
                        errorMessage = mContext.getString(R.string.cux_v5_unable_to_update_profile);
                    }
                    mView.onError(errorMessage);

                } else {
                    mView.onError(mContext.getString(R.string.cux_v5_unable_to_update_profile));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, email);
    }

    /**
     * Unlike remove(), this shows progress first. On success it returns the submitted email string
     * itself, so a String result means success.
     */
    public void save(){

        String email = mView.emailValue();

        new AsyncTask<String, String, Object>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mView.showProgress();
            }
            @Override


            protected Object doInBackground(String... strings) {
                Object result = null;

                try {
                    ModelCache.getInstance(mContext).getAuthenticationModel().changeEmail(strings[0]);
                    // If fetching user data throws after changeEmail returned, the exception
                    // replaces the result and the view gets an error path.
                    Constants.cachedAccountData = ModelCache.getInstance(mContext).getAuthenticationModel().getUserDataV7();
                    result = strings[0];
                } catch (Exception e) {
                    result = e;

                    if (result instanceof UnauthorizedException) {
                        // Refresh the access token
                        try {
                            ModelCache.getInstance(mContext).getAuthenticationModel().refreshAndGetAccessToken();
                        } catch (NotLoggedInException | IOException e1) {
                            e1.printStackTrace();
                        } catch (InvalidRefreshTokenException e1) {
                            e1.printStackTrace();
                            ModelCache.getInstance(mContext).getAuthenticationModel().logOut();
                        } catch (ServerErrorException e1) {
                            e1.printStackTrace();
                        }

                    }

                }
                return result;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // The String is the email passed in as strings[0], and it is handed to the view as
                // the saved value.
                if (o instanceof String) {
                    mView.saved((String) o);
                } else if (o instanceof Exception){
                    String errorMessage;
                    if (o instanceof IOException) {
                        errorMessage = mContext.getString(R.string.cux_toast_text_error_network_disconnected);
                        mView.hideProgress();
                        mView.noNetwork();
                        return;
                    } else if (o instanceof UsageException) {
                        errorMessage = mContext.getString(R.string.cux_login_unknown_error_msg);
                    } else if (o instanceof UnauthorizedException) {
                        // Here an unauthorized error falls through to onError with the
                        // invalid-token text, instead of calling unauthorized() as remove() does.
                        errorMessage = mContext.getString(R.string.cux_loginsso_invalid_token);
                    } else if (o instanceof WSException) {
                        errorMessage = ((WSException) o).getMessage();
                        if (errorMessage != null) {
                            if (errorMessage.contains("value already exists") || errorMessage.contains("Account Already exists")) {
                                errorMessage = mContext.getString(R.string.cux_v5_email_already_taken);
                            } else if (errorMessage.contains("Invalid Email")) {
                                errorMessage = mContext.getString(R.string.cux_v4_invalid_email);
                            } else {
                                errorMessage = mContext.getString(R.string.cux_v5_unable_to_update_profile);
                            }
                        } else {
                            errorMessage = mContext.getString(R.string.cux_v5_unable_to_update_profile);
                        }
                    } else {
                        errorMessage = mContext.getString(R.string.cux_v5_unable_to_update_profile);
                    }
                    mView.onError(errorMessage);

                } else {
                    mView.onError(mContext.getString(R.string.cux_v5_unable_to_update_profile));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, email);
    }
}
