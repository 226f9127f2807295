/*
 * Describes one discovered device as the rest of the library sees it. That covers its identity and
 * product data, owner and request flags, and proximity tracking through PortalProximity.Listener.
 * It also delivers SmdsMessage objects and reports the outcome on an OnDeliveryListener.
 * Credential bundles a user id, a password, two private keys and a secret data key, and is passed
 * in through setCredential.
 */
package com.velvatec.libportal;

import android.bluetooth.BluetoothDevice;

import com.velvatec.libportal.smds.message.SmdsMessage;

import java.security.PrivateKey;
import java.util.UUID;

import javax.crypto.spec.SecretKeySpec;

public interface Portal {
    /**
     * Plain mutable holder: the no-argument constructor leaves every field null until the setters
     * fill them, and the getters return the stored references as they are.
     */
    class Credential {
        private UUID        userId;
        private String      password;
        private PrivateKey  papDefaultKey;  // private key
        private PrivateKey  papSessionKey;  // private key
        private SecretKeySpec dataKey;

        public void setUserId(UUID userId) {
            this.userId = userId;
        }

        public UUID getUserId() {
            return this.userId;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getPassword() {
            return this.password;
        }

        public void setPapDefaultKey(PrivateKey papDefaultKey) {
            this.papDefaultKey = papDefaultKey;
        }

        public PrivateKey getPapDefaultKey() {
            return this.papDefaultKey;
        }

        public void setPapSessionKey(PrivateKey papSessionKey) {
            this.papSessionKey = papSessionKey;
        }

        public PrivateKey getPapSessionKey() {
            return this.papSessionKey;
        }

        public void setDataKey(SecretKeySpec dataKey) {
            this.dataKey = dataKey;
        }

        public SecretKeySpec getDataKey() {
            return this.dataKey;
        }

        public Credential() {}

        public Credential(UUID userId, String password, PrivateKey papDefaultKey, PrivateKey papSessionKey, SecretKeySpec dataKey) {
            this.userId = userId;
            this.password = password;
            this.papDefaultKey = papDefaultKey;
            this.papSessionKey = papSessionKey;
            this.dataKey = dataKey;
        }
    }

    /**
     * Result callback for deliverMessage and the PortalHelper calls; onSuccess carries the
     * response text, which PortalChannelImpl parses as JSON, and onFailure carries an error
     * string.
     */
    interface OnDeliveryListener {
        void onSuccess(String result);
        void onFailure(String err);
    }

    String getName();

    void setRequested(boolean bRequest);

    boolean isRequested();

    void setCredential(Credential credential);

    BluetoothDevice getBluetoothDevice();

    int getLastRssi();

    void startProximity(PortalProximity.Listener listener);

    void cancelProximity();

    void deliverMessage(SmdsMessage message, OnDeliveryListener listener);

    void setOwnerFlag(boolean bOwner);

    boolean isOwned();

    boolean isSMDSEnabled();

    String getProductId();

    int getProductType();

    int getVendorId();

    void closeSmdsChannel();
}
