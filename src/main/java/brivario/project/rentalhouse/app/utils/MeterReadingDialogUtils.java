package brivario.project.rentalhouse.app.utils;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;

/**
 * 抄表相关的单选对话框
 * Each shows the names in a single-choice list with the current one ticked; confirming hands the
 * picked item (not its name) to the callback.
 */
public class MeterReadingDialogUtils {

    /**
     * Picks one of the bill's meter fees; selName ticks the fee of that name. The callback gets
     * the BillFee.
     */
    public static void showChangeFeeSelect(Context context, int title, List<BillFee> fees, String selName, DialogUtils.CallBack callBack) {
        List<String> names = new ArrayList<>();
        int sel = -1;
        for (int i = 0; i < fees.size(); i++) {
            String name = fees.get(i).getFeeTempName();
            names.add(name);
            if (name != null && name.equals(selName))
                sel = i;
        }
        showSingle(context, title, names, sel, which -> callBack.callBack(fees.get(which)));
    }

    /**
     * Picks one fee name for a smart meter. The callback gets the KeyValueInfo.
     */
    public static void showSmartFeeSelect(Context context, int title, List<KeyValueInfo> feeNames, DialogUtils.CallBack callBack) {
        showSmartHouseOrFeeCheck(context, title, feeNames, null, callBack);
    }

    /**
     * Picks one house or fee; selected is ticked. The callback gets the KeyValueInfo.
     */
    public static void showSmartHouseOrFeeCheck(Context context, int title, List<KeyValueInfo> items, KeyValueInfo selected, DialogUtils.CallBack callBack) {
        List<String> names = new ArrayList<>();
        int sel = -1;
        for (int i = 0; i < items.size(); i++) {
            KeyValueInfo item = items.get(i);
            names.add(item.value == null ? "" : item.value.toString());
            if (selected != null && (item == selected
                    || (item.key != null && selected.key != null && item.key.toString().equals(selected.key.toString()))))
                sel = i;
        }
        showSingle(context, title, names, sel, which -> callBack.callBack(items.get(which)));
    }

    private interface OnPick {
        void pick(int which);
    }

    private static void showSingle(Context context, int title, List<String> names, int sel, OnPick onPick) {
        new MaterialDialog.Builder(context)
                .title(title)
                .items(names)
                .itemsCallbackSingleChoice(sel, (dialog, itemView, which, text) -> {
                    if (which >= 0)
                        onPick.pick(which);
                    return true;
                })
                .positiveText(R.string.text_app_sure)
                .negativeText(R.string.dlg_bt_cancel)
                .show();
    }
}
