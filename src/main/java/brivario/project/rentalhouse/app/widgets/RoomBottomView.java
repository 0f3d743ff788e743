/*
 * A bottom action bar with six text buttons for a room screen. Every tap is forwarded, as the
 * tapped view's resource id, to the single registered BottomClickListener, which tells the buttons
 * apart. setBtnStatus and setbtnCheck only change the bar's labels and visibility.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;

public class RoomBottomView extends LinearLayout implements View.OnClickListener{
    private Context mContext;
    private TextView tv_room_smart;
    private TextView tv_room_release;
    private TextView tv_room_share;
    private TextView tv_room_check;
    private TextView tv_room_upd;
    private TextView tv_room_more;
    /**
     * Holds one listener at a time; taps are dropped while it is null.
     */
    BottomClickListener bottomClickLisenter;
    public RoomBottomView(Context context) {
        super(context);
        mContext = context;
        initView();
    }
    public RoomBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }
    private void initView(){
        LayoutInflater.from(mContext).inflate(R.layout.view_room_bottom,this,true);
        tv_room_smart = (TextView)findViewById(R.id.tv_room_smart);
        tv_room_release = (TextView)findViewById(R.id.tv_room_release);
        tv_room_share = (TextView)findViewById(R.id.tv_room_share);
        tv_room_check = (TextView)findViewById(R.id.tv_room_check);
        tv_room_upd = (TextView)findViewById(R.id.tv_room_upd);
        tv_room_more = (TextView)findViewById(R.id.tv_room_more);
        tv_room_smart.setOnClickListener(this);
        tv_room_release.setOnClickListener(this);
        tv_room_share.setOnClickListener(this);
        tv_room_check.setOnClickListener(this);
        tv_room_upd.setOnClickListener(this);
        tv_room_more.setOnClickListener(this);
    }
    /**
     * Shows "下架" when the room is released and "发布" otherwise; the click id stays the same either
     * way.
     */
    public void setBtnStatus(boolean  isRelease){
        tv_room_release.setText(isRelease ? "下架" : "发布");
    }
    /**
     * Shows the check button and removes the update button from layout; nothing here reverses
     * this.
     */
    public void setbtnCheck(){
        tv_room_check.setVisibility(View.VISIBLE);
        tv_room_upd.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if(bottomClickLisenter != null){
            bottomClickLisenter.bottomClick(v.getId());
        }
    }

    /**
     * Despite the name, this replaces any earlier listener rather than adding one.
     */
    public void addBottomClickListener(BottomClickListener bottomClickListener){
        this.bottomClickLisenter = bottomClickListener;
    }

    /**
     * Receives the tapped view's resource id, for example R.id.tv_room_share, so implementers
     * switch on R.id values.
     */
    public interface BottomClickListener{
        public void bottomClick(int id);
    }
}
