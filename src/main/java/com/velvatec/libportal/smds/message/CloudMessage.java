package com.velvatec.libportal.smds.message;

import com.google.gson.annotations.SerializedName;

/**
 * SMDS cloud message base class.
 */
public class CloudMessage<TData> extends SmdsMessage {

    /**
     * Encrypted data message.
     */
    @SerializedName("ed")
    public String EncryptedData;

    /**
     * Security header message.
     */
    @SerializedName("eh")
    public String SecurityHeader;

    /**
     * SMDS message data.
     */
    @SerializedName("d")
    public TData MessageData;

    /**
     * SMDS protocol version.
     */
    @SerializedName("p")
    public String Protocol;

    /**
     * Cloud messages always carry type TYPE_CLOUD_MESSAGE. The type lives in a transient base
     * field, so it is never written with these fields.
     */
    public CloudMessage() {
        super(TYPE_CLOUD_MESSAGE);
    }

}
