/*
 * Carries the details of a two-factor requirement, copied from a Requires2FaException, in a
 * Parcelable form so they can travel in Intents and Bundles. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order with the same types. Booleans travel
 * as ints. The type field tells phone and authenticator variants apart.
 */
package com.tallavik.android.synapsesdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallavik.android.synapsesdk.Requires2FaException;

public class RequireTFA implements Parcelable, Data {
    /**
     * Android uses this to rebuild instances from a Parcel. newArray returns an array of the
     * requested size whose slots are all null.
     */
    public static final Creator CREATOR = new Creator() {
        public RequireTFA createFromParcel(Parcel in) {
            return new RequireTFA(in);
        }

        public RequireTFA[] newArray(int size) {
            return new RequireTFA[size];
        }
    };

    /**
     * Values expected in the type field. The field is copied as-is from the exception or parcel,
     * so other values are not rejected.
     */
    public static final int TYPE_PHONE = 0;
    public static final int TYPE_AUTHENTICATOR = 1;

    private String authId;
    private String transactionId;
    private String email;
    private int remainingCodes;
    private boolean hasTFASMSBackup;
    private String phoneNumber;
    private boolean hasTFAAuthBackup;
    /**
     * Both constructors overwrite this -1 initializer, so getType returns -1 only when the
     * exception or parcel itself carries -1.
     */
    private int type = -1;
    private String phoneGeneratedId;
    private String authGenerateId;

    /**
     * The reads must mirror writeToParcel exactly: three strings, an int, a boolean-as-int, a
     * string, a boolean-as-int, an int, then two strings. Reordering either side shifts every
     * later field without raising an error.
     */
    public RequireTFA(Parcel in) {
        this.authId = in.readString();
        this.transactionId = in.readString();
        this.email = in.readString();
        this.remainingCodes = in.readInt();
        // Any positive int reads as true, while writeToParcel only ever writes 1 or 0.
        this.hasTFASMSBackup = in.readInt() > 0;
        this.phoneNumber = in.readString();
        this.hasTFAAuthBackup = in.readInt() > 0;
        this.type = in.readInt();
        this.phoneGeneratedId = in.readString();
        this.authGenerateId = in.readString();
    }

    public RequireTFA(Requires2FaException exception){
        // type is read straight from the exception's field, while every other value comes from a
        // getter.
        this.type=exception.type;
        this.authId = exception.getAuthId();
        this.email = exception.getEmail();
        this.phoneNumber = exception.getPhone();
        this.remainingCodes = exception.getRemainingCodes();
        this.hasTFASMSBackup = exception.hasBackupTFASMS();
        this.transactionId = exception.getTransactionId();
        this.hasTFAAuthBackup = exception.hasBackupTFAAUTH();
        this.phoneGeneratedId = exception.getPhoneGeneratedId();
        this.authGenerateId = exception.getAuthGenerateId();
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument i is ignored, and every field is written unconditionally.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.authId);
        parcel.writeString(this.transactionId);
        parcel.writeString(this.email);
        parcel.writeInt(this.remainingCodes);
        parcel.writeInt(this.hasTFASMSBackup ? 1 : 0);
        parcel.writeString(this.phoneNumber);
        parcel.writeInt(this.hasTFAAuthBackup ? 1 : 0);
        parcel.writeInt(this.type);
        parcel.writeString(this.phoneGeneratedId);
        parcel.writeString(this.authGenerateId);
    }

    public String getAuthId() {
        return this.authId;
    }

    public String getEmail() {
        return this.email;
    }

    public int getRemainingCodes() {
        return this.remainingCodes;
    }

    public boolean hasTFASMSBackup() {
        return this.hasTFASMSBackup;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public String getTransactionId() {
        return this.transactionId;
    }

    public boolean hasTFAAuthBackup() {
        return this.hasTFAAuthBackup;
    }

    public int getType() {
        return type;
    }

    public String getPhoneGeneratedId() {
        return phoneGeneratedId;
    }

    public String getAuthGenerateId() {
        return authGenerateId;
    }
}
