/*
 * Root of every SMDS message type: holds a numeric message type fixed at construction and a
 * sensitivity flag that defaults to false. Both fields are transient, so Gson leaves them out of
 * the JSON body and the type is available only through getType().
 */
package com.velvatec.libportal.smds.message;

/**
 * SMDS base message object.
 */
public class SmdsMessage {
    /**
     * These codes are static, so they never appear in serialized output; each subclass picks one
     * in its constructor.
     */
    public static final transient int TYPE_CLOUD_MESSAGE = 0x00;
    public static final transient int TYPE_CLIENT_MESSAGE = 0x01;
    public static final transient int TYPE_DELIVERY_RECEIPT = 0x02;
    public static final transient int TYPE_LOCAL_CLIENT_MESSAGE = 0x03;
    public static final transient int TYPE_LOCAL_SERVICE_MESSAGE = 0x04;
    public static final transient int TYPE_SSMDSPAP_REQ_MESSAGE = 0x05;
    public static final transient int TYPE_SSMDSPAP_RESP_MESSAGE = 0x06;
    public static final transient int TYPE_KEEP_ALIVE_MESSAGE = 0x0F;

    protected transient boolean mIsSensitive = false;
    protected transient int mType;

    public SmdsMessage(int msgType) {
        this.mType = msgType;
    }

    public int getType() {
        return mType;
    }

    public void setSensitive(boolean enable) {
        mIsSensitive = enable;
    }

    public boolean isSensitive() {
        return mIsSensitive;
    }
}
