/*
 * Runs the actions on a list of lease contracts: preview, PDF download, draft edit, cancel,
 * delete, signing, sharing and notifying the tenant. The item-child click listener copies the
 * clicked contract's id and URLs into fields, and every action reads those fields instead of
 * taking arguments. Server calls run on background threads and post their reply to handler. The
 * message code tells handler which action replied (2 cancel, 3 delete, 4 sign URL, 99 send
 * message, 100 contract detail). On success, handler broadcasts the change or opens the next
 * screen; otherwise it passes the reply to handleError.
 */
package brivario.project.rentalhouse.app.activity.house.tenants;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.CustomerRequestBindActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.appapi.XUtilsService;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.CustomerHistory;
import brivario.project.rentalhouse.app.entity.LeaseContractItem;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.FileUtil;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.popupWindow.ShareFunctionPopView;
import brivario.project.rentalhouse.app.common.Constants;

public class LeaseContractOpView extends BaseActivity {
    public Context mContext = this;
    public String customerId;
    public int ownerId;
    public String viewPDDUrl;
    public String downloadPdfUrl;
    public LinearLayout ll_content;
    /**
     * Must stay in the same order as the adapter's items, because the click listener looks
     * contracts up by adapter position.
     */
    public List<LeaseContractItem> contracts = new ArrayList<>();
    public int leaseContractId;
    public boolean isOwner;

    /**
     * Every click first overwrites item, leaseContractId and both URLs. A reply that arrives later
     * acts on whichever contract was clicked last.
     */
    BaseQuickAdapter.OnItemChildClickListener onItemChildClickListener = (adapter, view, position) -> {
        item = contracts.get(position);
        leaseContractId = this.item.getLeaseContractId();
        viewPDDUrl = this.item.getViewPDFUrl();
        downloadPdfUrl = this.item.getDownloadPDFUrl();
        switch (view.getId()) {
            case R.id.cl_content:
                actionPreView();
                break;
            case R.id.tv_download:
                downloadPdfUrl();
                break;
            case R.id.tv_edit:
                actionDraft();
                break;
            case R.id.tv_cancel:
                showDialogCancel();
                break;
            case R.id.tv_del:
                showDialogDel();
                break;
            case R.id.tv_sign:
                // Path 0 is sent to the sign-URL request and checked again in handler; only path 0
                // opens the signing screen.
                path = 0;
                getSignUrl();
                break;
            case R.id.tv_send:
                showPopSend(view);
                break;
            case R.id.tv_notice:
                actionNotice();
                break;
            default:
        }
    };

