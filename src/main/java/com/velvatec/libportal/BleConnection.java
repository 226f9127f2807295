/*
 * Represents one BLE portal device and turns Android's callback-based GATT API into blocking
 * calls. Instances come from fromName or fromAdvertisement, which work out the display name,
 * product id, owner flag and SMDS flag from a device name or a raw scan record. connect, send and
 * recv each close connectLock, start one asynchronous GATT operation and wait on the lock, which
 * the inner GattCallback opens or fails when Android reports the result. The characteristics found
 * during service discovery and the SecureChannel built by setCredential are shared state that
 * send, recv and lockChannel depend on. A successful connect is therefore needed before data is
 * exchanged, and with BLE security on, setCredential must run first as well.
 */
package com.velvatec.libportal;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import com.velvatec.libcore.CryptoHelper;
import com.velvatec.libcore.Lock;
import com.velvatec.libcore.Utils;
import com.velvatec.libportal.beacon.ChipsetChecker;
import com.velvatec.libportal.beacon.ManufactureDataParser;
import com.velvatec.libportal.beacon.NoCredentialException;
import com.velvatec.libportal.smds.SmdsEngine;
import com.velvatec.libportal.smds.message.SmdsMessage;

import java.nio.charset.Charset;
import java.security.PrivateKey;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.spec.SecretKeySpec;

import timber.log.Timber;

@TargetApi(Build.VERSION_CODES.M)
public class BleConnection implements Connection, Portal {
    private final static Pattern base64Pattern = Pattern.compile("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$");

    private Context context;
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback gattCallback;

    /**
     * Filled in by onServicesDiscovered. With BLE security on, send and recv use the session pair
     * when the channel type is SESSION and the default pair otherwise.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic readCharacteristic;
    private BluetoothGattCharacteristic sessionWriteCharacteristic;
    private BluetoothGattCharacteristic sessionReadCharacteristic;

    private String name;
    /**
     * Set by onCharacteristicRead on status 133 and cleared at the start of every connect; callers
     * poll it through isInterruptRead.
     */
    private boolean interruptRead = false;
    private boolean owned = false;
    private boolean smdsEnabled = true;

    /**
     * Integer.MIN_VALUE marks that no RSSI has been recorded yet.
     */
    private int lastRssi = Integer.MIN_VALUE;
    /**
     * True only between a successful service discovery and the next disconnect or onDisconnected;
     * connect returns it as its result.
     */
    private boolean servicesReady = false;
    /**
     * Shared by connect, send and recv: each closes it, starts one GATT operation and blocks until
     * GattCallback opens it or fail-opens it.
     */
    private Lock connectLock = new Lock("BLE_LOCK");
    /**
     * Negotiated ATT MTU; 23 is the default used until onMtuChanged stores another value.
     */
    private int mtu= 23;
    /**
     * 0 skips the MTU request, 2 asks for the large MTU, and any other positive value asks for the
     * default one (see onConnectionStateChange).
     */
    private int requestedMtuLevel = 0;
    /**
     * Null until setCredential is called; lockChannel throws NoCredentialException while it is
     * null.
     */
    private SecureChannel secureChannel;
    private PortalProximity proximity;
    private Portal.Credential credential;

    /**
     * Copied from advertisement attributes 0x03 and 0x04 by applyAdvData; both stay 0 for
     * connections made by fromName.
     */
    private int productType = 0;
    private int vendorId = 0;
    private AdvData advData;
    private String productId;

    private Lock disconnectLock = new Lock("BLE_DISCONNECT_LOCK");
    {
        // Open until disconnect() closes it, so that only a disconnect it asked for counts as
        // expected.
        disconnectLock.open();
    }

