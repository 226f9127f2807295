/*
 * Describes a link to a device: connect by uuidId, disconnect with a disconnect callback, and raw
 * packet send and receive bounded by getMtu(). lockChannel() returns a Channel that encrypts and
 * decrypts payloads, and it declares NoCredentialException.
 */
package com.velvatec.libportal;

import com.velvatec.libportal.beacon.NoCredentialException;

public interface Connection {
    interface Channel {
        enum Type {
            DEFAULT,
            SESSION,
        }

        Type getType();
        boolean isLogin();
        void setLogin(boolean bLogin);
        void setIv(byte[] iv);

        byte[] papEncrypt(byte[] dat);

        byte[] papDecrypt(byte[] dat);

        byte[] msgEncrypt(byte[] dat);
        byte[] msgDecrypt(byte[] dat);
    }

    boolean isConnected();

    boolean connect(int uuidId);

    boolean isInterruptRead();

    void disconnect();

    void onDisconnected();

    int getMtu();

    Channel lockChannel() throws NoCredentialException;

    boolean send(byte[] packet);

    byte[] recv();
}
