package brivario.project.rentalhouse.app.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import brivario.project.rentalhouse.app.activity.RentalHouseApplication;
import brivario.project.rentalhouse.app.utils.Tools;

/**
 * 打开应用市场的应用详情页（去评价）。
 */
public class MarketUtils {

    /**
     * @param appPkg    应用包名
     * @param marketPkg 指定的应用市场包名，为空时由系统选择市场
     */
    public static void launchAppDetail(String appPkg, String marketPkg) {
        if (TextUtils.isEmpty(appPkg)) {
            return;
        }
        Context context = RentalHouseApplication.getInstance();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
        if (!TextUtils.isEmpty(marketPkg)) {
            intent.setPackage(marketPkg);
        }
        // The context is the application object rather than an Activity, so starting an activity
        // from it needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Resolving first avoids an ActivityNotFoundException when no store is installed, or when
        // the named store package is missing.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Tools.Toast_S("没有找到应用市场");
        }
    }
}
