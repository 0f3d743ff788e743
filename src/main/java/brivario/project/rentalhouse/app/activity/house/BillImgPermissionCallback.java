/*
 * Runs BillDetailActivity.sendBillImgByType with the stored sendType after the storage permission
 * request, but only when the whole requested set was granted; a partial grant does nothing.
 */
package brivario.project.rentalhouse.app.activity.house;

import java.util.List;

import brivario.project.rentalhouse.app.activity.other.PermissionCallback;

class BillImgPermissionCallback extends PermissionCallback {
    final int sendType;
    final BillDetailActivity activity;

    BillImgPermissionCallback(BillDetailActivity activity, int sendType) {
        super();
        this.sendType = sendType;
        this.activity = activity;
    }

    @Override
    public void onGranted(List<String> permissions, boolean all) {
        if (all) {
            activity.sendBillImgByType(sendType);
        }
    }
}
