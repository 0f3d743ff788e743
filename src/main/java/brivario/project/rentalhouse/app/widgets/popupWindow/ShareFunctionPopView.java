/*
 * Presents a bottom sheet of sharing targets and sends stored content through the one that is
 * tapped. Callers store content with the setXxxContent methods, pick the visible entries with
 * showItem or showWjz, then call showPopupWindow. onClick routes the tapped entry to sendWx,
 * sendQQ, sendSms or sendAlipay, which read the stored fields, and then dismisses the sheet.
 * Alipay reads the QQ fields when a QQ title was set and the WeChat fields otherwise, so those
 * setters share state.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.share.AlipayShareManager;
import brivario.project.rentalhouse.app.share.QQShareManager;
import brivario.project.rentalhouse.app.share.WeixinShareManager;
import brivario.project.rentalhouse.app.utils.Tools;

/**
 * Bottom sheet of ways to send something: Alipay, SMS, WeChat friend, WeChat moments and QQ, plus
 * an optional in-app entry (showWjz) whose click goes to the ItemViewClick. showItem picks the
 * entries shown, in that order. Each setXxxContent gives what is sent that way and optionally the
 * entry's label. A tap on an entry sends and closes the sheet.
 */
public class ShareFunctionPopView extends PopupWindow implements View.OnClickListener {

    private final Context mContext;
    private final TextView tv_share_alipay, tv_share_sms, tv_share_wx, tv_share_wxf, tv_share_qq, tv_share_wjz;

    private String wxTitle, wxDescription, wxUrl;
    private Bitmap wxThumb;
    private String qqTitle, qqSummary, qqUrl, qqImageUrl;
    private final List<String> smsNumbers = new ArrayList<>();
    private String smsMessage;
    private ItemViewClick itemViewClick;