    /**
     * Opens the preview for whatever item currently holds, either the clicked one or the one
     * handler just parsed.
     */
    private void actionPreView() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("leaseContractItem", item);
        startActivity(LeaseContractPreviewActivity.class, bundle);
    }

    /**
     * The delete request is sent only after the user confirms; a success reply (code 3) shows a
     * toast and broadcasts DelLeaseContract.
     */
    public void showDialogDel() {
        DialogUtils.showDelDialog(mContext, "提醒", "是否删除", result -> {
            showProcessDialog(null);
            new Thread(() -> {
                AppApi.AppApiResponse obj = ElecContractApi.delDraft(leaseContractId);
                Message msg = handler.obtainMessage(3);
                msg.obj = obj;
                handler.sendMessage(msg);
            }).start();
        });
    }

    /**
     * A success reply (code 2) broadcasts CancelLeaseContract without a toast.
     */
    public void showDialogCancel() {
        DialogUtils.showDelDialog(mContext, "作废合同", "作废后电子合同无法再进行签署，已经使用的合同份数不退回", result -> {
            showProcessDialog(null);
            new Thread(() -> {
                AppApi.AppApiResponse obj = ElecContractApi.cancelLeaseContract(leaseContractId);
                Message msg = handler.obtainMessage(2);
                msg.obj = obj;
                handler.sendMessage(msg);
            }).start();
        });
    }

    public void actionNotice() {
        Intent intent = new Intent(mContext, NoticeCustomerSignActivity.class);
        intent.putExtra("customerId", customerId);
        intent.putExtra("ownerId", ownerId);
        intent.putExtra("leaseContractId", leaseContractId);
        startActivity(intent);
    }

    private ShareFunctionPopView sharePopView;
    /**
     * Finds the recipient off the main thread: the current customer (0), else their history record
     * (1), else the owner (2). sendType is reset to -1 at the start of each lookup, so only a
     * recipient found on this call is used.
     */
    public void showPopSend(View v) {
        // The SMS text captures downloadPdfUrl at the moment the share button is pressed.
        String content = "在线签署成功，点击" + downloadPdfUrl + "查看合同";
        new Thread(() -> {
            sendType = -1;
            if (!TextUtils.isEmpty(customerId)) {
                customer = CustomerDao.getById(customerId);
                if (customer == null) {
                    customerHistory = CustomerDao.getHistoryById(customerId);
                    if (customerHistory != null) {
                        sendType = 1;
                    }
                } else {
                    sendType = 0;
                }
            }
            if (sendType == -1) {
                owner = OwnerDao.getOwnerById(ownerId);
                if (owner != null) {
                    sendType = 2;
                }
            }
            // The database lookups above run on the worker thread; building and showing the popup
            // happens back on the UI thread.
            runOnUiThread(() -> {
                // With a customerId but no match in either table, the owner lookup still runs
                // first. For example, a missing customer with an ownerId whose owner exists gives
                // sendType 2 and no toast.
                if (!TextUtils.isEmpty(customerId) && sendType == -1) {
                    Tools.Toast_S("未找到当前租客，请刷新后再试");
                    finish();
                    return;
                }
                if (ownerId != 0 && sendType == -1) {
                    Tools.Toast_S("未找到当前业主，请刷新后再试");
                    finish();
                    return;
                }
                String personName = "";
                String personPhone = "";
                // If no recipient was found and neither guard above fired (empty customerId,
                // ownerId 0), name and phone stay empty and the title is just the suffix.
                switch (sendType) {
                    case 0:
                        personName = customer.getName();
                        personPhone = customer.getPhone();
                        break;
                    case 1:
                        personName = customerHistory.getCustomerName();
                        personPhone = customerHistory.getPhone();
                        break;
                    case 2:
                        personName = owner.getOwnerName();
                        personPhone = owner.getMobleNumber();
                        break;
                }
                String title = personName + "-电子合同";
                // A null or empty phone becomes an empty string before it is put into the SMS
                // content.
                personPhone = TextUtils.isEmpty(personPhone) ? "" : personPhone;
                sharePopView = new ShareFunctionPopView(LeaseContractOpView.this, title, "房东利器");
                sharePopView.setWXContent(title, "在线签署成功，点击查看合同。", downloadPdfUrl, null, "");
                sharePopView.setQQContent(title, "在线签署成功，点击查看合同。", downloadPdfUrl, "https://www.app-host.example/images/Logo186.jpg", "");
                sharePopView.setSmsContent(personPhone, content, "");
                sharePopView.showItem(false, true, true,
                        false, true);
                // The extra send item is added only when ownerId is 0, and pressing it calls
                // sendWJZ.
                if (ownerId == 0) {
                    sharePopView.showWjz();
                    sharePopView.setItemViewClick(v1 -> sendWJZ());
                }
                sharePopView.showPopupWindow(v, 0, 10);
            });
        }).start();
    }

    public void downloadPdfUrl() {
        // The current time in milliseconds goes into the file name, so repeated downloads of the
        // same contract create separate files.
        String path = FileUtil.createPath(mContext) + File.separator +
                "电子合同" + System.currentTimeMillis() + ".pdf";
        XUtilsService.getInstance().downloadImagesByUrl(path, downloadPdfUrl, response -> {
            Tools.Toast_S("文件已保存至:" + path);
        });
    }

    /**
     * Uses the contract id and path in effect when called; the reply comes back as code 4.
     */
    public void getSignUrl() {
        new Thread(() -> {
            AppApi.AppApiResponse obj = ElecContractApi.getContractExiSign(leaseContractId, path);
            Message msg = handler.obtainMessage(4);
            msg.obj = obj;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * signUrl must already be set; handler fills it from the code 4 reply just before calling
     * this.
     */
    private void actionSign() {
        Intent intent = new Intent(mContext, LeaseContractSignActivity.class);
        intent.putExtra("customerId", customerId);
        intent.putExtra("ownerId", ownerId);
        intent.putExtra("leaseContractId", leaseContractId);
        intent.putExtra("signUrl", signUrl);
        startActivity(intent);
    }

    public void actionDraft() {
        Intent intent = new Intent(mContext, LeaseContractDraftActivity.class);
        if (!TextUtils.isEmpty(customerId)) {
            // A tenant contract opens the draft editor only if the customer still exists locally;
            // an owner contract passes ownerId instead.
            if (!CustomerDao.getCustomerById(customerId)) {
                Tools.Toast_S("租客不存在");
                return;
            }
            intent.putExtra("customerId", customerId);
        } else {
            intent.putExtra("ownerId", ownerId);
        }
        intent.putExtra("leaseContractId", leaseContractId);
        startActivity(intent);
    }
    LeaseContractItem item;
    String signUrl;

    /**
     * These message codes share handler with the literal codes 2, 3 and 4, so all of them must
     * stay distinct.
     */
    private static final int sendwjz = 99;
    private static final int getContractDetail = 100;

    private void sendWJZ() {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse obj = ElecContractApi.sendSignMessage(leaseContractId, "");
            Message msg = handler.obtainMessage(sendwjz);
            msg.obj = obj;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * The reply (code 100) replaces item with the fetched contract, opens its preview and finishes
     * this screen.
     */
    public void getContractById() {
        new Thread(() -> {
            AppApi.AppApiResponse obj = ElecContractApi.getContractById(leaseContractId);
            Message msg = handler.obtainMessage(getContractDetail);
            msg.obj = obj;
            handler.sendMessage(msg);
        }).start();
    }

    int path;
    Customer customer = null;
    Owner owner = null;
    CustomerHistory customerHistory = null;
    /**
     * -1 means no recipient, 0 a current customer, 1 a customer history record, 2 the owner. It is
     * written on the worker thread and read on the UI thread.
     */
    int sendType = -1;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse obj = (AppApi.AppApiResponse) msg.obj;
            // The constant is compared first, so a null resultCode falls into the error branch.
            if ("SUCCESS".equals(obj.resultCode)) {
                switch (msg.what) {
                    case 2:
                        sendBroadcast(Constants.CancelLeaseContract);
                        break;
                    case 3:
                        Tools.Toast_S("删除成功");
                        sendBroadcast(Constants.DelLeaseContract);
                        break;
                    case 4:
                        signUrl = AppUtils.getStrByJson(obj.content, "signUrl");
                        // The sign URL is stored for any path, but the signing screen opens only
                        // for path 0.
                        if (path == 0) {
                            actionSign();
                        }
                        break;
                    case sendwjz:
                        String MSG = AppUtils.getStrByJson(obj.content.toString(), "MSG");
                        String qrCodeUrl = AppUtils.getStrByJson(obj.content.toString(), "qrCodeUrl");
                        // An empty qrCodeUrl means the message was sent. Otherwise the server's
                        // MSG text is shown in a dialog that offers to bind the customer.
                        if (TextUtils.isEmpty(qrCodeUrl)) {
                            Tools.Toast_S("发送成功");
                        } else {
                            bindCustomer(MSG, qrCodeUrl);
                        }
                        break;
                    case getContractDetail:
                        item = LeaseContractItem.objectFromData(AppUtils.getStrByJson(obj.content,
                                "LeaseContract"));
                        actionPreView();
                        finish();
                        break;
                }
            } else {
                // A failed sign-URL request also closes this screen unless the reply's Status is
                // 1; the error is reported either way.
                if (msg.what == 4) {
                    if (AppUtils.getIdByJson(obj.content, "Status") != 1) {
                        finish();
                    }
                }
                handleError((AppApi.AppApiResponse) msg.obj);
            }
        }
    };

    /**
     * After the user confirms, the customer id and the server's QR code URL are passed to the bind
     * screen.
     */
    private void bindCustomer(String content, String qrCodeUrl) {
        DialogUtils.showBindCustomer(mContext, "提醒", content, result -> {
            Bundle bundle = new Bundle();
            bundle.putString("customerId", customerId);
            bundle.putString("qrCodeUrl", qrCodeUrl);
            startActivity(CustomerRequestBindActivity.class, bundle);
        });

    }
}
