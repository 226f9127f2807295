/*
 * Pairs a regex with a string resource id explaining it. It also holds an observable ruleBroken
 * flag, false at first, that data-bound views follow as CredentialsModel's validation sets it.
 */
package com.tallavik.cux.model;

import android.databinding.ObservableField;
import android.support.annotation.StringRes;

public class PasswordRuleModel {
    private String mRegex;
    public ObservableField<Boolean> ruleBroken = new ObservableField<>(false);
    @StringRes
    private int mReasonRes;

    public PasswordRuleModel(String regex, @StringRes int reason) {
        mRegex = regex;
        mReasonRes = reason;
    }

    public String getRegex() {
        return mRegex;
    }

    public int getReason() {
        return mReasonRes;
    }

    public void setRuleBroken(boolean ruleBroken) {
        this.ruleBroken.set(ruleBroken);
    }
}
