/*
 * PAP request pairing a UUID with Credentials, which hold a key string and byte data; it uses the
 * same request type code as SsmdsPapKeyMessage.
 */
package com.velvatec.libportal.smds.message;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * SMDS PAP message.
 */
public class SsmdsPapMessage extends SmdsMessage {

    public SsmdsPapMessage() {
        super(TYPE_SSMDSPAP_REQ_MESSAGE);
    }

    public Credentials Credentials;

    public UUID Uuid;

    /**
     * Key and encrypted key data.
     */
    public static class Credentials {
        /**
         * Key.
         */
        @SerializedName("k")
        public String Key;

        /**
         * Encrypted data stream.
         */
        @SerializedName("m")
        public byte[] Data;

        public Credentials(String key, byte[] data) {
            this.Key = key;
            this.Data = data;
        }
    }
}
