/*
 * Merges the email/password getters with the base View, so the presenter can read both checkbox
 * states and push the password rules and the terms text with its movement method. It then reports
 * success, a failure status or no network.
 */
package com.tallavik.cux.view;

import android.text.SpannableString;
import android.text.method.MovementMethod;

import com.tallavik.cux.model.PasswordRuleModel;
import com.tallavik.cux.model.SynapseAuthenticationModel;

public interface CreateAccountView extends EmailPasswordView, View {
    boolean isTermsAndConditionsChecked();
    boolean isMarketingOptInChecked();
    void setPasswordRules(PasswordRuleModel[] rules);
    void createAccountSuccess();
    void createAccountFailed(SynapseAuthenticationModel.Status status);
    void noNetwork();
    void setTextTerms(SpannableString cs);
    void setTextTermsMovement(MovementMethod movement);
}
