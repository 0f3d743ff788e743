/*
 * Rent-reminder popup panel that shows a reminder message, the room and tenant, and the bill
 * amount, with buttons for the different ways of sending it. initView inflates the layout and
 * routes every button click to this view's own click handling in BillBasePopView. setData fills
 * the text fields, and the getters read them back for whichever sender is chosen. initView must
 * have run before setData or updMsg, because both use the stored context and the text views it
 * looks up.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.NoticeTempletDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.NoticeTemplet;
import brivario.project.rentalhouse.app.entity.Room;

public class BillCzView extends BillBasePopView {

    private TextView tv_cz_title;
    private TextView tv_cz_room;
    private TextView tv_cz_rent;
    private Context context;
    /**
     * Holds the template found by the last updMsg call; it stays null when no template with that
     * title exists, and callers read it through getNoticeTemplet.
     */
    public NoticeTemplet noticeTemplet;

    public BillCzView(Context context) {
        super(context);
    }

    public BillCzView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Keeps the context so that updMsg can later load the default message string. It shows the top
     * block, which holds the message, room and amount lines, and registers the same click listener
     * on all seven tappable items.
     */
    public void initView(Context context) {
        super.initView(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_bill_cz, this, true);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        View ll_1 = findViewById(R.id.ll_bill_gzh_cz);
        View ll_2 = findViewById(R.id.ll_bill_phone_cz);
        View ll_3 = findViewById(R.id.ll_bill_sendSms_cz);
        View ll_4 = findViewById(R.id.ll_bill_sendWx_cz);
        LinearLayout ll_top = (LinearLayout) findViewById(R.id.ll_top);
        LinearLayout ll_template = (LinearLayout) findViewById(R.id.ll_template);
        LinearLayout ll_phone_copy = (LinearLayout) findViewById(R.id.ll_bill_phone_copy);
        TextView tv_cancel = (TextView) findViewById(R.id.tv_bill_send_cancel);
        tv_cz_title = (TextView) findViewById(R.id.tv_cz_title);
        tv_cz_room = (TextView) findViewById(R.id.tv_cz_room);
        tv_cz_rent = (TextView) findViewById(R.id.tv_cz_rent);

        ll_top.setVisibility(View.VISIBLE);
        ll_1.setOnClickListener(this);
        ll_2.setOnClickListener(this);
        ll_3.setOnClickListener(this);
        ll_4.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        ll_template.setOnClickListener(this);
        ll_phone_copy.setOnClickListener(this);
        tv_title.setText(R.string.text_bill_phone_urge_rental);
    }

    /**
     * Refreshes the message first, then writes the room line as "house - room - customer" (for
     * example "A - 101 - Li") and the amount line from the bill total, formatted by
     * AppUtils.doble2Str2 between the 账单金额： prefix and the 元 suffix.
     */
    public void setData(House house, Room room, Customer customer, Bill bill) {
        updMsg();
        tv_cz_room.setText(house.getHouseName() + " - " + room.getRoomName() + " - " + customer.getName());
        tv_cz_rent.setText("账单金额：" + AppUtils.doble2Str2(bill.getTotalMeoney()) + "元");
    }

    /**
     * Starts from the default reminder string resource and replaces it with the content of the
     * stored template titled 催租通知 when one is found.
     */
    public void updMsg() {
        String message = context.getString(R.string.text_bill_sms_rental);
        noticeTemplet = NoticeTempletDao.getByTitle("催租通知");
        if (noticeTemplet != null) {
            message = noticeTemplet.getContent();
        }
        tv_cz_title.setText(message);
    }

    /**
     * 获取通知内容
     */
    public String getCzTitle() {
        return tv_cz_title.getText().toString();
    }

    /**
     * 获取房间信息
     */
    public String getCzRoom() {
        return tv_cz_room.getText().toString();
    }

    /**
     * 账单金额
     */
    public String getCzRent() {
        return tv_cz_rent.getText().toString();
    }

    public NoticeTemplet getNoticeTemplet() {
        return noticeTemplet;
    }
}
