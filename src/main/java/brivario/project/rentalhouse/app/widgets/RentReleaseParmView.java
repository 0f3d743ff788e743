/*
 * A form block for a rental listing's parameters: floor, rent, area, payment cycle and room
 * layout. Tapping the floor, payment or layout row opens a DialogUtils dialog that is seeded from
 * this view's fields and given the row's TextView; its int[] callback writes the picked values
 * back into those same fields. Tapping the rent or area row moves focus into the matching edit
 * box. The set methods prefill the fields before display, and the getters read the fields back, or
 * the edit boxes for rent and area. setEnabled switches the whole block into a read-only mode.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;

public class RentReleaseParmView extends LinearLayout {
    private Context mContext;
    private LinearLayout ll_floor;
    private LinearLayout ll_rent;
    private LinearLayout ll_area;
    private LinearLayout ll_paymentNum;
    private LinearLayout ll_house_type;
    private TextView  tv_floor;
    private DecimalLimit2EditText  et_rent;
    private DecimalLimit2EditText  et_area;
    private TextView tv_paymentNum;
    private TextView tv_house_type;
    /**
     * Used as the index into R.array.elevator when setFloor builds the floor label, so it must
     * stay within that array's bounds.
     */
    private int elvIndex;//电梯index
    private int curFloorIndex;//当前楼层Index
    private int totalFloorIndex;//总楼层
    private int roomNum;//室
    private int hallNum;//厅
    private int toiletNum;//浴室
    /**
     * Zero means no limit was given; the floor dialog is then opened with 99 in its place.
     */
    private int maxFloor;
    private boolean isBulk;//是否多套模式
    /**
     * Package-private, unlike the other picked values; written by the payment dialog callback or
     * by setPaymentNum.
     */
    int rentNum;//收租数字
    int depositNum;
    public RentReleaseParmView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public RentReleaseParmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }
    private void initView(){
        // Inflates with attachToRoot true, so the layout's rows become children of this view and
        // the findViewById calls below can resolve them.
        LayoutInflater.from(mContext).inflate(R.layout.view_rent_release_parm,this,true);
        tv_floor = (TextView)findViewById(R.id.tv_floor);
        et_rent = (DecimalLimit2EditText)findViewById(R.id.et_rent);
        et_area = (DecimalLimit2EditText)findViewById(R.id.et_area);
        tv_paymentNum = (TextView)findViewById(R.id.tv_paymentNum);
        tv_house_type = (TextView)findViewById(R.id.tv_house_type);
        ll_floor = (LinearLayout)findViewById(R.id.ll_floor);
        ll_rent = (LinearLayout)findViewById(R.id.ll_rent);
        ll_area = (LinearLayout)findViewById(R.id.ll_area);
        ll_paymentNum = (LinearLayout)findViewById(R.id.ll_paymentNum);
        ll_house_type = (LinearLayout)findViewById(R.id.ll_house_type);
        ll_floor.setOnClickListener(onClickListener);
        ll_paymentNum.setOnClickListener(onClickListener);
        ll_house_type.setOnClickListener(onClickListener);
        ll_rent.setOnClickListener(onClickListener);
        ll_area.setOnClickListener(onClickListener);
    }
    /**
     * One listener is shared by all five rows and dispatches on the tapped row's id.
     */
    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A disabled block ignores taps, so no dialog can change the stored values in
            // read-only mode.
            if(!isEnabled()){
                return;
            }
            switch (v.getId()){
                case R.id.ll_floor:
                    // The current elevator, floor and total indices are passed in so the dialog
                    // opens on the present choice; with maxFloor 0 the limit becomes 99.
                    DialogUtils.showFloorDialog(mContext, elvIndex, curFloorIndex, totalFloorIndex, maxFloor == 0 ? 99 :maxFloor, isBulk ,tv_floor, data -> {
                        // The callback payload is read as an int[] in the order elevator, current
                        // floor, total floors; a payload of another type would throw
                        // ClassCastException here.
                        int[] a = (int[])data;
                        elvIndex = a[0];
                        curFloorIndex = a[1];
                        totalFloorIndex = a[2];
                    });
                    break;
                case R.id.ll_paymentNum:
                    DialogUtils.showPaymentNumDialog(mContext, rentNum, depositNum, tv_paymentNum, data -> {
                        int[] a = (int[])data;
                        rentNum = a[0];
                        depositNum = a[1];
                    });
                    break;
                case R.id.ll_house_type:
                    DialogUtils.showHouseTypeDialog(mContext, roomNum, hallNum, toiletNum, tv_house_type, data -> {
                        int[] a = (int[])data;
                        roomNum = a[0];
                        hallNum = a[1];
                        toiletNum = a[2];
                    });
                    break;
                case R.id.ll_rent:
                    // The edit box is made focusable before requestFocus, because requestFocus
                    // does nothing on a view that cannot take focus.
                    et_rent.setFocusable(true);
                    et_rent.requestFocus();
                    Tools.hideInput(mContext,v);
                    Tools.softkey(mContext);
                    break;
                case R.id.ll_area:
                    et_area.setFocusable(true);
                    et_area.requestFocus();
                    Tools.hideInput(mContext,v);
                    Tools.softkey(mContext);
                    break;

            }
        }
    };
    /**
     * All five values are stored on every call, but the label is only written when the current
     * floor is non-zero. For example, elevator 0, floor 3 of 18 renders as elevator[0] +
     * "/第3层/共18层".
     */
    public  void setFloor(int _elvIndex, int _curFloorIndex, int _totalFloorIndex, int _maxFloor,boolean _isBulk){
        String [] elvi= mContext.getResources().getStringArray(R.array.elevator);
        elvIndex  = _elvIndex;
        curFloorIndex = _curFloorIndex;
        totalFloorIndex = _totalFloorIndex;
        maxFloor = _maxFloor;
        isBulk = _isBulk;
        if(_curFloorIndex != 0){
            tv_floor.setText(elvi[_elvIndex]+"/"+"第"+_curFloorIndex+"层/共"+_totalFloorIndex+"层");
        }
    }
    /**
     * Zero rooms counts as not chosen: the counts are stored but the label keeps its hint.
     */
    public void setHouseType(int _roomNum, int _hallNum, int _toiletNum){
        this.roomNum = _roomNum;
        this.hallNum = _hallNum;
        this.toiletNum = _toiletNum;
        if(_roomNum != 0){
            tv_house_type.setText(RoomUtils.getRoomType(_roomNum, _hallNum, _toiletNum));
        }
    }
    /**
     * The cycle text is built from both counts, but only when the rent count is non-zero.
     */
    public void setPaymentNum(int _rentNum, int _depositNum){
        rentNum = _rentNum;
        depositNum = _depositNum;
        if(rentNum != 0){
            tv_paymentNum.setText(RoomUtils.getRentCycle(rentNum, depositNum));
        }
    }
    /**
     * A zero rent leaves the edit box untouched so its hint stays visible; otherwise the value is
     * formatted by AppUtils.doble2Str2.
     */
    public void setRent(double _rent){
        if(_rent != 0){
            et_rent.setText(AppUtils.doble2Str2(_rent));
        }
    }
    public void setArea(double _area){
        if(_area != 0){
            et_area.setText(AppUtils.doble2Str2(_area));
        }
    }

    /**
     * The edit boxes are toggled explicitly, while the tap rows rely on the isEnabled check in the
     * click handler. Disabling swaps every hint to a "not chosen / not filled" placeholder, and
     * enabling again does not restore the earlier hints.
     */
    @Override
    public void setEnabled(boolean enabled){
        super.setEnabled(enabled);
        et_area.setEnabled(enabled);
        et_rent.setEnabled(enabled);
        if(!enabled){
            tv_house_type.setHint("未选择");
            tv_paymentNum.setHint("未选择");
            tv_floor.setHint("未选择");
            et_area.setHint("未填写");
            et_rent.setHint("未填写");
        }
    }

    public int getElvIndex() {
        return elvIndex;
    }
    public int getCurFloorIndex() {
        return curFloorIndex;
    }
    public int getTotalFloorIndex() {
        return totalFloorIndex;
    }
    public int getRoomNum() {
        return roomNum;
    }
    public int getHallNum() {
        return hallNum;
    }
    public int getToiletNum() {
        return toiletNum;
    }
    public int getRentNum() {
        return rentNum;
    }
    public int getDepositNum() {
        return depositNum;
    }
    /**
     * The value is parsed from the edit box on each call, so it reflects what the user typed
     * rather than what setArea was given.
     */
    public double getArea() {
        return et_area.getDouble();
    }
    public double getRent() {
        return et_rent.getDouble();
    }
}
