package com.tallavik.cux.utils;

import android.accounts.Account;

/**
 * In the shown code, success is always true and the written account is passed.
 */
public interface OnAccountAddedListener
{
	/**
	 * Called when an account has been added or updated by LoginUtils.
	 * @param success whether the account add attempt suceeded.
	 * @param account the account that was added if successful.
	 */
	void onAccountAdded(boolean success, Account account);
}