    public ShareFunctionPopView(Context context, String title, String from) {
        // Inflated with no parent, so the root's layout attributes are ignored and the sheet takes
        // the full width and its content height; the last argument makes it focusable.
        super(LayoutInflater.from(context).inflate(R.layout.pop_share_function, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mContext = context;
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        View view = getContentView();
        TextView tv_share_title = view.findViewById(R.id.tv_share_title);
        TextView tv_share_from = view.findViewById(R.id.tv_share_from);
        tv_share_title.setText(title);
        tv_share_from.setText(from);
        // The source line is hidden when from is null or empty rather than shown blank.
        tv_share_from.setVisibility(TextUtils.isEmpty(from) ? View.GONE : View.VISIBLE);
        tv_share_alipay = view.findViewById(R.id.tv_share_alipay);
        tv_share_sms = view.findViewById(R.id.tv_share_sms);
        tv_share_wx = view.findViewById(R.id.tv_share_wx);
        tv_share_wxf = view.findViewById(R.id.tv_share_wxf);
        tv_share_qq = view.findViewById(R.id.tv_share_qq);
        tv_share_wjz = view.findViewById(R.id.tv_share_wjz);
        TextView tv_share_cancel = view.findViewById(R.id.tv_share_cancel);
        // The cancel entry is registered too; it has no branch in onClick and only reaches the
        // dismiss there.
        for (View v : new View[]{tv_share_alipay, tv_share_sms, tv_share_wx, tv_share_wxf, tv_share_qq,
                tv_share_wjz, tv_share_cancel}) {
            v.setOnClickListener(this);
        }
        // Hidden until showWjz is called.
        tv_share_wjz.setVisibility(View.GONE);
    }

    /** WeChat (friend and moments): a web page, or plain text when url is empty. */
    public void setWXContent(String title, String description, String url, Bitmap thumb, String label) {
        wxTitle = title;
        wxDescription = description;
        wxUrl = url;
        wxThumb = thumb;
        setLabel(tv_share_wx, label);
    }

    /** QQ: a web page with an image address. Alipay sends the same page. */
    public void setQQContent(String title, String summary, String url, String imageUrl, String label) {
        qqTitle = title;
        qqSummary = summary;
        qqUrl = url;
        qqImageUrl = imageUrl;
        setLabel(tv_share_qq, label);
    }

    /** SMS to the given numbers (possibly none) with the message. */
    public void setSmsContent(ArrayList<String> numbers, String message, String label) {
        // Each SMS setter clears the list first, so only the recipients from the last call remain.
        smsNumbers.clear();
        if (numbers != null) smsNumbers.addAll(numbers);
        setSms(message, label);
    }

    /** SMS to the phones of the customers. */
    public void setSmsContent(List<Customer> customers, String message, String label) {
        smsNumbers.clear();
        if (customers != null) {
            for (Customer customer : customers) {
                // Customers with a null or empty phone are skipped, so a list with no phones
                // leaves no recipients.
                if (!TextUtils.isEmpty(customer.getPhone())) smsNumbers.add(customer.getPhone());
            }
        }
        setSms(message, label);
    }

    /** SMS to one number. */
    public void setSmsContent(String number, String message, String label) {
        smsNumbers.clear();
        if (!TextUtils.isEmpty(number)) smsNumbers.add(number);
        setSms(message, label);
    }

    private void setSms(String message, String label) {
        smsMessage = message;
        setLabel(tv_share_sms, label);
    }

    private void setLabel(TextView item, String label) {
        // A null or empty label keeps the text from the layout.
        if (!TextUtils.isEmpty(label)) item.setText(label);
    }

    /** Which entries show: Alipay, SMS, WeChat friend, WeChat moments, QQ. */
    public void showItem(boolean alipay, boolean sms, boolean wx, boolean wxf, boolean qq) {
        tv_share_alipay.setVisibility(alipay ? View.VISIBLE : View.GONE);
        tv_share_sms.setVisibility(sms ? View.VISIBLE : View.GONE);
        tv_share_wx.setVisibility(wx ? View.VISIBLE : View.GONE);
        tv_share_wxf.setVisibility(wxf ? View.VISIBLE : View.GONE);
        tv_share_qq.setVisibility(qq ? View.VISIBLE : View.GONE);
    }

    /** Shows the in-app entry. */
    public void showWjz() {
        tv_share_wjz.setVisibility(View.VISIBLE);
    }

    public void setItemViewClick(ItemViewClick itemViewClick) {
        this.itemViewClick = itemViewClick;
    }

    /** Shows the sheet at the bottom of the window of parent. */
    public void showPopupWindow(View parent, int x, int y) {
        showAtLocation(parent, Gravity.BOTTOM, x, y);
    }

    public void popDismiss() {
        if (isShowing()) dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_share_wx) {
            sendWx(WeixinShareManager.WEIXIN_SHARE_TYPE_TALK);
        } else if (id == R.id.tv_share_wxf) {
            sendWx(WeixinShareManager.WEIXIN_SHARE_TYPE_FRENDS);
        } else if (id == R.id.tv_share_qq) {
            sendQQ();
        } else if (id == R.id.tv_share_sms) {
            sendSms();
        } else if (id == R.id.tv_share_alipay) {
            sendAlipay();
        } else if (id == R.id.tv_share_wjz) {
            if (itemViewClick != null) itemViewClick.viweOnclick(v);
        }
        // Runs after every branch, including cancel and an unmatched id, so any tap on a
        // registered entry closes the sheet.
        dismiss();
    }

    private void sendWx(int type) {
        WeixinShareManager manager = WeixinShareManager.getInstance(mContext);
        // Without a url, the title and description go as plain text. Title "Room 3" with
        // description "2 beds" gives "Room 3\n2 beds"; an empty description gives just "Room 3"; a
        // null title becomes "".
        if (TextUtils.isEmpty(wxUrl)) {
            String text = (wxTitle == null ? "" : wxTitle) + (TextUtils.isEmpty(wxDescription) ? "" : "\n" + wxDescription);
            manager.shareByWeixin(manager.new ShareContentText(text), type);
        } else if (wxThumb != null) {
            manager.shareByWeixin(manager.new ShareContentWebpage(wxTitle, wxDescription, wxUrl, wxThumb), type);
        } else {
            // With no thumbnail bitmap, the launcher icon resource is used as the page picture.
            manager.shareByWeixin(manager.new ShareContentWebpage(wxTitle, wxDescription, wxUrl, R.drawable.ic_launcher), type);
        }
    }

    private void sendQQ() {
        // QQ sharing needs an activity; with any other context nothing is sent, yet onClick still
        // closes the sheet.
        if (!(mContext instanceof Activity)) return;
        QQShareManager manager = QQShareManager.getInstance(mContext);
        manager.shareByQQ((Activity) mContext, manager.new ShareContentWebpage(qqTitle, qqSummary, qqUrl, qqImageUrl),
                1);
    }

    private void sendAlipay() {
        AlipayShareManager manager = AlipayShareManager.getInstance(mContext);
        // A non-null QQ title selects all three QQ fields; otherwise all three come from the
        // WeChat content, so the two sources are never mixed.
        String title = qqTitle != null ? qqTitle : wxTitle;
        String content = qqTitle != null ? qqSummary : wxDescription;
        String url = qqTitle != null ? qqUrl : wxUrl;
        // The same plain-text fallback as for WeChat applies when the chosen url is empty.
        if (TextUtils.isEmpty(url)) {
            manager.shareByAlipay(manager.new ShareContentText((title == null ? "" : title) + (TextUtils.isEmpty(content) ? "" : "\n" + content)));
        } else {
            manager.shareByAlipay(manager.new ShareContentWebpage(title, content, url, R.drawable.ic_launcher));
        }
    }

    private void sendSms() {
        // Numbers are joined with ";" into one smsto address, e.g. two numbers a and b give
        // "smsto:a;b"; with no numbers the address is just "smsto:".
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + TextUtils.join(";", smsNumbers)));
        // "sms_body" is the extra that messaging apps read as the prefilled text.
        intent.putExtra("sms_body", smsMessage);
        // Starting an activity from a context that is not an activity requires a new task.
        if (!(mContext instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Shown when no installed app handles the SMS intent.
            Tools.Toast_S(mContext, "没有可以发送短信的应用");
        }
    }

    public interface ItemViewClick {
        void viweOnclick(View view);
    }
}