    /**
     * Uses productId for the display name and product id when one is given, else the device
     * address; an owned portal keeps the name passed in instead.
     */
    private BleConnection(Context context, BluetoothDevice device, String name, boolean owned,
                          boolean smdsEnabled, String productId) {
        this.context = context;
        this.device = device;

        if (productId != null) {
            this.name = PortalIds.getPortalPrefix() + " " + productId;
            this.productId = productId;
        } else {
            // An address splits on ':' into six tokens, and tokens 4 and 5 are the last two
            // octets, e.g. AA:BB:CC:DD:EE:FF gives productId EEFF and name "Portal EEFF".
            String address = device.getAddress();
            String[] tok = address.split(":");
            this.name = PortalIds.getPortalPrefix() + " " + tok[4] + tok[5];
            this.productId = tok[4] + tok[5];
        }

        this.owned = owned;
        if (this.owned) {
            this.name = name;
        }
        this.smdsEnabled = smdsEnabled;

        this.gattCallback = new GattCallback();
        this.proximity = new BlePortalProximity(context, device.getAddress());
    }

    /**
     * Follows the same naming rules as the other constructor, but every value comes from parsed
     * advertisement data, and applyAdvData then copies the product type and vendor id.
     */
    private BleConnection(Context context, BluetoothDevice device, AdvData advData) {
        this.advData = advData;
        // Read before the naming branch, because an owned portal shows its advertised name rather
        // than the derived one.
        String name = this.advData.name;
        this.context = context;
        this.device = device;

        if (this.advData.shortId != null) {
            this.name = PortalIds.getPortalPrefix() + " " + this.advData.shortId;
            this.productId = formatProductId(this.advData);
        } else {
            String address = device.getAddress();
            String[] tok = address.split(":");
            this.name = PortalIds.getPortalPrefix() + " " + tok[4] + tok[5];
            this.productId = tok[4] + tok[5];
        }

        this.owned = this.advData.owned;
        if (this.owned) {
            this.name = name;
        }
        this.smdsEnabled = this.advData.smdsEnabled;

        this.gattCallback = new GattCallback();
        this.proximity = new BlePortalProximity(context, device.getAddress());
        applyAdvData();
    }

    /* package */
    static BleConnection fromName(Context context, BluetoothDevice device, String name_, boolean owned) {
        BleConnection conn = null;
        if (name_ != null) {
            name_ = name_.trim();
            if (name_.length() != 0) {
                if (name_.startsWith(PortalIds.getBlePrefix())) {
                    conn = new BleConnection(context, device, name_, owned, true, null);
                }
            }
        }
        return conn;
    }

    /**
     * The AdvData constructor never yields null. The result is null when parsing left no name: the
     * Portal service UUID is absent, or there is no manufacturer data, or it parses to no
     * attributes, or it lacks attribute 0x06.
     */
    public static BleConnection fromAdvertisement(Context context, BluetoothDevice device, byte[] scanRecord) {
        AdvData advData = new AdvData(scanRecord);
        if (advData != null && advData.name != null) {
            return new BleConnection(context, device, advData);
        }
        return null;
    }

    /**
     * The Long attributes are narrowed to int, so only their low 32 bits are kept.
     */
    private void applyAdvData() {
        if (advData != null && advData.getAttributes() != null) {
            Long type = advData.getAttributes().get(0x03);
            if (type != null) {
                this.setProductType((int) ((long) type));
            }
            Long vendor = advData.getAttributes().get(0x04);
            if (vendor != null) {
                this.setVendorId((int) ((long) vendor));
            }
        }
    }

