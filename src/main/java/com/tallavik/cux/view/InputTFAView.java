/*
 * Contract for showing progress and reporting auth success, errors, a new transaction id, a new
 * auth id or an invalid pair.
 */
package com.tallavik.cux.view;

import com.tallavik.android.synapsesdk.models.AuthData;

public interface InputTFAView {
    void showProgress();
    void hideProgress();
    void success(AuthData authData);
    void error(String message);
    void setNewTransactionId(String challengeId);
    void setNewAuthId(String linkKey);
    void invalidTransactionIDOrAuthid();
}
