package stubs.router;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in plumbing, not part of the app: Robolectric's GATT client shadow, extended so that the app's writes,
 * reads, MTU request and close reach the router stand-in's GATT server through {@link RouterRadio}. Register it
 * with {@code @Config(shadows = {RoutingGattShadow.class, RoutingGattServerShadow.class})}.
 */
@Implements(BluetoothGatt.class)
public class RoutingGattShadow extends ShadowBluetoothGatt {

    @RealObject
    private BluetoothGatt gatt;

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic c) {
        RouterRadio radio = RouterRadio.current;
        if (radio != null && !radio.write(gatt, c, c.getValue(),
                c.getWriteType() != BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE)) {
            return false;
        }
        return super.writeCharacteristic(c);
    }

    @Implementation
    @Override
    protected boolean readCharacteristic(BluetoothGattCharacteristic c) {
        RouterRadio radio = RouterRadio.current;
        if (radio != null) {
            byte[] value = radio.read(gatt, c);
            if (value == null) {
                return false;
            }
            c.setValue(value);
        }
        return super.readCharacteristic(c);
    }

    @Implementation
    @Override
    protected boolean requestMtu(int mtu) {
        RouterRadio radio = RouterRadio.current;
        if (radio != null) {
            radio.mtu(gatt, mtu);
        }
        return super.requestMtu(mtu);
    }

    @Implementation
    @Override
    protected void close() {
        RouterRadio radio = RouterRadio.current;
        if (radio != null) {
            radio.closed(gatt);
        }
        super.close();
    }
}