    /**
     * Prefers attribute 0x102 as 12 upper-case hex digits, e.g. 0x1A2B3C gives 0000001A2B3C.
     * Otherwise it falls back to attribute 0x101 padded to four digits, e.g. 0x2A gives 002A.
     */
    private static String formatProductId(AdvData advData) {
        Long macAddr = advData.getAttributes().get(0x102);
        if (macAddr != null) {
            return String.format("%012X", macAddr);
        } else {
            return String.format("%04X", advData.getAttributes().get(0x101));
        }
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void setCredential(Credential credential) {
        this.credential = credential;
        this.secureChannel = new SecureChannel(owned ?
                Channel.Type.SESSION : Channel.Type.DEFAULT,
                credential.getPapDefaultKey(),
                credential.getPapSessionKey(),
                credential.getDataKey());
    }

    public void setLastRssi(int rssi) {
        this.lastRssi = rssi;
    }

    @Override
    public int getLastRssi() {
        return this.lastRssi;
    }

    /**
     * Leaves the existing channel type alone; lockChannel applies the new flag the next time it is
     * called.
     */
    @Override
    public void setOwnerFlag(boolean isOwner) {
        this.owned = isOwner;
    }

    @Override
    public boolean isOwned() {
        return this.owned;
    }

    @Override
    public boolean isSMDSEnabled() {
        return this.smdsEnabled;
    }

    @Override
    public void deliverMessage(SmdsMessage message, Portal.OnDeliveryListener listener) {
        SmdsEngine engine = SmdsEngine.getInstance();
        engine.send(message, listener, this, credential);
    }

    @Override
    public void closeSmdsChannel() {
        SmdsEngine engine = SmdsEngine.getInstance();
        engine.execute(new Runnable() {
            @Override
            public void run() {
                BleConnection.this.disconnect();
            }
        });
    }

    @Override
    public void disconnect() {
        Timber.d("Execute close SMDS channel command...");
        if (this.gatt != null) {
            Timber.d("GATT is not null. Start checking connected devices...");
            String address = this.device.getAddress();
            // Devices are matched by the hash of the address string; equal addresses always give
            // equal hashes.
            int addrHashCode = address.hashCode();
            BluetoothManager btManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
            List<BluetoothDevice> devices = btManager.getConnectedDevices(BluetoothGatt.GATT);
            for (BluetoothDevice bd : devices) {
                if (bd.getAddress().hashCode() == addrHashCode) {
                    Timber.d("Disconnect GATT connection...");
                    // Closing disconnectLock first makes onConnectionStateChange treat the coming
                    // STATE_DISCONNECTED as requested. It then reopens this lock instead of
                    // fail-opening connectLock and scheduling onDisconnected.
                    this.disconnectLock.close();
                    this.gatt.disconnect();
                    // Waits at most 20000 ms, and the method carries on after a timeout too.
                    this.disconnectLock.block(10000*2);
                    Timber.d("GATT disconnected");
                    break;
                }
            }

            try {
                // close is attempted even when no connected device matched, so the GATT client is
                // released in every case.
                this.gatt.close();
            } catch (Exception e) {
                Timber.e("GATT close occurs exception, e = " + e);
            }
            this.gatt = null;

            // Fixed 600 ms pause after releasing GATT; onDisconnected uses the same delay.
            Utils.sleepNoThrow(600);
        }
        this.servicesReady = false;

        if (this.secureChannel != null) {
            this.secureChannel.setLogin(false);
        }
    }

    @Override
    public void startProximity(PortalProximity.Listener listener) {
        this.proximity.startProximity(listener);
    }

    @Override
    public void cancelProximity() {
        this.proximity.cancelProximity();
    }

    @Override
    public BluetoothDevice getBluetoothDevice() {
        return this.device;
    }

    @Override
    public int getMtu() {
        // ATT header takes 3 bytes of the MTU
        return mtu - 3;
    }

    @Override
    public Channel lockChannel() throws NoCredentialException {
        if (this.secureChannel == null) {
            throw new NoCredentialException();
        }
        if (this.owned) {
            this.secureChannel.setType(Channel.Type.SESSION);
        } else {
            this.secureChannel.setType(Channel.Type.DEFAULT);
        }

        Timber.d("Channel Type: %s", secureChannel.getType());
        return secureChannel;
    }

    @Override
    public boolean isConnected() {
        return this.gatt != null;
    }

    @Override
    public boolean connect(int requestedMtuLevel) {
        boolean success = false;
        Timber.i("Connect gatt...");
        // Cleared so that a status 133 read from an earlier link is not reported on the new one.
        this.interruptRead = false;
        // Stored before connecting, because onConnectionStateChange reads it to decide whether to
        // request a larger MTU.
        this.requestedMtuLevel = requestedMtuLevel;
        // Closed before connectGatt so that even an early callback finds the lock closed and can
        // signal it.
        this.connectLock.close();
        // autoConnect is false in both branches; when Utils.aboveApi21() holds, the LE transport
        // is requested explicitly.
        if (Utils.aboveApi21()) {
            this.gatt = this.device.connectGatt(this.context, false, this.gattCallback,
                    BluetoothDevice.TRANSPORT_LE);
        } else {
            this.gatt = this.device.connectGatt(this.context, false, this.gattCallback);
        }

        if (this.connectLock.block(20000L)) {
            if (this.connectLock.isSuccess()) {
                success = this.servicesReady;
            }
        }
        return success;
    }

    @Override
    public boolean send(byte[] content) {
        boolean success = false;
        connectLock.close();
        // Without BLE security the default write characteristic is used whatever the channel type;
        // with it, secureChannel must be set.
        if (!BuildConfig.ENABLE_BLE_SECURITY) {
            this.writeCharacteristic.setValue(content);
            this.gatt.writeCharacteristic(this.writeCharacteristic);
        } else {
            if (this.secureChannel.getType() == Channel.Type.SESSION) {
                this.sessionWriteCharacteristic.setValue(content);
                this.gatt.writeCharacteristic(this.sessionWriteCharacteristic);
            } else {
                this.writeCharacteristic.setValue(content);
                this.gatt.writeCharacteristic(this.writeCharacteristic);
            }
        }

        if (this.connectLock.block(5000L)) {
            if (this.connectLock.isSuccess()) {
                success = true;
            }
        }
        return success;
    }

    @Override
    public byte[] recv() {
        byte[] content = null;
        connectLock.close();
        boolean result = false;
        if (!BuildConfig.ENABLE_BLE_SECURITY) {
            gatt.readCharacteristic(this.readCharacteristic);
            if (this.connectLock.block(5000L)) {
                if (this.connectLock.isSuccess()) {
                    result = true;
                    content = readCharacteristic.getValue();
                }
            }
        } else {
            if (this.secureChannel.getType() == Channel.Type.SESSION) {
                gatt.readCharacteristic(this.sessionReadCharacteristic);
                if (this.connectLock.block(5000L)) {
                    if (this.connectLock.isSuccess()) {
                        result = true;
                        content = sessionReadCharacteristic.getValue();
                    }
                }
            } else {
                gatt.readCharacteristic(this.readCharacteristic);
                if (this.connectLock.block(5000L)) {
                    if (this.connectLock.isSuccess()) {
                        result = true;
                        content = readCharacteristic.getValue();
                    }
                }
            }
        }

        if (!result || content == null || content.length == 0) {
            return null;
        }
        return content;
    }

    @Override
    public boolean isInterruptRead() {
        return this.interruptRead;
    }

    /**
     * Called when the GATT disconnects.
     */
    @Override
    public void onDisconnected() {
        Timber.d("BleRedwood.onDisconnected()");
        if (this.gatt != null) {
            Timber.d("Nulling GATT");
            try {
                this.gatt.close();
            } catch (Exception e) {
                Timber.e("GATT close occurs exception, e = " + e);
            }
            this.gatt = null;

            Utils.sleepNoThrow(600);
        }
        this.servicesReady = false;
        this.secureChannel.setLogin(false);
    }

    /**
     * Turns each GATT event into an open or failOpen of connectLock, or a reopen of
     * disconnectLock, which is what wakes the blocked connect, send, recv or disconnect call. The
     * four characteristic UUIDs are looked up inside the service identified by serviceUuid.
     */
    private class GattCallback extends BluetoothGattCallback {
        /**
         * 16-bit UUIDs on the Bluetooth base UUID; hasPortalUuid looks for the same 0xFFF0 value
         * in advertisements.
         */
        private final UUID serviceUuid = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
        private final UUID writeCharUuid = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
        private final UUID readCharUuid = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
        private final UUID sessionWriteCharUuid = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
        private final UUID sessionReadCharUuid = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Timber.d("onConnectionStateChange(status: %d, newState: %d)", status, newState);
            switch (newState) {
                case BluetoothProfile.STATE_DISCONNECTED:
                    Timber.i("BluetoothGatt state changed, state: disconnected(%d).", newState);
                    // A closed disconnectLock means disconnect() is waiting, so the event only
                    // releases it.
                    if (BleConnection.this.disconnectLock.isClosed()) {
                        BleConnection.this.disconnectLock.open();
                    } else {
                        // Fails a pending connect, send or recv at once instead of leaving it to
                        // run into its timeout.
                        if (connectLock.isClosed()) {
                            connectLock.failOpen();
                        }
                        SmdsEngine engine = SmdsEngine.getInstance();
                        // Cleanup goes through SmdsEngine.execute instead of running inside this
                        // callback.
                        engine.execute(new Runnable() {
                            @Override
                            public void run() {
                                BleConnection.this.onDisconnected();
                            }
                        });
                    }
                    break;
                case BluetoothProfile.STATE_CONNECTED:
                    Timber.i("BluetoothGatt state changed, state: connected(%d).", newState);
                    // A non-success status leads to gatt.disconnect, and the STATE_DISCONNECTED
                    // callback that follows fails the pending connect.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        if (Utils.aboveApi21() && requestedMtuLevel > 0) {
                            final int ATT_MTU_DEFAULT = 256;
                            final int ATT_MTU_LARGE   = 512;

                            // Example: level 2 asks for 512 and level 1 for 256; on chipsets
                            // flagged by ChipsetChecker it is always 256.
                            int targetMtu = ChipsetChecker.isMediaTekChipset() ? ATT_MTU_DEFAULT :
                                (requestedMtuLevel == 2 ? ATT_MTU_LARGE : ATT_MTU_DEFAULT);
                            // If the request cannot be started, connect fails now; otherwise
                            // onMtuChanged goes on to service discovery.
                            if (!gatt.requestMtu(targetMtu)) {
                                connectLock.failOpen();
                            }
                        } else {
                            // No MTU exchange, so the value is reset to the 23-byte default in
                            // case an earlier link raised it.
                            mtu = 23;
                            if (!gatt.discoverServices()) {
                                connectLock.failOpen();
                            }
                        }
                    } else {
                        gatt.disconnect();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            Timber.d("onMtuChanged(mtu: %d, status: %d)", mtu, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                final int ATT_MTU_MAX = ChipsetChecker.isMediaTekChipset() ? 256 : 512;
                BleConnection.this.mtu = Math.min(mtu, ATT_MTU_MAX);
            } else {
                BleConnection.this.mtu = 23;
            }

            if (!gatt.discoverServices()) {
                connectLock.failOpen();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Timber.d("onServicesDiscovered(status: %d)", status);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                connectLock.failOpen();
            } else {
                BluetoothGattService service = gatt.getService(this.serviceUuid);
                if (service == null) {
                    Timber.e("Fail to get service of %s.", this.serviceUuid);
                    connectLock.failOpen();
                } else {
                    BleConnection.this.writeCharacteristic = service.getCharacteristic(writeCharUuid);
                    BleConnection.this.readCharacteristic = service.getCharacteristic(readCharUuid);
                    BleConnection.this.sessionWriteCharacteristic = service.getCharacteristic(sessionWriteCharUuid);
                    BleConnection.this.sessionReadCharacteristic = service.getCharacteristic(sessionReadCharUuid);
                    servicesReady = true;
                    connectLock.open();
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            Timber.d("onCharacteristicRead(characteristic: %s, status: %d)", characteristic.getUuid().toString(), status);
            UUID charId = characteristic.getUuid();
            if (charId.equals(this.readCharUuid) || charId.equals(this.sessionReadCharUuid)) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    connectLock.open();
                } else if (status == 133) {
                    Timber.d("get GATT_ERROR, set mIsInterruptRead");
                    interruptRead = true;
                    connectLock.failOpen();
                } else {
                    connectLock.failOpen();
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic,
                                          int status) {
            Timber.d("onCharacteristicWrite(characteristic: %s, status: %d)", characteristic.getUuid().toString(), status);
            UUID charId = characteristic.getUuid();
            if (charId.equals(this.writeCharUuid) || charId.equals(this.sessionWriteCharUuid)) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    connectLock.open();
                } else {
                    connectLock.failOpen();
                }
            }
        }
    }

