/*
 * Explains refused permission requests made through XXPermissions to the user. onDenied either
 * shows a short toast or, when the system will no longer ask, calls showPermissionDialog on the
 * app's current activity. getPermissionHint turns the refused permission names into a deduplicated
 * list of localized group names for that dialog's message. The dialog's positive button opens the
 * settings page for those permissions. onGranted does nothing here, so callers subclass this and
 * override what they need.
 */
package brivario.project.rentalhouse.app.activity.other;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.afollestad.materialdialogs.MaterialDialog;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.RentalHouseApplication;
import brivario.project.rentalhouse.app.utils.Tools;

/**
 * desc   : 权限申请自定义回调
 */
public class PermissionCallback implements OnPermissionCallback {

    @Override
    public void onGranted(List<String> permissions, boolean all) {
    }

    @Override
    public void onDenied(List<String> permissions, boolean never) {
        // never is true when the user chose not to be asked again, so a toast cannot help and the
        // way forward is the settings page.
        if (never) {
            showPermissionDialog(permissions);
        } else {
            // A lone background-location refusal gets its own toast text; any other list,
            // including background location together with other permissions, gets the general
            // failure text.
            if (permissions.size() == 1 && "android.permission.ACCESS_BACKGROUND_LOCATION".equals(permissions.get(0))) {
                Tools.Toast_S(R.string.common_permission_fail_4);
            } else {
                Tools.Toast_S(R.string.common_permission_fail_1);
            }
        }
    }

    protected void showPermissionDialog(List<String> permissions) {
        // The dialog needs a live window, so nothing is shown when there is no current activity or
        // it is finishing or destroyed.
        final Activity activity = RentalHouseApplication.getCurrentActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Cancel just dismisses the dialog; the positive button passes the same permission list to
        // XXPermissions, which opens the settings screen where the user can grant them.
        new MaterialDialog.Builder(activity)
                .title(R.string.common_permission_alert)
                .content(getPermissionHint(activity, permissions))
                .negativeText(R.string.dlg_bt_cancel)
                .positiveText(R.string.common_permission_goto)
                .onPositive((dialog, which) -> XXPermissions.startPermissionActivity(activity, permissions))
                .show();
    }

    /**
     * Builds the dialog message from the refused permissions, falling back to the generic failure
     * text for a null or empty list or when no name is recognised.
     */
    protected String getPermissionHint(Context context, List<String> permissions) {
        if (permissions == null || permissions.isEmpty()) {
            return context.getString(R.string.common_permission_fail_2);
        }

        // hints keeps first-seen order and holds each group text once, so READ_ and
        // WRITE_EXTERNAL_STORAGE together yield a single storage entry.
        List<String> hints = new ArrayList<>();
        for (String permission : permissions) {
            String hint = null;
            switch (permission) {
                case "android.permission.READ_EXTERNAL_STORAGE":
                case "android.permission.WRITE_EXTERNAL_STORAGE":
                case "android.permission.MANAGE_EXTERNAL_STORAGE":
                    hint = context.getString(R.string.common_permission_storage);
                    break;
                case "android.permission.CAMERA":
                    hint = context.getString(R.string.common_permission_camera);
                    break;
                case "android.permission.READ_PHONE_STATE":
                case "android.permission.ANSWER_PHONE_CALLS":
                case "android.permission.CALL_PHONE":
                case "android.permission.USE_SIP":
                case "android.permission.READ_PHONE_NUMBERS":
                case "com.android.voicemail.permission.ADD_VOICEMAIL":
                    hint = context.getString(R.string.common_permission_phone);
                    break;
                case "android.permission.PROCESS_OUTGOING_CALLS":
                    // On Android 10 (Q) and later these call-related permissions are described as
                    // call log; on older versions they fall under phone.
                    hint = context.getString(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? R.string.common_permission_call_log : R.string.common_permission_phone);
                    break;
                case "android.permission.READ_CALL_LOG":
                case "android.permission.WRITE_CALL_LOG":
                    hint = context.getString(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? R.string.common_permission_call_log : R.string.common_permission_phone);
                    break;
                case "android.permission.GET_ACCOUNTS":
                case "android.permission.READ_CONTACTS":
                case "android.permission.WRITE_CONTACTS":
                    hint = context.getString(R.string.common_permission_contacts);
                    break;
                case "android.permission.READ_CALENDAR":
                case "android.permission.WRITE_CALENDAR":
                    hint = context.getString(R.string.common_permission_calendar);
                    break;
                case "android.permission.ACCESS_FINE_LOCATION":
                case "android.permission.ACCESS_COARSE_LOCATION":
                case "android.permission.ACCESS_BACKGROUND_LOCATION":
                    // Background-only is judged on the whole list, not the current name:
                    // [ACCESS_BACKGROUND_LOCATION] alone gives the background text, while
                    // [ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION] gives the plain location
                    // text once.
                    if (!permissions.contains("android.permission.ACCESS_FINE_LOCATION") && !permissions.contains("android.permission.ACCESS_COARSE_LOCATION")) {
                        hint = context.getString(R.string.common_permission_location_background);
                    } else {
                        hint = context.getString(R.string.common_permission_location);
                    }
                    break;
                case "android.permission.RECORD_AUDIO":
                    hint = context.getString(R.string.common_permission_microphone);
                    break;
                case "android.permission.ACTIVITY_RECOGNITION":
                    hint = context.getString(R.string.common_permission_activity_recognition);
                    break;
                case "android.permission.BODY_SENSORS":
                    hint = context.getString(R.string.common_permission_sensors);
                    break;
                case "android.permission.SEND_SMS":
                case "android.permission.READ_SMS":
                case "android.permission.RECEIVE_SMS":
                case "android.permission.RECEIVE_MMS":
                case "android.permission.RECEIVE_WAP_PUSH":
                    hint = context.getString(R.string.common_permission_sms);
                    break;
                case "android.permission.SYSTEM_ALERT_WINDOW":
                    hint = context.getString(R.string.common_permission_window);
                    break;
                case "android.permission.WRITE_SETTINGS":
                    hint = context.getString(R.string.common_permission_setting);
                    break;
                case "android.permission.NOTIFICATION_SERVICE":
                    hint = context.getString(R.string.common_permission_notification);
                    break;
                case "android.permission.REQUEST_INSTALL_PACKAGES":
                    hint = context.getString(R.string.common_permission_install);
                    break;
                // Unlisted permissions leave hint null and add nothing to the message.
                default:
                    break;
            }
            if (hint != null && !hints.contains(hint)) {
                hints.add(hint);
            }
        }

        if (hints.isEmpty()) {
            return context.getString(R.string.common_permission_fail_2);
        } else {
            StringBuilder builder = new StringBuilder();
            for (String text : hints) {
                // Entries are joined with the ideographic comma, so camera and contacts give the
                // camera text, then 、, then the contacts text.
                if (builder.length() == 0) {
                    builder.append(text);
                } else {
                    builder.append("、")
                            .append(text);
                }
            }
            // The joined list, with a trailing space appended, is the format argument of
            // common_permission_fail_3.
            return context.getString(R.string.common_permission_fail_3, builder.append(" ").toString());
        }
    }
}
