/*
 * Callback reporting the outcome of a permission request.
 */
package tools;

import java.util.List;

public interface PermissionListener {
    void onGranted();


    void onDenied(List<String> deniedPermission);
}