    @Override
    public void setRequested(boolean requested) {
        this.requested = requested;
    }
    private boolean requested = false;

    @Override
    public boolean isRequested() {
        return this.requested;
    }

    public void setProductType(int type) {
        this.productType = type;
    }

    @Override
    public int getProductType() {
        return this.productType;
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }

    @Override
    public int getVendorId() {
        return this.vendorId;
    }

    /**
     * Hex id taken from the advertisement, or from the last two address octets; see the
     * constructors.
     */
    @Override
    public String getProductId() {
        return productId;
    }

    /**
     * Holds the keys from the credential and chooses between them by type. PAP operations use the
     * session key for SESSION and the default key otherwise, while message encryption always uses
     * the data key and the IV last set by setIv.
     */
    private class SecureChannel implements Channel {
        private PrivateKey papDefaultKey;
        private PrivateKey papSessionKey;
        private SecretKeySpec dataKey;
        private byte[] iv;
        private Type type = Type.DEFAULT;
        /**
         * Reset to false by disconnect and onDisconnected; otherwise changed only through
         * setLogin.
         */
        private boolean loggedIn = false;

        public SecureChannel(
                Type type,
                PrivateKey papDefaultKey,
                PrivateKey papSessionKey,
                SecretKeySpec dataKey) {

            this.type = type;
            this.papDefaultKey = papDefaultKey;
            this.papSessionKey = papSessionKey;
            this.dataKey = dataKey;
        }

