/*
 * An AccountItem used as a header: it takes only the header text, passes no subtext (id 0 or an
 * empty string) and passes false for subtext visibility.
 */
package com.tallavik.cux.activity.account.databinding;

import android.content.Context;
import android.support.annotation.StringRes;

public class AccountItemHeader extends AccountItem {

    public AccountItemHeader(Context context, @StringRes int headerResId) {
        super(context, headerResId, 0, false);
    }

    public AccountItemHeader(String headerText) {
        super(headerText, "", false);
    }
}
