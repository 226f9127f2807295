/*
 * Callback through which editable rows report taps by position and saved results.
 */
package com.tallavik.cux.activity.account;

public interface AccountItemEditableListener<T>
{
    void onEditRequested(int position);

    void onEditSave(T result);
}