        public void setType(Type type) {
            this.type = type;
        }

        @Override
        public void setIv(byte[] iv) {
            this.iv = iv;
        }

        @Override
        public Type getType() {
            return this.type;
        }

        /**
         * Returns null instead of throwing when CryptoHelper fails, so callers have to check for
         * null; papDecrypt follows the same rule.
         */
        @Override
        public byte[] papEncrypt(byte[] data) {
            try {
                if (this.type == Type.SESSION) {
                    return CryptoHelper.papEncrypt(this.papSessionKey, data);
                } else {
                    return CryptoHelper.papEncrypt(this.papDefaultKey, data);
                }
            } catch (Exception e) {
                Timber.e(e, "Fail to do PAP encryption. Type=%s", this.type);
                return null;
            }
        }

        @Override
        public byte[] papDecrypt(byte[] data) {
            try {
                if (this.type == Type.SESSION) {
                    return CryptoHelper.papDecrypt(this.papSessionKey, data);
                } else {
                    return CryptoHelper.papDecrypt(this.papDefaultKey, data);
                }
            } catch (Exception e) {
                Timber.e(e, "Fail to do PAP decryption. Type=%s", this.type);
                return null;
            }
        }

        @Override
        public byte[] msgEncrypt(byte[] data) {
            if (BuildConfig.ENABLE_BLE_SECURITY) {
                try {
                    data = CryptoHelper.dataEncrypt(this.dataKey, this.iv, data);
                } catch (Exception e) {
                    Timber.e(e, "Fail to do message encryption.");
                    data = null;
                }
            }
            return data;
        }

