/*
 * An AccountItemEditable with a body text and an id, built from a string resource or a plain
 * string. Every constructor passes an empty second text: 0 as a resource id or "" as a string. It
 * also passes false for the superclass flag that follows, except where the shorter String form
 * omits it, and null as the listener when none is given.
 */
package com.tallavik.cux.activity.account.databinding;

import android.content.Context;
import android.support.annotation.StringRes;

import com.tallavik.cux.activity.account.AccountItemEditableListener;

public class AccountItemLong extends AccountItemEditable {

	public AccountItemLong (Context context, @StringRes int bodyTextResId, int id)
	{
		super (context, bodyTextResId, 0, false, id, null);
	}

	public AccountItemLong (String bodyText, int id)
	{
		super (bodyText, "", id, null);
	}
    
    public AccountItemLong (String bodyText, int id, AccountItemEditableListener listener)
    {
		super (bodyText, "", id, listener);
	}
    
	public AccountItemLong (Context context, @StringRes int bodyTextResId, int id, boolean continueVisibile)
	{
		// This is the same as the four-argument context form, but it also forwards
		// continueVisibile to the superclass.
		super (context, bodyTextResId, 0, false, id, continueVisibile, null);
	}
	
    public AccountItemLong (Context context, @StringRes int bodyTextResId, int id, boolean continueVisibile, AccountItemEditableListener listener)
    {
		super (context, bodyTextResId, 0, false, id, continueVisibile, listener);
	}

	public AccountItemLong (String bodyText, int id, boolean continueVisibile, AccountItemEditableListener listener)
	{
		super (bodyText, "", false, id, continueVisibile, listener);
	}
}
