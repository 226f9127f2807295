package stubs.router;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattServer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGattServer;

/**
 * Stand-in plumbing, not part of the app: Robolectric's GATT server shadow, extended so that a router stand-in's
 * response to a read goes back to the app's GATT client through {@link RouterRadio}.
 */
@Implements(BluetoothGattServer.class)
public class RoutingGattServerShadow extends ShadowBluetoothGattServer {

    @Implementation
    @Override
    protected boolean sendResponse(BluetoothDevice device, int requestId, int status, int offset, byte[] value) {
        RouterRadio radio = RouterRadio.current;
        if (radio != null) {
            radio.responded(requestId, value);
        }
        return true;
    }
}