        @Override
        public byte[] msgDecrypt(byte[] data) {
            if (BuildConfig.ENABLE_BLE_SECURITY) {
                try {
                    data = CryptoHelper.dataDecrypt(this.dataKey, this.iv, data);
                } catch (Exception e) {
                    Timber.e(e, "Fail to do message decryption.");
                    data = null;
                }
            }
            return data;
        }

        @Override
        public void setLogin(boolean success) {
            this.loggedIn = success;
        }

        @Override
        public boolean isLogin() {
            return this.loggedIn;
        }
    }

    /**
     * Parses a raw scan record into length-type-value records and, for portal advertisements,
     * reads flags, short id and local name from them. name stays null unless the record lists the
     * Portal service UUID and carries manufacturer data with a flag attribute.
     */
    private static class AdvData {
        private static final String NONE = null;

        private String name;
        private boolean owned;
        private boolean smdsEnabled;
        /**
         * Keyed by AD type in insertion order; a repeated type keeps only its last record.
         */
        private Map<Byte, byte[]> records = new LinkedHashMap<>();

        private String shortId = null;
        /**
         * Null when there is no manufacturer data record or when parsing that record returns null.
         */
        private Map<Integer, Long> attributes;

        public AdvData(byte[] content) {
            int pos = 0;

            // Each record is one length byte, one type byte, then length-1 data bytes. Example: 02
            // 01 06 03 03 F0 FF stores type 0x01 → [06] from pos 0, then type 0x03 → [F0 FF] from
            // pos 3, and stops at pos 7.
            for (int length, type; pos < content.length - 2; pos += (length + 1)) {
                length = content[pos] & 0xFF;
                type = content[pos + 1];
                // A zero length marks padding at the end of the record, and a length that runs
                // past the buffer stops parsing; both keep the records read so far.
                if (length == 0 || pos + 1 + length > content.length) {
                    break;
                }
                records.put((byte) type, Arrays.copyOfRange(content, pos + 2, pos + 1 + length));
            }

            if (!hasPortalUuid()) {
                name = NONE;
                return;
            }

            // 0xFF is the manufacturer-specific data AD type; ManufactureDataParser turns its
            // frame into a map from attribute id to value.
            if (records.containsKey((byte) 0xFF)) {
                byte[] manufacturerData = records.get((byte) 0xFF);
                attributes = ManufactureDataParser.parseFrame(manufacturerData);
                if (attributes == null || attributes.size() <=0) {
                    return;
                }
                Long flagValue = attributes.get(0x06);
                if (flagValue == null) {
                    return;
                }
                // Example: flag 0x11 gives owned = true and smdsEnabled = true; 0x10 gives an
                // unowned portal with SMDS.
                long flag = flagValue;
                owned = (1 & flag) == 1; //bit zero indicates owned/unowned
                smdsEnabled = (flag & 0x10) != 0; //bit 4 indicates smdsEnabled

                // Attribute 0x101 as at least four upper-case hex digits, e.g. 0x2A gives 002A.
                shortId = String.format("%04X", attributes.get(0x101));

                try {
                    // The complete local name (0x09) is preferred over the shortened local name
                    // (0x08).
                    if (records.containsKey((byte) 0x09)) {
                        name = new String(records.get((byte) 0x09), Charset.forName("UTF-8"));
                    } else if (records.containsKey((byte) 0x08)) {
                        name = new String(records.get((byte) 0x08), Charset.forName("UTF-8"));
                    }
                } catch (Exception e) {
                    Timber.e("[AdvData] get name fail, exception :"+ e);
                } finally {
                    // A portal advertisement that gets this far always ends with a non-null name,
                    // so fromAdvertisement accepts it even without a name record.
                    if (name == null) {
                        name = "(No Name)";
                    }
                }
            }
        }

        /**
         * Searches the complete 16-bit UUID list (0x03), or the incomplete list (0x02) only when
         * 0x03 is absent, for 0xFFF0 stored little-endian as F0 FF. Entries are checked in
         * two-byte steps, and an odd trailing byte is ignored.
         */
        private boolean hasPortalUuid() {
            if (records.containsKey((byte) 0x03)) {
                byte[] d = records.get((byte) 0x03);
                for (int i = 0; i + 1 < d.length; i += 2) {
                    if (d[i] == (byte) 0xf0 && d[i+1] == (byte) 0xff) {
                        return true;
                    }
                }
            } else if (records.containsKey((byte) 0x02)) {
                byte[] d = records.get((byte) 0x02);
                for (int i = 0; i + 1 < d.length; i += 2) {
                    if (d[i] == (byte) 0xf0 && d[i+1] == (byte) 0xff) {
                        return true;
                    }
                }
            }
            return false;
        }

        Map<Integer, Long> getAttributes() {
            return attributes;
        }
    }
}
