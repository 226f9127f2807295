/*
 * PAP request holding a raw byte payload and a UUID, both set by the constructor and typed as an
 * SSMDSPAP request.
 */
package com.velvatec.libportal.smds.message;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * SMDS PAP message.
 */
public class SsmdsPapKeyMessage extends SmdsMessage {

    @SerializedName("p")
    public byte[] Payload;

    @SerializedName("u")
    public UUID Uuid;

    public SsmdsPapKeyMessage(UUID uuid, byte[] payload) {
        super(TYPE_SSMDSPAP_REQ_MESSAGE);

        this.Uuid = uuid;
        this.Payload = payload;
    }
}
