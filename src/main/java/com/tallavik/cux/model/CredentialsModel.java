package com.tallavik.cux.model;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Static validation helpers only; instances hold no state.
 */
public class CredentialsModel {
    private static final int MIN_PASSWORD_LENGTH = 8;


    public CredentialsModel() {
    }

    //<editor-fold desc="Validations">
    public static boolean ValidateEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    //validate and return a new set of rules, in which the result ruleBroken is set accordingly
    public static PasswordRuleModel[] ValidatePasswordAndGetReasons(String password, PasswordRuleModel[] passwordRules) {
        PasswordRuleModel[] newPasswordRules = new PasswordRuleModel[passwordRules.length];
        if (password == null) {
            password = "";
        }
        for (int i = 0; i < passwordRules.length; i++) {
            PasswordRuleModel rule = passwordRules[i];
            newPasswordRules[i] = new PasswordRuleModel(rule.getRegex(), rule.getReason());
            newPasswordRules[i].setRuleBroken(!password.matches(rule.getRegex()));
        }
        return newPasswordRules;
    }

    //check password against the set of rules if provided; it is valid only if it matches every rule
    public static boolean ValidatePassword(String password, PasswordRuleModel[] passwordRuleModels) {
        if (password == null) {
            password = "";
        }
        if (passwordRuleModels != null) {
            for (PasswordRuleModel rule : passwordRuleModels) {
                if (!password.matches(rule.getRegex())) {
                    return false;
                }
            }
            return true;
        } else {
            //if no rule are provided, check to see if there is something present.
            return !TextUtils.isEmpty(password);
        }
    }

    /**
     * Length is counted after trim, so " abcdefg " with 7 visible characters fails the minimum of
     * 8.
     */
    public static boolean ValidatePassword(String password) {
        return password != null && password.trim().length() >= MIN_PASSWORD_LENGTH;
    }

    /**
     * Throws NullPointerException on null. Whitespace-only input counts as empty.
     */
    public static boolean ValidateRazerId(String razerId) {
        return !TextUtils.isEmpty(razerId.trim());
    }
    //</editor-fold>
}
