/*
 * Runs an email login on a loader thread and delivers either the model's login result or the
 * exception that stopped it, so receivers must check the type of the delivered Object.
 */
package com.tallavik.cux.loaders;

import android.content.Context;
import android.provider.Settings;

import com.tallavik.android.synapsesdk.LoginIDNotVerifiedException;
import com.tallavik.android.synapsesdk.Requires2FaException;
import com.tallavik.android.synapsesdk.RequiresTOSException;
import com.tallavik.cux.model.SynapseAuthenticationModel;

import java.io.IOException;

public class LoginLoader extends BaseTaskLoader<Object> {

   private final SynapseAuthenticationModel mAuthModel;
   private final String mEmail;
   private final String mPassword;
   private String mTosReadToken;
   private String mTosFinalToken;
   private String mMachineId;

   public LoginLoader(Context context, SynapseAuthenticationModel authModel, String email, String password, String tosReadToken, String tosFinalToken) {
      super(context);

      this.mAuthModel = authModel;
      this.mEmail = email;
      this.mPassword = password;
      this.mTosReadToken = tosReadToken;
      this.mTosFinalToken = tosFinalToken;

      // The device's ANDROID_ID is passed to the login as the machine identifier.
      mMachineId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
   }

   @Override
   public Object loadInBackground() {
      Object result = null;

      // With a null email or password the result stays null and deliverResult suppresses it.
      if (mEmail != null && mPassword != null) {
         try {
            result = mAuthModel.LoginWithEmail(mEmail, mPassword, mMachineId, mTosReadToken, mTosFinalToken);
         } catch (LoginIDNotVerifiedException lidnv) {
            // Rebuilt from its registration key alone, so the delivered exception's stack trace is
            // the one created on this line.
            result = new LoginIDNotVerifiedException(lidnv.GetRegistrationKey());
         } catch (Requires2FaException | IOException | RequiresTOSException e) {
            result = e;
         } catch (Exception e) {
            result = e;
         }
      }

      return result;
   }

   @Override
   public void deliverResult(Object result) {
      if (result != null) {
         super.deliverResult(result);
      }
   }
}
