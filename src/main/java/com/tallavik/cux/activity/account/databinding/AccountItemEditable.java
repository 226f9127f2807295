/*
 * An AccountItem that carries an AccountItemEditableListener, the only state it adds. Each
 * constructor passes main and sub text (resource ids or strings), and some pass subtext
 * visibility, an id and continue-button visibility, on to a matching AccountItem constructor.
 * Unlike the button item, its listener can be replaced after construction.
 */
package com.tallavik.cux.activity.account.databinding;

import android.content.Context;
import android.support.annotation.StringRes;

import com.tallavik.cux.activity.account.AccountItemEditableListener;

public class AccountItemEditable extends AccountItem {

    private AccountItemEditableListener mListener;

    public AccountItemEditable(Context context, @StringRes int mainTextResourceId, @StringRes int subTextResourceId, AccountItemEditableListener listener) {
        super(context, mainTextResourceId, subTextResourceId);
        mListener = listener;
    }

    /**
     * Using this overload always passes true for subtext visibility.
     */
    public AccountItemEditable(Context context, @StringRes int mainTextResourceId, @StringRes int subTextResourceId, int id, AccountItemEditableListener listener) {
        super(context, mainTextResourceId, subTextResourceId, true, id);
        mListener = listener;
    }

    public AccountItemEditable(Context context, @StringRes int mainTextResourceId, @StringRes int subTextResourceId, boolean subTextVisible, AccountItemEditableListener listener) {
        super(context, mainTextResourceId, subTextResourceId, subTextVisible);
        mListener = listener;
    }

    public AccountItemEditable(Context context, @StringRes int mainTextResourceId, @StringRes int subTextResourceId, boolean subTextVisible, int id, AccountItemEditableListener listener) {
        super(context, mainTextResourceId, subTextResourceId, subTextVisible, id);
        mListener = listener;
    }

    public AccountItemEditable(Context context, @StringRes int mainTextResourceId, @StringRes int subTextResourceId, boolean subTextVisible, boolean continueButtonVisible, AccountItemEditableListener listener) {
        super(context, mainTextResourceId, subTextResourceId, subTextVisible, continueButtonVisible);
        mListener = listener;
    }

    public AccountItemEditable(Context context, @StringRes int mainTextResourceId, @StringRes int subTextResourceId, boolean subTextVisible, int id, boolean continueButtonVisible, AccountItemEditableListener listener) {
        // Resource forms pass continueButtonVisible before id to AccountItem; the string form
        // below passes id first, so a new overload must match the order of the form it mirrors.
        super(context, mainTextResourceId, subTextResourceId, subTextVisible, continueButtonVisible, id);
        mListener = listener;
    }

    /**
     * Leaves subtext visibility and id to AccountItem's two-argument string constructor.
     */
    public AccountItemEditable(String mainText, String subText, AccountItemEditableListener listener) {
        super(mainText, subText);
        mListener = listener;
    }

    public AccountItemEditable(String mainText, String subText, int id, AccountItemEditableListener listener) {
        super(mainText, subText, true, id);
        mListener = listener;
    }

    public AccountItemEditable(String mainText, String subText, boolean subTextVisible, AccountItemEditableListener listener) {
        // String forms without an id pass -1; the resource forms without an id call AccountItem
        // constructors that take none.
        super(mainText, subText, subTextVisible, -1);
        mListener = listener;
    }

    public AccountItemEditable(String mainText, String subText, boolean subTextVisible, int id, AccountItemEditableListener listener) {
        super(mainText, subText, subTextVisible, id);
        mListener = listener;
    }

    public AccountItemEditable(String mainText, String subText, boolean subTextVisible, boolean continueButtonVisible, AccountItemEditableListener listener) {
        super(mainText, subText, subTextVisible, -1, continueButtonVisible);
        mListener = listener;
    }

    public AccountItemEditable(String mainText, String subText, boolean subTextVisible, int id, boolean continueButtonVisible, AccountItemEditableListener listener) {
        super(mainText, subText, subTextVisible, id, continueButtonVisible);
        mListener = listener;
    }

    public AccountItemEditableListener getListener() {
        return mListener;
    }

    /**
     * Replaces the listener; getListener then returns whatever was set last, null included.
     */
    public void setListener(AccountItemEditableListener listener) {
        this.mListener = listener;
    }
}
