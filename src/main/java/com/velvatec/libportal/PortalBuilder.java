/*
 * Fluent builder for a Portal: each setter returns the builder for chaining, and newInstance
 * supplies PortalBuilderImpl, whose build() creates the connection from the values that were set.
 */
package com.velvatec.libportal;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

public abstract class PortalBuilder {
    public static PortalBuilder newInstance(Context context) {
        return new PortalBuilderImpl(context);
    }

    public abstract PortalBuilder setBluetoothDevice(BluetoothDevice device);

    public abstract PortalBuilder setLocalName(String localName);

    public abstract PortalBuilder setIsOwned(boolean isOwned);

    public abstract PortalBuilder setProductType(int productType);

    public abstract PortalBuilder setVendorId(int vendorId);

    public abstract Portal build();
}
