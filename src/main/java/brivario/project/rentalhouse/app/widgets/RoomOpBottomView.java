/*
 * A bottom bar with release, preview, share and delete buttons for a room being edited. Each tap
 * is forwarded by resource id to the single registered listener. setBtnStatus ties preview and
 * share to the release state: both are enabled only while the room is released, and the release
 * button then reads "下架" instead of "发布".
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;

public class RoomOpBottomView extends LinearLayout {

    private Context mContext;
    private TextView tv_release;
    private TextView tv_preview;
    private TextView tv_share;
    private TextView tv_delete;
    private BottomClickListener bottomClickListener;
    public RoomOpBottomView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public RoomOpBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }
    private void initView(){
        LayoutInflater.from(mContext).inflate(R.layout.view_bottom_room_op,this,true);
        tv_release = (TextView)findViewById(R.id.tv_release);
        tv_preview = (TextView)findViewById(R.id.tv_preview);
        tv_share = (TextView)findViewById(R.id.tv_share);
        tv_delete = (TextView)findViewById(R.id.tv_delete);
        tv_release.setOnClickListener(onClickListener);
        tv_preview.setOnClickListener(onClickListener);
        tv_share.setOnClickListener(onClickListener);
        tv_delete.setOnClickListener(onClickListener);
    }
    public void setBtnStatus(boolean  isRelease){
        tv_preview.setEnabled(isRelease);
        tv_share.setEnabled(isRelease);
        tv_release.setText(isRelease ? "下架" : "发布");
    }

    /**
     * A null listener means taps are silently ignored. Disabled buttons normally receive no
     * clicks, so preview and share only report while released.
     */
    View.OnClickListener onClickListener= new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(bottomClickListener != null){
                bottomClickListener.bottomClick(v.getId());
            }
        }
    };
    /**
     * Replaces any previously set listener rather than adding another.
     */
    public void addBottomClickListener(BottomClickListener bottomClickListener) {
        this.bottomClickListener = bottomClickListener;
    }

    public interface BottomClickListener{
        public void bottomClick(int id);
    }
}
