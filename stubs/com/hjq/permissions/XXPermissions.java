// Stand-in for XXPermissions (com.hjq.permissions), which no registry serves: checks runtime
// permissions (ContextCompat.checkSelfPermission) and asks the user for the missing ones through
// the framework (the activity's permission request, via androidx ActivityResultRegistry), then
// calls back onGranted/onDenied with what the user answered.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class XXPermissions {

    private static final AtomicInteger REQUEST_SEQ = new AtomicInteger();

    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String... names) {
        for (String name : names) {
            if (name != null && !permissions.contains(name)) {
                permissions.add(name);
            }
        }
        return this;
    }

    /** Whether every one of these permissions is granted. */
    public static boolean isGranted(Context context, String... names) {
        for (String name : names) {
            if (ContextCompat.checkSelfPermission(context, name) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Opens the system settings page of this app, where refused permissions can be turned on. */
    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        // The permissions argument is ignored in this stub, which always opens the app's details
        // page in system settings, unlike XXPermissions, which picks the settings page that
        // matches the permissions given.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Asks for the permissions not yet granted. When all are granted already the callback is
     * told at once; otherwise the user's answer decides.
     */
    public void request(OnPermissionCallback callback) {
        if (permissions.isEmpty()) {
            throw new IllegalArgumentException("no permission to request");
        }
        List<String> denied = new ArrayList<>();
        for (String name : permissions) {
            if (!isGranted(context, name)) {
                denied.add(name);
            }
        }
        if (denied.isEmpty()) {
            if (callback != null) callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        Activity activity = findActivity(context);
        if (!(activity instanceof ComponentActivity) || activity.isFinishing()) {
            // No screen to ask on: what is not granted stays refused.
            deliver(activity, callback, Collections.<String, Boolean>emptyMap());
            return;
        }
        ComponentActivity host = (ComponentActivity) activity;
        String key = "com.hjq.permissions#" + REQUEST_SEQ.incrementAndGet();
        final ActivityResultLauncher<String[]>[] holder = new ActivityResultLauncher[1];
        holder[0] = host.getActivityResultRegistry().register(key,
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    if (holder[0] != null) holder[0].unregister();
                    deliver(activity, callback, result);
                });
        // Every missing permission goes into one runtime request in this stub, unlike
        // XXPermissions, which sends special permissions such as MANAGE_EXTERNAL_STORAGE to their
        // own settings pages.
        holder[0].launch(denied.toArray(new String[0]));
    }

    private void deliver(Activity activity, OnPermissionCallback callback, Map<String, Boolean> result) {
        List<String> granted = new ArrayList<>();
        List<String> refused = new ArrayList<>();
        for (String name : permissions) {
            if (Boolean.TRUE.equals(result.get(name)) || isGranted(context, name)) {
                granted.add(name);
            } else {
                refused.add(name);
            }
        }
        if (callback == null) return;
        if (!granted.isEmpty()) {
            callback.onGranted(granted, refused.isEmpty());
        }
        if (!refused.isEmpty()) {
            boolean never = false;
            if (activity != null) {
                for (String name : refused) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, name)) {
                        never = true;
                        break;
                    }
                }
            }
            callback.onDenied(refused, never);
        }
    }
}
