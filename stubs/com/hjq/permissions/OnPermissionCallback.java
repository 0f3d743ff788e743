// Stand-in for XXPermissions (com.hjq.permissions), which no registry serves: the answer to a
// runtime permission request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** Some or all of the permissions are granted; all: every requested one is. */
    void onGranted(List<String> permissions, boolean all);

    /** These permissions were refused; never: refused for good (ask again only via settings). */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
