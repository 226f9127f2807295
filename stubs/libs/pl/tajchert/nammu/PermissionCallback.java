/* Stand-in for the Nammu permission library; not that library. */
package pl.tajchert.nammu;

public interface PermissionCallback {

    void permissionGranted();

    void permissionRefused();
}
