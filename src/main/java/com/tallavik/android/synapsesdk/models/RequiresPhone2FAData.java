/*
 * Result payload for phone-based two-factor sign-in, holding the phone number, transaction id,
 * email and remaining code count, all set once by the constructor and read back through getters.
 */
package com.tallavik.android.synapsesdk.models;

public class RequiresPhone2FAData implements Data {
    private String phoneNumber;
    private String transactionId;
    private String email;
    private int remainingCodes;

    public RequiresPhone2FAData(String phoneNumber, String transactionId, String email, int remainingCodes) {
        this.phoneNumber = phoneNumber;
        this.transactionId = transactionId;
        this.email = email;
        this.remainingCodes = remainingCodes;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getEmail() {
        return email;
    }

    public int getRemainingCodes() {
        return remainingCodes;
    }
}
