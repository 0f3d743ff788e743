/*
 * Binds search results of many kinds into one RecyclerView list through the multi-item quick
 * adapter: group headers, houses, rooms, tenants, housemates, former tenants, tenant bills,
 * owners, former owners and owner bills. The constructor maps each item type to a row layout and
 * loads format strings and colors from resources once. convert then switches on the row's view
 * type, casts the item to the matching entity and fills that layout. House rows take their styled
 * description from getHouseHint, which uses the cached colors and formats.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.CustomerHistory;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Identity;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.OmitTextView;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;

public class SearchAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, com.chad.library.adapter.base.BaseViewHolder> {
    private Context mContext = null;
    /**
     * Format strings are read from resources once in the constructor so binding does not reload
     * them for each row; houseDepictFormat and houseDepictFormat1 feed getHouseHint.
     */
    String houseDepictFormat = null;
    String houseDepictFormat1 = null;
    String roomNameFormat = null;
    String billdepictFormat = null;
    String billdepictFormat1 =null;
    String searchHouseFormat=null;
    String searchRoomFormat=null;
    String searchCustomerFormat=null;
    String searchBillFormat=null;
    String text_bill_hint_before=null;
    String text_bill_hint_after=null;
    String text_owner_bill_over_date_before=null;
    String text_owner_bill_over_date_after=null;
    /**
     * These hold resolved color values, not resource ids; getHouseHint writes them into HTML font
     * tags around the room counts.
     */
    int textColor;
    int textColor2;


    public SearchAdapter(Context context, List<MultiItemEntity> data) {
        super(data);
        mContext = context;
        // item types: 1 group title, 2 house, 3 room, 4 customer, 5 housemate, 8 former customer,
        // 7 tenant bill, 6 owner, 10 former owner, 9 owner bill
        addItemType(EntityBase.TYPE_GROUP, R.layout.item_search_group);
        addItemType(EntityBase.TYPE_HOUSE, R.layout.item_search_house);
        addItemType(EntityBase.TYPE_ROOM, R.layout.item_search_room);
        addItemType(EntityBase.TYPE_CUSTOMER, R.layout.item_search_customer);
        addItemType(EntityBase.TYPE_HOUSEM_MATE, R.layout.item_search_housemate);
        // Former tenants reuse the tenant layout, and owner bills reuse the bill layout, but each
        // keeps its own branch in convert; former owners share both the layout and the binding
        // branch with owners.
        addItemType(EntityBase.TYPE_CUSTOMER_HIS, R.layout.item_search_customer);
        addItemType(EntityBase.TYPE_CUSTOMER_BILL, R.layout.item_search_bill);
        addItemType(EntityBase.TYPE_OWNER, R.layout.index_item_owner);
        addItemType(EntityBase.TYPE_OWNER_HIS, R.layout.index_item_owner);
        addItemType(EntityBase.TYPE_OWNER_BILL, R.layout.item_search_bill);

        houseDepictFormat = this.mContext.getResources().getString(R.string.text_house_depict);
        houseDepictFormat1 = this.mContext.getResources().getString(R.string.text_house_depict1);
        roomNameFormat = this.mContext.getResources().getString(R.string.text_room_havecustomer);
        billdepictFormat = this.mContext.getResources().getString(R.string.text_bill_hint_before);
        billdepictFormat1 = this.mContext.getResources().getString(R.string.text_bill_hint_after);
        searchHouseFormat=this.mContext.getResources().getString(R.string.text_search_house);
        searchRoomFormat=this.mContext.getResources().getString(R.string.text_search_room);
        searchCustomerFormat=this.mContext.getResources().getString(R.string.text_search_customer);
        searchBillFormat=this.mContext.getResources().getString(R.string.text_search_bill);

        textColor = mContext.getResources().getColor(R.color.state_color2);
        textColor2 = mContext.getResources().getColor(R.color.text_state_color1);
        // The owner-bill day hints use text_bill_hint_before (loaded from the owner pay-before
        // string) and text_bill_hint_after, each formatted with a positive day count in the
        // TYPE_OWNER_BILL branch.
        text_bill_hint_before= mContext.getResources().getString(R.string.text_owner_bill_pay_before);
        text_bill_hint_after=  mContext.getResources().getString( R.string.text_bill_hint_after);
        text_owner_bill_over_date_before=mContext.getResources().getString(R.string.text_owner_bill_over_date_before);
        text_owner_bill_over_date_after=mContext.getResources().getString(R.string.text_owner_bill_over_date_after);
    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, MultiItemEntity item) {
        // Dispatches on the view type registered in the constructor; an item of a given type must
        // be an instance of the entity class cast in its branch, or the cast throws.
        switch (helper.getItemViewType()) {
            case EntityBase.TYPE_GROUP:
                final GroupInfo commonGroupInfo = (GroupInfo) item;
                // The header shows the group name with its child count, so a group holding 3
                // houses reads name(3).
                helper.setText(R.id.tv_group_name, commonGroupInfo.getGroupName()
                        + "(" + commonGroupInfo.getSubItems().size() + ")");
                TextView tvGoupName = (TextView) helper.getView(R.id.tv_group_name);
                RecyclerView.LayoutParams rllp = (RecyclerView.LayoutParams) tvGoupName.getLayoutParams();
                // Every header after the first row gets a 10dp top margin to separate groups; the
                // first is set back to zero because a recycled header may still carry the larger
                // margin.
                if (helper.getAdapterPosition() > 0) {
                    rllp.setMargins(0, Tools.dip2px(this.mContext, 10), 0, 1);
                } else {
                    rllp.setMargins(0, 0, 0, 0);
                }
                tvGoupName.setLayoutParams(rllp);
                break;
            case EntityBase.TYPE_HOUSE:
                House house = (House) item;
                helper.setText(R.id.tv_house_name, house.getHouseName());
                // Houses with at least one room get the HTML-styled count text from getHouseHint;
                // zero rooms shows the fixed no-rooms string.
                if(house.roomCount>0)
                {
                    helper.setText(R.id.tv_house_depict,  Html.fromHtml(getHouseHint(house)));
                }else{
                    helper.setText(R.id.tv_house_depict, R.string.text_house_no);
                }
                break;
            case EntityBase.TYPE_ROOM:
                Room room = (Room) item;
                helper.setText(R.id.tv_item_name, room.getHouseName() + "-" + room.getRoomName());
                // roomNameFormat takes the room's customer count as its only argument.
                helper.setText(R.id.tv_item_hint, String.format(roomNameFormat, room.CustomerCount));
                TextView tv_room_depict = (TextView) helper.getView(R.id.tv_room_depict);
                RoomUtils.setDepict(room, tv_room_depict);

                ShapeTextView shapeTextView = (ShapeTextView) helper.getView(R.id.tv_release_status);
                // Passes a color resource id, not a color value: state_color2 when isRelease() is
                // true, state_color9 otherwise.
                shapeTextView.setSolidColor(room.isRelease() ?
                        R.color.state_color2 : R.color.state_color9);

                break;
            case EntityBase.TYPE_CUSTOMER:
                Customer customer = (Customer) item;
                // The avatar text is the first character of the name, so the name must be non-null
                // and non-empty or substring throws.
                helper.setText(R.id.tv_tenants_icon, customer.getName().substring(0, 1));
                helper.setText(R.id.tv_tenants_name, customer.getName());
                // setVisible hides with INVISIBLE, keeping the icon's space in the row, whereas
                // setGone collapses the view.
                helper.setVisible(R.id.iv_ec, customer.geteCAmount() > 0);
                helper.setText(R.id.tv_tenants_date, customer.getRentalStartDate() + "至" + customer.getLeaseTime());
                helper.setText(R.id.tv_tenants_room, customer.room.getHouseName() + "-" + customer.room.getRoomName());
                Drawable drawable = this.mContext.getResources().getDrawable(customer.getTenantBindStatus() == Customer.bind ? R.drawable.customer_bind_icon : R.drawable.customer_unbind_icon);
                TextView tv_tenants_name = (TextView) helper.getView(R.id.tv_tenants_name);
                // setCompoundDrawables draws using the drawable's own bounds, so they are set to
                // its minimum size before the bind or unbind icon is attached to the right of the
                // name.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_tenants_name.setCompoundDrawables(null, null, drawable, null);
                break;
            case EntityBase.TYPE_HOUSEM_MATE:
                Identity identity = (Identity) item;
                // The housemate's location comes from the tenant it belongs to, so
                // identity.customer and that customer's room must both be set.
                Customer customer11 = identity.customer;
                helper.setText(R.id.tv_tenants_name, identity.getName());
                helper.setText(R.id.tv_phone, identity.getTel());
                helper.setText(R.id.tv_code, identity.getIdentityCode());
                // For house A, room 101 and tenant T with isHis() true, this reads A-101-T(已退租).
                helper.setText(R.id.tv_tenants_room, customer11.room.getHouseName() + "-" + customer11.room.getRoomName()
                        + "-" + customer11.getName()
                        + (identity.isHis() ? "(已退租" + ")" : ""));
                // setGone(id, true) shows the view and false collapses it, so the phone and ID
                // code lines appear only when they have text.
                helper.setGone(R.id.tv_phone, !TextUtils.isEmpty(identity.getTel()));
                helper.setGone(R.id.tv_code, !TextUtils.isEmpty(identity.getIdentityCode()));
                break;
            case EntityBase.TYPE_OWNER_HIS:
            case EntityBase.TYPE_OWNER:
                Owner owner = (Owner) item;
                // The first character of the owner name is the avatar, so the name must be
                // non-empty.
                helper.setText(R.id.iv_left_icon, owner.getOwnerName().substring(0, 1));
                helper.setText(R.id.tv_item_name, owner.getOwnerName());
                OmitTextView textView = helper.getView(R.id.otv_house_hint);
                // Room type 0 lets OmitTextView build the hint from the whole owner and its status
                // within the 180 width dimension; any other type shows just the house name.
                if (owner.getRoomType() == 0) {
                    textView.setData(owner, owner.getStatus(), R.dimen.edit_text_width_180);
                } else {
                    textView.setData(owner.getHouseName());
                }
                helper.setVisible(R.id.iv_ec, owner.getECAmount() > 0);
                // Status 0 shows the rental begin and end dates; any other status shows the
                // checkout time instead.
                helper.setText(R.id.tv_item_date, owner.getStatus() == 0 ? this.mContext.getString(R.string.text_onwer_list_item_date,
                        owner.getBeginRental(), owner.getEndRental()) :
                        this.mContext.getString(R.string.text_onwer_checkout_date, owner.getCheckOutTime()));
                break;
            case EntityBase.TYPE_CUSTOMER_BILL: {
                Bill bill = (Bill) item;
                // Clean bills use the clear-bill title; the others show the formatted rent day
                // followed by the bill title.
                helper.setText(R.id.tv_item_name, bill.getBillType() == Bill.cleanBill_type ?
                        mContext.getString(R.string.title_activity_clear_bill) :
                        CalendarUtils.format1(bill.getRentDay()) +
                                mContext.getString(R.string.head_title_bill));
                helper.setGone(R.id.iv_toAccount_big, bill.getToAccount());
                helper.setText(R.id.tv_item_money, AppUtils.doble2Str2(bill.getTotalMeoney()));
                // Requires bill.customer, its room and that room's house to be set, and gives
                // house - room - tenant.
                helper.setText(R.id.tv_item_hint,
                        bill.customer.room.house.getHouseName() + " - " +
                                bill.customer.room.getRoomName() + " - " +
                                bill.customer.getName());

                TextView tv_item_category = (TextView) helper.getView(R.id.tv_item_category);
                // Made visible first because this row may be recycled from a bill whose category
                // hid the label; rent and hydropower each get their own text and background, and
                // any other category hides it.
                tv_item_category.setVisibility(View.VISIBLE);
                if (bill.getBillCategory() == Bill.billCategory_rent) {
                    tv_item_category.setText("租金");
                    tv_item_category.setBackgroundResource(R.drawable.wrap_round_bill_category_rent);
                } else if (bill.getBillCategory() == Bill.billCategory_hydropower) {
                    tv_item_category.setText("水电");
                    tv_item_category.setBackgroundResource(R.drawable.wrap_round_bill_category_hydropower);
                } else {
                    tv_item_category.setVisibility(View.GONE);
                }

                helper.setGone(R.id.iv_remark, !TextUtils.isEmpty(bill.getRemark()));

                // The reading and print icons appear only when their status is 1.
                helper.setGone(R.id.iv_reading, bill.getReadingStatus() == 1);
                helper.setGone(R.id.iv_print, bill.getPrintStatus() == 1);
                //IV status
                ImageView iv_status = (ImageView) helper.getView(R.id.iv_status);
                // Visibility starts from getBillSent(). A non-zero sendStatus then overrides it: 1
                // shows the sent icon, 2 read, 3 paid, and any other non-zero value hides it. With
                // sendStatus 0 the billSent visibility stands.
                iv_status.setVisibility(bill.getBillSent() ? View.VISIBLE : View.GONE);
                if (bill.sendStatus != 0) {
                    int resId = 0;
                    switch (bill.sendStatus) {
                        case 1:
                            resId = R.drawable.ic_bill_status_send;
                            break;
                        case 2:
                            resId = R.drawable.ic_bill_status_read;
                            break;
                        case 3:
                            resId = R.drawable.ic_bill_status_pay;
                            break;
                    }
                    iv_status.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
                    if (resId != 0) {
                        iv_status.setBackgroundResource(resId);
                    }
                }
                // A tenant-marked payment swaps the background to the account icon but leaves
                // visibility as set above, so it shows only if the icon is already visible.
                if (bill.getTenantMarkPay() == 1) {
                    iv_status.setBackgroundResource(R.drawable.ic_bill_status_account);
                }
                break;
            }
            case EntityBase.TYPE_OWNER_BILL: {
                OwnerBill bill = (OwnerBill) item;
                // This hint is overwritten in both pay-status branches below.
                helper.setText(R.id.tv_item_hint, "交租日期:" + bill.getPayDate());
                // Bill type 2 uses the clear-bill title; any other type shows the bill date and
                // the bill title separated by two spaces.
                String billTitle = bill.getBillType() == 2 ?
                        CommonUtils.getString(R.string.title_activity_clear_bill)
                        : bill.getBillDate() + "  " + CommonUtils.getString(R.string.head_title_bill);
                // Positive totals get a leading plus, so 150 shows + followed by the formatted
                // 150; zero and negative totals are formatted without it.
                helper.setText(R.id.tv_item_money, (bill.totalMeoney > 0 ? "+" : "") +
                        (bill.totalMeoney > 0 ? AppUtils.doble2StrByFlot(bill.totalMeoney) :
                                AppUtils.doble2StrByFlot(bill.totalMeoney)));
                helper.setText(R.id.tv_item_name, billTitle);
                helper.setGone(R.id.iv_toAccount_big, bill.getPayStatus() == 1);
                TextView tv_item_hint = helper.getView(R.id.tv_item_hint);
                // Paid bills (status 1) show the paid icon and the pay date in the normal date
                // color.
                if (bill.getPayStatus() == 1) {
                    tv_item_hint.setText("交租日期:" + bill.getPayDate());
                    tv_item_hint.setTextColor(CommonUtils.getColor(R.color.text_item_date_color));
                } else {
                    // Days until the bill date: the difference between the bill date and today,
                    // divided by the milliseconds in one day, with long division truncating toward
                    // zero.
                    long day = (CalendarUtils.formatDate(bill.getBillDate()) - CalendarUtils.formatDate(CalendarUtils.getCurrentDate()))
                            / (1000 * 60 * 60 * 24);
                    // If the bill is 10 days ahead, day is 10 and the pay-before hint with 10 uses
                    // the 7-plus color; 3 gives the same text in the under-7 color; 0 gives the
                    // pay-today text in orange; -2 gives the overdue hint with 2 in light red.
                    if (day >= 7) {
                        tv_item_hint.setText(String.format(text_bill_hint_before, day));
                        tv_item_hint.setTextColor(CommonUtils.getColor(R.color.bill_state_7_more));
                    } else if (day > 0) {
                        tv_item_hint.setText(String.format(text_bill_hint_before, day));
                        tv_item_hint.setTextColor(CommonUtils.getColor(R.color.bill_state_7));
                    } else if (day == 0) {
                        tv_item_hint.setText(R.string.text_owner_bill_pay_today);
                        tv_item_hint.setTextColor(CommonUtils.getColor(R.color.Orange));
                    } else {
                        tv_item_hint.setText(String.format(text_bill_hint_after, 0 - day));
                        tv_item_hint.setTextColor(CommonUtils.getColor(R.color.Red_light));
                    }
                }

                break;
            }
            case EntityBase.TYPE_CUSTOMER_HIS: {
                CustomerHistory history = (CustomerHistory) item;
                // Former tenants show the checkout date in the date slot; the customer name must
                // be non-empty for the avatar character.
                helper.setText(R.id.tv_tenants_icon, history.getCustomerName().substring(0, 1));
                helper.setText(R.id.tv_tenants_name, history.getCustomerName());
                helper.setText(R.id.tv_tenants_date, "退房日期:" + history.getRelieveDate());
                helper.setText(R.id.tv_tenants_room, history.getHouseName() + "-" + history.getRoomName());
                helper.setVisible(R.id.iv_ec, history.geteCAmount() > 0 ? true : false);
                break;
            }
        }
    }

    /**
     * Builds the HTML house description, with the room count wrapped in a font tag using textColor
     * and the house type name from Config. With no free rooms, houseDepictFormat1 gets (count,
     * type name); otherwise houseDepictFormat gets (count, type name, free count colored with
     * textColor2). So 5 rooms with 2 free fill three slots, and 5 rooms with 0 free fill two.
     */
    private String getHouseHint(House house) {
        String houseName = Config.getHouseTypeNameFistItem(house.getHouseType());
        if (house.freeRoomCount == 0) {
            String color = "<font color=" + textColor + ">" + house.roomCount + "</font>";
            return String.format(houseDepictFormat1, color, houseName);
        } else {
            String color = "<font color=" + textColor + ">" + house.roomCount + "</font>";
            String color2 = "<font color=" + textColor2 + ">" + house.freeRoomCount + "</font>";
            return String.format(houseDepictFormat, color, houseName, color2);
        }
    }

}
