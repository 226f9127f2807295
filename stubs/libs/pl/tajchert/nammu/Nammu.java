/* Stand-in for the Nammu permission library; not that library. It asks Android for a runtime permission and calls
 * the caller back, granted or refused, once the activity hands the answer on through onRequestPermissionsResult. */
package pl.tajchert.nammu;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

public class Nammu {

    private static final int FIRST_REQUEST_CODE = 0x4e00;

    private static Context context;
    private static final SparseArray<PermissionCallback> pending = new SparseArray<>();
    private static int requests;

    public static void init(Context context) {
        Nammu.context = context.getApplicationContext();
    }

    public static boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static void askForPermission(Activity activity, String permission, PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.permissionGranted();
            return;
        }
        int requestCode = FIRST_REQUEST_CODE + (requests++ & 0xff);
        pending.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, new String[] {permission}, requestCode);
    }

    /** Answers the callback of the request with this code; the results of other requests are left alone. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = pending.get(requestCode);
        if (callback == null) {
            return;
        }
        pending.remove(requestCode);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.permissionGranted();
        } else {
            callback.permissionRefused();
        }
    }
}
