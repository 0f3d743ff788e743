/*
 * Edits one room fee. setData copies the fee's price, floor price and begin reading into three
 * decimal inputs, and it shows the floor-price row only when floor pricing is on. getData writes
 * the edited numbers back into that same RoomFee object and returns it, so setData must run before
 * getData.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.RoomFee;

public class UpdRoomFeeView extends ConstraintLayout {
    /**
     * Set by setData and changed in place by getData. It is null until setData runs, so calling
     * getData first throws NullPointerException.
     */
    private RoomFee roomFee;
    private Context mContext;

    private DecimalLimit2EditText et_price,et_floor_price,et_reading;
    private Group group_floor_price;

    public UpdRoomFeeView(Context context) {
        super(context,null);
        this.mContext=context;
        initView(context);
    }

    public UpdRoomFeeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext=context;
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.upd_room_fee_view,this,true);
        et_price=findViewById(R.id.et_price);
        et_floor_price=findViewById(R.id.et_floor_price);
        et_reading=findViewById(R.id.et_reading);
        group_floor_price=findViewById(R.id.group_floor_price);
    }

    public void setData(RoomFee roomFee){
        this.roomFee=roomFee;
        et_price.setText(roomFee.getPrice()+"");
        et_floor_price.setText(roomFee.getFloorPrice()+"");
        et_reading.setText(roomFee.getBeginValue()+"");

        //根据底价开启状态设置底价视图组值
        group_floor_price.setVisibility(roomFee.isOpenFloorPrice()?VISIBLE:GONE);
    }

    //获取费用值
    public RoomFee getData(){
        roomFee.setPrice(et_price.getDouble());
        // The floor price is still read from its input and written back even when its row is
        // hidden.
        roomFee.setFloorPrice(et_floor_price.getDouble());
        roomFee.setBeginValue(et_reading.getDouble());
        return roomFee;
    }
}
