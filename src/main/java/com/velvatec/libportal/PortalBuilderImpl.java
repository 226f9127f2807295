/*
 * Collects the device, local name, ownership and product data. build() passes the first three to
 * BleConnection.fromName, then applies product type and vendor id to the result.
 */
package com.velvatec.libportal;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

class PortalBuilderImpl extends PortalBuilder {
    private Context context;
    private BluetoothDevice device;
    private String localName;
    /**
     * Boxed, so it stays null when setIsOwned is never called, and that null goes to fromName as
     * it is.
     */
    private Boolean owned;
    /**
     * Product type and vendor id are 0 unless their setters are called.
     */
    private int productType = 0;
    private int vendorId = 0;

    public PortalBuilderImpl(Context context) {
        this.context = context;
    }

    @Override
    public Portal build() {
        BleConnection conn = BleConnection.fromName(context, device, localName, owned);
        conn.setProductType(productType);
        conn.setVendorId(vendorId);
        return conn;
    }

    @Override
    public PortalBuilder setBluetoothDevice(BluetoothDevice device) {
        this.device = device;
        return this;
    }

    @Override
    public PortalBuilder setLocalName(String localName) {
        this.localName = localName;
        return this;
    }

    @Override
    public PortalBuilder setIsOwned(boolean isOwned) {
        this.owned = isOwned;
        return this;
    }

    @Override
    public PortalBuilder setProductType(int productType) {
        this.productType = productType;
        return this;
    }

    @Override
    public PortalBuilder setVendorId(int vendorId) {
        this.vendorId = vendorId;
        return this;
    }
}
